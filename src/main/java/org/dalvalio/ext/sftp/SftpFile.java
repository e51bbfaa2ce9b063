/*
 * Wraps one entry of a JSch SFTP directory listing. parse copies the entry's short name, full
 * listing line and attributes into a new object, and chainable setters can change them afterward.
 */
package org.dalvalio.ext.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

import org.dalvalio.core.lang.BaseDto;

/**
 * SftpFile
 *
 */
public class SftpFile extends BaseDto {
    private String fileName;
    private String longFileName;
    private SftpATTRS fileAttributes;

    /**
     * The attributes are whatever getAttrs returns, and SftpOperator reads isDir and size from
     * them when listing and removing.
     */
    public static SftpFile parse(ChannelSftp.LsEntry entry) {
        SftpFile file = new SftpFile();

        file.fileName = entry.getFilename();
        file.longFileName = entry.getLongname();
        file.fileAttributes = entry.getAttrs();

        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public SftpFile setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getLongFileName() {
        return longFileName;
    }

    public SftpFile setLongFileName(String longFileName) {
        this.longFileName = longFileName;
        return this;
    }

    public SftpATTRS getFileAttributes() {
        return fileAttributes;
    }

    public SftpFile setFileAttributes(SftpATTRS fileAttributes) {
        this.fileAttributes = fileAttributes;
        return this;
    }
}
