/*
 * Shows a typical FtpOperator session: connect with a 6000 ms timeout and the default control
 * encoding, enter or create a remote directory, list it, download one file, upload one, and log
 * out.
 */
package org.dalvalio.ext.example;

import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.ext.ftp.FtpOperator;

public class Example4FtpOperator {

    private static final JingLogger LOGGER = JingLogger.getLogger(Example4FtpOperator.class);

    public Example4FtpOperator(){
        try (FtpOperator ftp = FtpOperator.connect("10.93.2.225",21,"demo_user","<password>",6000,null)) {
            ftp.cd("bks/lxd");
            ftp.ls();
            ftp.ls("afts.cfg");
            ftp.get("afts.cfg");
            ftp.put(".gitignore");
            // The close run by try-with-resources after this bye finds the operator closed and
            // only logs.
            ftp.bye();
        }catch (Exception e){
            LOGGER.error(e, "Failed to transfer files by ftp");
        }
    }

}
