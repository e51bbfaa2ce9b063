/*
 * Wraps a commons-net FTPClient in a small shell-like command set. connect builds the operator,
 * connects with a timeout, logs in, checks the reply code and applies an optional control
 * encoding, and it returns the operator only when all of these succeed. The commands then act on
 * the server's current working directory, call validateActive first and wrap any failure in a
 * JingException. bye, which is also reached through close and finalize, logs out and disconnects
 * once; after that every checked command throws. The closed flag and the lock on ftpClient are the
 * state that bye and validateActive share.
 */
package org.dalvalio.ext.ftp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.dalvalio.core.lang.JingException;
import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.core.util.GenericUtil;
import org.dalvalio.core.util.StringUtil;

public class FtpOperator implements Closeable {
    private static final JingLogger LOGGER = JingLogger.getLogger(FtpOperator.class);
    /**
     * One client per operator. It also serves as the lock that bye and validateActive share, so a
     * check cannot interleave with a close.
     */
    private final FTPClient ftpClient;
    /**
     * Identity hash captured at construction and printed as a tag in each log line, to tell
     * connections apart in the log.
     */
    private int hashCode;
    /**
     * Set only by bye after a successful logout and disconnect; once it is true, each method that
     * calls validateActive throws.
     */
    private boolean closed = false;

