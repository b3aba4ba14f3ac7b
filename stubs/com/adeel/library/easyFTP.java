// Stand-in for easyFTP, not the library: FTP upload over Apache commons-net (connect and login, change/create directory, binary upload, then logout and disconnect).
package com.adeel.library;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.io.InputStream;

public class easyFTP {
    private static final String TAG = easyFTP.class.getSimpleName();

    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final FTPClient ftpClient = new FTPClient();

    /**
     * host may end in ":port"; without it port 21 is used. A refused connection or a failed login
     * throws, so the caller's upload stops there.
     */
    public void connect(String host, String user, String pass) throws IOException {
        String hostName = host;
        int port = FTP.DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            hostName = host.substring(0, colon);
            port = Integer.parseInt(host.substring(colon + 1));
        }

        ftpClient.setConnectTimeout(CONNECT_TIMEOUT_MS);
        ftpClient.connect(hostName, port);
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            String reply = ftpClient.getReplyString();
            ftpClient.disconnect();
            throw new IOException("conexao FTP recusada: " + reply);
        }

        boolean loggedIn = ftpClient.login(user, pass);
        Log.d(TAG, "login FTP: " + loggedIn);
        if (!loggedIn) {
            String reply = ftpClient.getReplyString();
            ftpClient.disconnect();
            throw new IOException("login FTP recusado: " + reply);
        }
        ftpClient.enterLocalPassiveMode();
    }

    public boolean setWorkingDirectory(String dir) throws IOException {
        return ftpClient.changeWorkingDirectory(dir);
    }

    public boolean makeDir(String dir) throws IOException {
        return ftpClient.makeDirectory(dir);
    }

    /**
     * Stores the stream under remoteName in the current directory, closes the stream and ends the
     * session; a refused transfer throws.
     */
    public void uploadFile(InputStream srcFileStream, String remoteName) throws IOException {
        try {
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            boolean stored = ftpClient.storeFile(remoteName, srcFileStream);
            Log.d(TAG, "upload FTP de " + remoteName + ": " + ftpClient.getReplyString());
            if (!stored) {
                throw new IOException("upload FTP recusado: " + ftpClient.getReplyString());
            }
            ftpClient.logout();
        } finally {
            srcFileStream.close();
            if (ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        }
    }
}
