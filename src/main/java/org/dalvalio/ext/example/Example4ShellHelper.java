/*
 * Runs ShellHelper.aftstcp twice with the same program name and trailing arguments, first as an
 * UPLOAD of one file and then as a DOWNLOAD of another; any failure leaves as a JingException.
 */
package org.dalvalio.ext.example;

import org.dalvalio.core.lang.JingException;
import org.dalvalio.ext.abc.ShellHelper;

public class Example4ShellHelper {

    public Example4ShellHelper() throws JingException {
        ShellHelper.aftstcp("aftstcp", ShellHelper.AftsTcpType.UPLOAD, "test.txt", "abibfile", "18@000");
        ShellHelper.aftstcp("aftstcp", ShellHelper.AftsTcpType.DOWNLOAD, "helloworld.txt", "abibfile", "18@000");
    }

}