    /**
     * Private, so instances come only from connect, which hands them out already logged in.
     */
    private FtpOperator() {
        ftpClient = new FTPClient();
        hashCode = this.hashCode();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (!closed) {
                this.bye();
            }
        } catch (Throwable ignored) {

        }
        super.finalize();
    }

    public static FtpOperator connect(String ip, int port, String name, String password, int timeout, String encoding) throws JingException {
        FtpOperator ftpOperator = new FtpOperator();
        LOGGER.debug("[{}] Connect to ftp", ftpOperator.hashCode);
        try {
            LOGGER.debug("[{}] Timeout: {}", ftpOperator.hashCode, timeout);
            // commons-net takes this timeout in milliseconds, so 6000 means six seconds.
            ftpOperator.ftpClient.setConnectTimeout(timeout);
            LOGGER.debug("[{}] Address: {}:{}", ftpOperator.hashCode, ip, port);
            ftpOperator.ftpClient.connect(ip, port);
            LOGGER.debug("[{}] User: {}", ftpOperator.hashCode, name);
            // login's own boolean is not checked; the reply code of the last command decides
            // success below.
            ftpOperator.ftpClient.login(name, password);
            int replyCode = ftpOperator.ftpClient.getReplyCode();
            LOGGER.debug("[{}] Connection result: {}", ftpOperator.hashCode, replyCode);
            // A positive completion is a 2xx reply, such as 230 after a good login, so a rejected
            // login's 530 ends up here.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                // This exception is caught by the catch below, which closes the connection and
                // wraps it again.
                throw new JingException(StringUtil.mixParameters("[{}] Unexpected replay code: [{}]", ftpOperator.hashCode, replyCode));
            }
            // A null or empty encoding keeps the client's default. Because this runs after login,
            // the encoding applies only to later commands.
            ftpOperator.setEncoding(encoding);
        } catch (Exception e) {
            // A failed login leaves the connection open, so it is closed before the failure is
            // passed on.
            try {
                ftpOperator.ftpClient.disconnect();
            } catch (IOException ignored) {
            }
            throw new JingException(e);
        }
        LOGGER.debug("[{}] Success to connect ftp", ftpOperator.hashCode);
        return ftpOperator;
    }

    /**
     * Logs out, then closes the connection. A second call only logs. closed is set only after
     * both return, so if either throws, a later call tries again.
     */
    public void bye() throws JingException {
        try {
            if (closed) {
                LOGGER.debug("[{}] Ftp has closed", hashCode);
            } else {
                synchronized (ftpClient) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                    LOGGER.debug("[{}] Ftp closed", hashCode);
                    closed = true;
                }
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Each method that talks to the server calls this first, so use after bye fails with a clear
     * JingException instead of a client error.
     */
    private void validateActive() throws JingException {
        synchronized (ftpClient) {
            if (closed) {
                throw new JingException("Ftp client has already closed");
            }
        }
    }


    /**
     * First tries the whole path in one change. If the server refuses, it walks the path one
     * segment at a time from the current directory and creates each missing segment. It returns
     * false when a segment can be neither entered nor made, and an empty path is a no-op that
     * returns true.
     */
    public boolean cd(String path) throws JingException {
        validateActive();
        LOGGER.debug("[{}] Change directory to path: [path: {}]", hashCode, path);
        if (StringUtil.isEmpty(path)) {
            LOGGER.warn("[{}] Cancel change because of empty path", hashCode);
            return true;
        }
        try {
            boolean result;
            LOGGER.debug("[{}] Try to change directory by full path: [path: {}][result: {}]",
                    hashCode, path, (result = ftpClient.changeWorkingDirectory(path)));
            if (result) {
                return true;
            }
            LOGGER.debug("[{}] Failed to change directory by full path, try to change by each sub directory", hashCode);
            // For "bks/lxd" the loop yields "bks/" at the slash and "lxd" at the end. Each segment
            // is entered relative to the directory entered just before it.
            int length = path.length();
            StringBuilder stbr = new StringBuilder();
            char c;
            // The first char is taken before the loop, so a leading slash stays in the first
            // segment: "/a/b" yields "/a/" and then "b". The earlier empty check keeps charAt(0)
            // in range.
            stbr.append(c = path.charAt(0));
            for (int i = 1; i <= length; i++) {
                // collect chars until the end of the path
                if (i != length) {
                    // At i == length nothing is appended and c keeps the last char, so the end
                    // check below still fires.
                    c = path.charAt(i);
                    stbr.append(c);
                }
                // a slash or the end of the path closes a sub path
                if (c == '/' || i == length) {
                    // This can happen only at the end, after a trailing slash: "a/" closes "a/" at
                    // the slash and leaves an empty buffer.
                    if (stbr.length() == 0) {
                        break;
                    }
                    String subPath = stbr.toString();
                    LOGGER.debug("[{}] Change to sub directory: [subPath: {}][result: {}]",
                            hashCode, subPath, (result = ftpClient.changeWorkingDirectory(subPath)));
                    // A segment that cannot be entered is made and then entered. A failure at
                    // either step returns false and leaves the working directory at the last
                    // segment reached.
                    if (!result) {
                        LOGGER.debug("[{}] Try to make directory: [subPath: {}][result: {}]",
                                hashCode, subPath, (result = ftpClient.makeDirectory(subPath)));
                        if (!result) {
                            LOGGER.warn("[{}] Failed to make sub directory", hashCode);
                            return false;
                        }
                        LOGGER.debug("[{}] Change to sub directory: [subPath: {}][result: {}]",
                                hashCode, subPath, (result = ftpClient.changeWorkingDirectory(subPath)));
                        if (!result) {
                            LOGGER.warn("[{}] Failed to change directory to sub directory", hashCode);
                            return false;
                        }
                    }
                    // Clears the buffer so the next segment starts empty.
                    stbr.setLength(0);
                }
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
        LOGGER.debug("[{}] Success to change directory: [path: {}]", hashCode, path);
        return true;
    }

    /**
     * Sets the transfer type for later put and get calls. A refusal is returned as false rather
     * than thrown.
     */
    public boolean changeFtpFileType(FtpFileType ftpFileType) throws JingException {
        validateActive();
        LOGGER.debug("[{}] Set Ftp file type to {}:", hashCode, ftpFileType.getFileTypeName());
        try {
            boolean result;
            LOGGER.debug("[{}] Set Ftp file type result: {}",
                    hashCode, (result = ftpClient.setFileType(ftpFileType.getFileType())));
            return result;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Switches later data transfers (listings, put, get) to passive mode; it only sets client
     * state and sends nothing to the server.
     */
    public void enterLocalPassiveMode() {
        LOGGER.debug("[{}] Enter local passive model", hashCode);
        ftpClient.enterLocalPassiveMode();
    }

    public void setEncoding(String encoding) throws JingException {
        validateActive();
        if (StringUtil.isNotEmpty(encoding)) {
            LOGGER.debug("[{}] Set encoding: {}", hashCode, encoding);
            ftpClient.setControlEncoding(encoding);
        }
    }

    /**
     * Lists the current working directory, logs each entry with its size (or "?" when it is not a
     * file) and returns the array as the client gave it.
     */
    public FTPFile[] ls() throws JingException {
        validateActive();
        try {
            LOGGER.debug("[{}] Ftp list all files...", hashCode);
            FTPFile[] files = ftpClient.listFiles();
            int size = GenericUtil.countArray(files);
            for (int i = 0; i < size; i++) {
                FTPFile file = files[i];
                LOGGER.debug("[name: {}][type: {}][size: {} bytes]",
                        file.getName(), file.isFile() ? "file" : "directory", file.isFile() ? file.getSize() : "?");

            }
            return files;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Searches the current directory's full listing for the first entry whose name equals name
     * exactly, case included, and returns null when none matches. Because it goes through ls(),
     * every entry is logged too.
     */
    public FTPFile ls(String name) throws JingException {
        validateActive();
        try {
            FTPFile[] files = this.ls();
            int size = GenericUtil.countArray(files);
            FTPFile retFile = null;
            // The null check ends the loop at the first match.
            for (int i = 0; i < size && null == retFile; i++) {
                FTPFile file = files[i];
                if (file.getName().equals(name)) {
                    retFile = file;
                }
            }
            LOGGER.debug("[{}] List file [{}]: [name: {}][type: {}][size: {} bytes]",
                    hashCode, name,
                    null == retFile ? "" : retFile.getName(),
                    null == retFile ? "" : retFile.isFile() ? "file" : "directory",
                    null == retFile ? "" : retFile.isFile() ? retFile.getSize() : "?");
            return retFile;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Uploads file under destFileName in the current remote directory. The input stream is closed
     * by try-with-resources in every case, and false means the server refused the store.
     */
    public boolean put(File file, String destFileName) throws JingException {
        validateActive();
        LOGGER.debug("[{}] Put file {} to {}", hashCode, file.getAbsolutePath(), destFileName);
        try (InputStream inputStream = new FileInputStream(file)) {
            boolean result;
            LOGGER.debug("[{}] Put file result: {}",
                    hashCode, (result = ftpClient.storeFile(destFileName, inputStream)));
            return result;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Uses the local file's last name component, without its directories, as the remote name.
     */
    public boolean put(File file) throws JingException {
        return this.put(file, file.getName());
    }

    public boolean put(String filePath, String destFileName) throws JingException {
        return this.put(new File(filePath), destFileName);
    }

    public boolean put(String filePath) throws JingException {
        return this.put(new File(filePath));
    }

    /**
     * FileOutputStream creates or truncates destFile before the transfer starts, so a false result
     * or an exception can leave an empty or partial local file.
     */
    public boolean get(String fileName, File destFile) throws JingException {
        validateActive();
        LOGGER.debug("[{}] Get file {} to {}", hashCode, fileName, destFile.getAbsolutePath());
        try (OutputStream outputStream = new FileOutputStream(destFile)) {
            boolean result;
            LOGGER.debug("[{}] Get file result: {}",
                    hashCode, (result = ftpClient.retrieveFile(fileName, outputStream)));
            return result;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    public boolean get(String fileName, String destFileName) throws JingException {
        return this.get(fileName, new File(destFileName));
    }

    /**
     * Saves under the remote name taken as a path relative to the JVM's working directory, so
     * "afts.cfg" lands in the process's current directory.
     */
    public boolean get(String fileName) throws JingException {
        return this.get(fileName, new File(fileName));
    }

    /**
     * Lets try-with-resources close the connection. Because bye only logs on a repeat call,
     * closing after an explicit bye does nothing more.
     */
    @Override
    public void close() throws IOException {
        try {
            this.bye();
        } catch (Exception e) {
            // Closeable allows only IOException, so the JingException is wrapped.
            throw new IOException(e);
        }
    }

    // ------------------------------ FtpFileType ---------------------------------
    public enum FtpFileType {
        /**
         * Each constant pairs a commons-net file-type code with a name that appears only in
         * changeFtpFileType's log output.
         */
        BINARY(FTP.BINARY_FILE_TYPE, "Binary"),
        ASCII(FTP.ASCII_FILE_TYPE, "ASCII");

        private int fileType;
        private String fileTypeName;

        FtpFileType(int fileType, String fileTypeName) {
            this.fileType = fileType;
            this.fileTypeName = fileTypeName;
        }

        public int getFileType() {
            return fileType;
        }

        public String getFileTypeName() {
            return fileTypeName;
        }

        /**
         * Reverse lookup from a commons-net code: a linear scan over the constants that returns
         * null for any other code.
         */
        public static FtpFileType get(int fileType) {
            for (FtpFileType ftpFileType : FtpFileType.values()) {
                if (ftpFileType.fileType == fileType) {
                    return ftpFileType;
                }
            }
            return null;
        }
    }
}
