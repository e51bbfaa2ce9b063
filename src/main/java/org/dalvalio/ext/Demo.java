/*
 * Entry point that only constructs an Example4MessageHelper; any JingException it throws ends
 * main.
 */
package org.dalvalio.ext;

import org.dalvalio.core.lang.JingException;
import org.dalvalio.ext.example.Example4MessageHelper;

public class Demo {

    private Demo() throws JingException {
        new Example4MessageHelper();
    }

    public static void main(String[] args) throws JingException {
        new Demo();
    }
}
