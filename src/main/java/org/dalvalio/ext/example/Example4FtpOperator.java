package org.dalvalio.ext.example;

import org.dalvalio.ext.ftp.FtpOperator;

public class Example4FtpOperator {

    public Example4FtpOperator(){
        // Leaving the block calls close, which calls bye again; that second call only logs.
        try (FtpOperator ftp = FtpOperator.connect("10.93.2.225",21,"demo_user","<password>",6000,null)) {
            ftp.cd("bks/lxd");
            ftp.ls();
            ftp.ls("afts.cfg");
            ftp.get("afts.cfg");
            ftp.put(".gitignore");
            ftp.bye();
        }catch (Exception e){
        }
    }

}
