/*
 * Runs a scripted SFTP session with SftpOperator. It enters a relative directory, lists it and
 * prints the remote and local working directories, then steps up two levels and repeats. It then
 * removes an entry, descends into another directory, uploads one file, downloads another and logs
 * out. Any failure, including a failed connect, is logged instead of thrown.
 */
package org.dalvalio.ext.example;

import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.ext.sftp.SftpOperator;

public class Example4SftpOperator {

    private static final JingLogger LOGGER = JingLogger.getLogger(Example4SftpOperator.class);

    public Example4SftpOperator(){
        try(SftpOperator sftp = SftpOperator.connect("10.91.12.150",22,"demo_user","<password>");){
            sftp.cd("miec/temp");
            sftp.ls();
            sftp.pwd();
            sftp.lpwd();
            sftp.cd("../..");
            sftp.ls();
            sftp.pwd();
            sftp.lpwd();
            sftp.remove("miec");
            sftp.cd("SYB");
            sftp.cd("YB01");
            sftp.put("README.md123");
            sftp.get("test.txt");
            sftp.bye();
        }catch (Exception e){
            LOGGER.error(e, "Failed to transfer files by sftp");
        }
    }
}
