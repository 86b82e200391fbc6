package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ftp4j's FTPClient (not served by any registry), with the calls UploadSession makes.
 * The work is handed on to the commons-net FTPClient; every call throws an IOException carrying
 * the server's reply when the server refuses it.
 */
public class FTPClient {
	public static final int TYPE_BINARY = FTP.BINARY_FILE_TYPE;

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	public void connect(String host, int port) throws IOException {
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			String reply = ftp.getReplyString();
			ftp.disconnect();
			throw new IOException(reply);
		}
		ftp.enterLocalPassiveMode();
	}

	public void login(String user, String password) throws IOException {
		check(ftp.login(user, password));
	}

	public void createDirectory(String name) throws IOException {
		check(ftp.makeDirectory(name));
	}

	public void changeDirectory(String name) throws IOException {
		check(ftp.changeWorkingDirectory(name));
	}

	public void setType(int type) throws IOException {
		// Sends TYPE to the server at once, so it can fail; ftp4j only records the type for later
		// transfers.
		check(ftp.setFileType(type));
	}

	/**
	 * Stores the file under its own name in the current directory.
	 */
	public void upload(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			check(ftp.storeFile(file.getName(), in));
		} finally {
			in.close();
		}
	}

	/**
	 * @param sendQuitCommand true sends QUIT before the connection is closed.
	 */
	public void disconnect(boolean sendQuitCommand) throws IOException {
		try {
			if (sendQuitCommand) {
				ftp.logout();
			}
		} finally {
			ftp.disconnect();
		}
	}

	private void check(boolean ok) throws IOException {
		if (!ok) {
			// A refusal arrives as an IOException holding the reply text; ftp4j throws its own
			// FTPException, which carries the reply code.
			throw new IOException(ftp.getReplyString());
		}
	}
}
