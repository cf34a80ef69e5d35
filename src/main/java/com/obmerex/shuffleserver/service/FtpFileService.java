/*
 * Uploads local files to an FTP server using Apache Commons Net. It connects, logs in, sets the
 * transfer type and passive mode, walks or creates the remote directory path from the root, then
 * stores each named file under its own name. Once connected, the client is disconnected in the
 * finally block even when login or a store fails.
 */
package com.obmerex.shuffleserver.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.File;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP上传：把本地目录下以“|”间隔的文件上传到远程目录
 */
public class FtpFileService {

	private String ip;
	private int port;
	private String user;
	private String password;

	public FtpFileService(String ip, int port, String user, String password) {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * 上传文件
	 * 
	 * @param binary 是否以二进制方式传输
	 * @param fileNames 以“|”间隔的文件名
	 * @param remoteDir 远程目录，不存在时逐级创建
	 * @param localDir 本地目录
	 */
	public void upLoad(boolean binary, String fileNames, String remoteDir, String localDir) throws IOException {
		FTPClient ftp = new FTPClient();
		ftp.connect(ip, port);
		try {
			if (!ftp.login(user, password))
				throw new IOException("FTP登录失败：" + ftp.getReplyString());
			ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			ftp.changeWorkingDirectory("/");
			// Backslashes become slashes and empty segments from leading, trailing or doubled
			// slashes are skipped. Each missing segment is created and then entered, so "a\b//c"
			// ends in /a/b/c.
			for (String dir : remoteDir.replace('\\', '/').split("/")) {
				if (dir.length() > 0 && !ftp.changeWorkingDirectory(dir)) {
					ftp.makeDirectory(dir);
					ftp.changeWorkingDirectory(dir);
				}
			}
			// Names are split on a literal pipe, so "x.txt|y.txt" uploads two files from localDir;
			// the first failed store stops the rest with an IOException.
			for (String name : fileNames.split("\\|")) {
				InputStream in = new FileInputStream(new File(localDir, name));
				try {
					if (!ftp.storeFile(name, in))
						throw new IOException("FTP上传文件[" + name + "]失败：" + ftp.getReplyString());
				} finally {
					in.close();
				}
			}
			ftp.logout();
		} finally {
			ftp.disconnect();
		}
	}
}
