package org.dalvalio.core.lang;

/**
 * Base class of data transfer objects.
 */
public class BaseDto {
}
