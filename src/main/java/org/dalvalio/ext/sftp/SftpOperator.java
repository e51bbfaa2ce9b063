package org.dalvalio.ext.sftp;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Properties;

import org.dalvalio.core.lang.ExceptionHandler;
import org.dalvalio.core.lang.JingException;
import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.core.util.GenericUtil;
import org.dalvalio.core.util.StringUtil;

/**
 * SFTP operator
 *
 */
public class SftpOperator implements Closeable {
    private static final JingLogger LOGGER = JingLogger.getLogger(SftpOperator.class);

    private final ChannelSftp sftpChannel;
    private ChannelExec execChannel = null;
    private final Session sshSession;
    /**
     * Cached once and used as a tag so log lines from one client can be told apart.
     */
    private int hashCode;
    /**
     * Set only by bye, and only after every disconnect succeeds. Every public operation checks it
     * first.
     */
    private boolean closed = false;

    /**
     * Instantialize an SFTP Client
     *
     * @param ip       ip of server
     * @param port     port of server
     * @param name     name of ssh user
     * @param password password of ssh user
     * @throws JingException when any error occurs
     */
    private SftpOperator(String ip, int port, String name, String password) throws JingException {
        this.hashCode = this.hashCode();
        LOGGER.debug("[{}] Connect to sftpChannel", this.hashCode);

        Session session = null;
        try {
            LOGGER.debug("[{}] Address: {}:{}", this.hashCode, ip, port);
            LOGGER.debug("[{}] User: {}", this.hashCode, name);

            JSch jsch = new JSch();
            // known_hosts is loaded only if the file exists. With strict checking, a host not
            // listed there, or a missing file, makes connect fail.
            File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
            if (knownHosts.isFile()) {
                jsch.setKnownHosts(knownHosts.getAbsolutePath());
            }
            //Session is a "Pipe" between ssh2 servers
            sshSession = session = jsch.getSession(name, ip, port);
            sshSession.setPassword(password);
            Properties sshConfig = new Properties();
            //Verify server host key against known hosts
            sshConfig.put("StrictHostKeyChecking", "yes");
            sshSession.setConfig(sshConfig);
            // The session must be connected before any channel can be opened on it.
            sshSession.connect();
            LOGGER.debug("[{}] Open sftp channel", this.hashCode);
            sftpChannel = (ChannelSftp) sshSession.openChannel("sftp");
            sftpChannel.connect();
            LOGGER.debug("[{}] Success to connect", this.hashCode);
        } catch (Exception e) {
            // A channel that fails to open must not leave the session connected.
            if (null != session) {
                session.disconnect();
            }
            throw new JingException(e);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Last-resort close for a client that was never closed. Any error here is swallowed.
        super.finalize();
        try {
            if (!closed) {
                this.bye();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Instantialize an SFTP Client
     *
     * @param ip       ip of server
     * @param port     port of server
     * @param name     name of ssh user
     * @param password password of ssh user
     * @return SFTP client
     * @throws JingException when any error occurs
     */
    public static SftpOperator connect(String ip, int port, String name, String password) throws JingException {
        return new SftpOperator(ip, port, name, password);
    }

    /**
     * Close SFTP client
     *
     * @throws JingException when any error occurs
     */
    public void bye() throws JingException {
        try {
            // Repeated calls only log. If a disconnect throws, closed stays false, so a later call
            // tries again. The lock is shared with validateActive.
            if (closed) {
                LOGGER.debug("[{}] SFtp has closed", this.hashCode);
            } else {
                synchronized (sshSession) {
                    if (sshSession.isConnected()) {
                        sshSession.disconnect();
                    }
                    if (!sftpChannel.isClosed()) {
                        sftpChannel.disconnect();
                    }
                    if (null != execChannel && !execChannel.isClosed()) {
                        execChannel.disconnect();
                    }
                    LOGGER.debug("[{}] SFtp closed", this.hashCode);
                    closed = true;
                }
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Validate client active
     *
     * @throws JingException when has already closed
     */
    private void validateActive() throws JingException {
        synchronized (sshSession) {
            if (closed) {
                throw new JingException("SFtp client has already closed");
            }
        }
    }

    /**
     * Change directory in server
     *
     * @param path relative or absolutely path of server
     * @return true if success, false if failed
     * @throws JingException when any error occurs
     */
    public boolean cd(String path) throws JingException {
        validateActive();

        LOGGER.debug("[{}] Change directory to path: [path: {}]", this.hashCode, path);
        // An empty path returns true without moving. The return is also needed because charAt(0)
        // below would fail on it.
        if (StringUtil.isEmpty(path)) {
            LOGGER.debug("[{}] Cancel change because of empty path", this.hashCode);
            return true;
        }

        try {
            boolean result;
            try {
                // The whole path is tried first, and the segment walk below runs only if this
                // fails.
                sftpChannel.cd(path);
                result = true;
            } catch (Exception e) {
                result = false;
            }
            LOGGER.debug("[{}] Try to change directory by full path: [path: {}][result: {}]", this.hashCode, path, result);
            if (result) {
                return true;
            }

            LOGGER.debug("[{}] Failed to change directory by full path, try to change by each sub directory", this.hashCode);
            int i, length = path.length();
            char c;
            StringBuilder stbr = new StringBuilder();
            String subPath;
            // Walk the path segment by segment, creating missing directories on the way
            stbr.append(c = path.charAt(0));
            // Each segment keeps its trailing slash and is entered relative to the previous one:
            // "/a/b" gives "/a/" then "b". At i == length, c still holds the last character, so a
            // final segment without a slash is still handled.
            for (i = 1; i <= length; i++) {
                if (i != length) {
                    c = path.charAt(i);
                    stbr.append(c);
                }

                if (c == '/' || i == length) {
                    // Reached only when the path ends in '/', which leaves nothing after the last
                    // segment, e.g. "a/" stops after "a/".
                    if (stbr.length() == 0) {
                        break;
                    }
                    subPath = stbr.toString();

                    try {
                        sftpChannel.cd(subPath);
                        result = true;
                    } catch (Exception e) {
                        result = false;
                    }
                    LOGGER.debug("[{}] Change to sub directory: [subPath: {}][result: {}]", this.hashCode, subPath, result);

                    //Make directory
                    if (!result) {
                        // On a failed mkdir or cd the method returns false. The working directory
                        // stays at the last segment entered, and directories already made remain.
                        try {
                            // Some servers refuse mkdir on a path with a trailing slash, so the
                            // segment is made without it.
                            sftpChannel.mkdir(subPath.endsWith("/") ? subPath.substring(0, subPath.length() - 1) : subPath);
                            result = true;
                        } catch (Exception ignored) {
                        }
                        LOGGER.debug("[{}] Try to make directory: [subPath: {}][result: {}]", this.hashCode, subPath, result);

                        if (!result) {
                            LOGGER.warn("[{}] Failed to make sub directory", this.hashCode);
                            return false;
                        }

                        //Change directory
                        try {
                            sftpChannel.cd(subPath);
                            result = true;
                        } catch (Exception ignored) {
                            result = false;
                        }
                        LOGGER.debug("[{}] Change to sub directory: [subPath: {}][result: {}]", this.hashCode, subPath, result);

                        if (!result) {
                            LOGGER.warn("[{}] Failed to change directory to sub directory", this.hashCode);
                            return false;
                        }
                    }

                    // Reset for the next segment.
                    stbr.setLength(0);
                }
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
        LOGGER.debug("[{}] Success to change directory: [path: {}]", this.hashCode, path);
        return true;
    }

    /**
     * List all file in SFTP directory
     *
     * @return SFTP file list
     */
    public ArrayList<SftpFile> ls() throws JingException {
        validateActive();
        try {
            LOGGER.debug("[{}] SFtp list all files...", this.hashCode);

            ArrayList<SftpFile> fileList = new ArrayList<>();

            // Lists the remote working directory only.
            ListIterator<ChannelSftp.LsEntry> iterator = sftpChannel.ls(sftpChannel.pwd()).listIterator();

            while (iterator.hasNext()) {
                SftpFile file;
                fileList.add(file = SftpFile.parse(iterator.next()));
                LOGGER.debug("[name: {}][type: {}][size: {} bytes]", file.getFileName(), !file.getFileAttributes().isDir() ? "file" : "directory", file.getFileAttributes().getSize());
            }

            return fileList;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * List specified file in SFTP directory
     *
     * @return SFTP file if contains it, otherwise null
     */
    public SftpFile ls(String fileName) throws JingException {
        validateActive();
        try {
            ArrayList<SftpFile> fileList = ls();
            int length = GenericUtil.countList(fileList);

            SftpFile result = null;
            SftpFile file;
            for (int i = 0; i < length; ++i) {
                // Exact, case-sensitive match. The loop never stops early, so the last match wins,
                // and null is returned when there is none.
                if ((file = fileList.get(i)).getFileName().equals(fileName)) {
                    result = file;
                }
            }
            LOGGER.debug("[{}] Check file [{}] exists: {}", this.hashCode, fileName, result);
            return result;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Get SFTP client working directory
     *
     * @return absolute path of pwd
     * @throws JingException when any error occurs
     */
    public String pwd() throws JingException {
        validateActive();
        try {
            String pwd = sftpChannel.pwd();
            LOGGER.debug("[{}] Sftp pwd: {}", this.hashCode, pwd);
            return pwd;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Get local working directory
     *
     * @return path
     * @throws JingException when any error occurs
     */
    public String lpwd() throws JingException {
        validateActive();
        try {
            String lpwd = sftpChannel.lpwd();
            LOGGER.debug("[{}] Sftp lpwd: {}", this.hashCode, lpwd);
            return lpwd;
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Rename directory or file
     *
     * @param srcName  source name
     * @param destName dest name
     * @throws JingException when any error occurs
     */
    public void rename(String srcName, String destName) throws JingException {
        validateActive();
        try {
            LOGGER.debug("[{}] Rename [{}] to [{}]", this.hashCode, srcName, destName);
            sftpChannel.rename(srcName, destName);
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Remove directory or file
     *
     * @param fileName directory or file in SFTP client working directory
     * @throws JingException when any error occurs
     */
    public void remove(String fileName) throws JingException {
        validateActive();
        try {
            // Only names in the remote working directory can be removed. A missing name does
            // nothing.
            SftpFile file = ls(fileName);
            if (null == file) {
                LOGGER.debug("[{}] Cancel removing file because of not exists: {}", this.hashCode, fileName);
                return;
            }

            //Remove directory or file
            if (file.getFileAttributes().isDir()) {
                LOGGER.debug("[{}] Remove directory: {}", this.hashCode, fileName);
                try {
                    // rmdir fails on a non-empty directory, so the fallback deletes recursively
                    // with a shell command on the absolute path.
                    sftpChannel.rmdir(fileName);
                } catch (Exception e) {
                    String target = sftpChannel.pwd() + "/" + fileName;
                    // Each single quote becomes '\'' so the path stays one single-quoted shell
                    // word, e.g. a'b becomes 'a'\''b'.
                    String command = "rm -r '" + target.replace("'", "'\\''") + "'";
                    this.execute(command, "utf-8");
                    // The command's output does not tell whether it worked, so the listing does.
                    ExceptionHandler.publishIfMatch(null != ls(fileName), "Failed to remove directory: " + fileName);
                }
            } else {
                LOGGER.debug("[{}] Remove file: {}", this.hashCode, fileName);
                sftpChannel.rm(fileName);
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Execute command on SFTP server and get response
     *
     * @param command command string
     * @param charSet character encoding
     */
    public String execute(String command, String charSet) throws JingException {
        validateActive();
        try {
            LOGGER.debug("[{}] Open exec channel", this.hashCode);
            // Opens a new exec channel on every call. The field keeps only the latest one, which
            // is the one bye disconnects if it is still open.
            execChannel = (ChannelExec) sshSession.openChannel("exec");
            LOGGER.debug("[{}] Execute command: [{}]", this.hashCode, command);
            execChannel.setCommand(command);
            // The stream is taken before connect, so no early output is lost.
            InputStream inputStream = execChannel.getInputStream();
            execChannel.connect();
            // Blocks until the command's standard output ends, decoding it with charSet. Standard
            // error is not read.
            String result = StringUtil.readFromInputStream(inputStream, charSet);
            LOGGER.debug("[{}] Execution result: [{}]", this.hashCode, result);
            execChannel.disconnect();
            return result;
        } catch (Exception e) {
            if (null != execChannel) {
                execChannel.disconnect();
            }
            throw new JingException(e);
        }
    }

    /**
     * Put file into SFTP server
     *
     * @param file         file
     * @param destFileName destination file name
     * @throws JingException when any error occurs
     */
    public void put(File file, String destFileName) throws JingException {
        validateActive();

        LOGGER.debug("[{}] Put file from [{}] to [{}]", this.hashCode, file.getAbsolutePath(), destFileName);
        try {
            try (FileInputStream reader = new FileInputStream(file)) {
                // destFileName resolves against the remote working directory. JSch's default mode
                // overwrites an existing file.
                sftpChannel.put(reader, destFileName);
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Put file into SFTP server
     *
     * @param filePath file path
     * @param destFileName destination file name
     * @throws JingException when any error occurs
     */
    public void put(String filePath, String destFileName) throws JingException {
        put(new File(filePath), destFileName);
    }

    /**
     * Put file into SFTP server
     *
     * @param file file
     * @throws JingException when any error occurs
     */
    public void put(File file) throws JingException {
        // Uses only the local file's name, so the upload lands in the remote working directory.
        put(file, file.getName());
    }

    /**
     * Put file into SFTP server
     *
     * @param filePath file path
     * @throws JingException when any error occurs
     */
    public void put(String filePath) throws JingException {
        put(new File(filePath));
    }

    /**
     * Get file from SFTP server
     *
     * @param srcFileName source file name
     * @throws JingException when any error occurs
     */
    public void get(String srcFileName, File destFile) throws JingException {
        validateActive();

        LOGGER.debug("[{}] Get file from [{}] to [{}]", this.hashCode, srcFileName, destFile.getAbsolutePath());
        try {
            // The local file is created or truncated before the download starts, so a failed
            // transfer leaves it partial or empty.
            try (FileOutputStream writer = new FileOutputStream(destFile)) {
                sftpChannel.get(srcFileName, writer);
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Get file from SFTP server
     *
     * @param srcFileName source file name
     * @param destFileName destination file path
     * @throws JingException when any error occurs
     */
    public void get(String srcFileName, String destFileName) throws Exception {
        get(srcFileName, new File(destFileName));
    }

    /**
     * Get file from SFTP server
     *
     * @param srcFileName source file name
     * @throws JingException when any error occurs
     */
    public void get(String srcFileName) throws JingException {
        get(srcFileName, new File(srcFileName));
    }

    @Override
    public void close() throws IOException {
        try {
            // Wraps bye for Closeable so the client works in try-with-resources. A second close
            // only logs.
            this.bye();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
