/*
 * Wraps a commons-net FTPClient for one upload per connection. The constructor connects, logs in
 * and sets binary and passive mode. uploadFile creates the remote directory, streams the local
 * file, confirms the transfer, deletes the local file on success and then logs out. Connection
 * errors are only logged, so testConnect is the caller's check.
 */
package com.evtetec.components.xbackup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class CodrpFtpClient {

    private static Logger logger = Logger.getLogger(AbstractXBackupBase.class);
	
	private FTPClient ftpclient ;
	
	public CodrpFtpClient(String ipAddress,String userName,String password){
		int iDefPort = FTP.DEFAULT_PORT;
		connect(ipAddress,iDefPort,userName,password);
	}

	public CodrpFtpClient(String ipAddress,int port,String userName,String password){
		connect(ipAddress,port,userName,password);
	}
	
	/**
	 * 上传文件，成功后删除本地文件并断开连接
	 * .
	 * @param localFile
	 * @param ftpFilePath
	 * @param fileName
	 * @return
	 */
	public boolean uploadFile(String localFile,String ftpFilePath,String fileName) {
		// Copy buffer of 1024 bytes.
		final int MAXSIZE = 1024;
		boolean isOk = Boolean.FALSE;
		OutputStream os =null;
		FileInputStream is = null;
		File file_in = null;
		try {
			logger.info("开始上传文件 .......");
			// The result is not checked, so an already existing directory does not stop the
			// upload.
			ftpclient.makeDirectory(ftpFilePath);
			os = ftpclient.storeFileStream(ftpFilePath+File.separatorChar+fileName);
			// A null stream means the server refused the store; its reply text becomes the
			// exception message.
			if(os == null) throw new IOException(ftpclient.getReplyString());
			file_in = new File(localFile);
			// An empty local file returns false; the finally block still closes the opened remote
			// stream, but the logout after it is not reached.
			if(file_in.length()==0){
				return false;
			}
			is = new FileInputStream(file_in);
			byte[] bytes = new byte[MAXSIZE];
			int c;
			while ((c = is.read(bytes)) != -1) {
				os.write(bytes, 0, c);
			}
			os.close();
			// Nulled so closStream neither closes it again nor calls completePendingCommand a
			// second time.
			os = null;
			// completePendingCommand must follow closing the data stream to read the transfer's
			// final reply; false means the server reported failure.
			if(!ftpclient.completePendingCommand()) throw new IOException(ftpclient.getReplyString());
			logger.info("文件上传成功 .......");
			// The local file is deleted only after the server confirmed the transfer; the delete
			// result is not checked.
			file_in.delete();
			isOk = Boolean.TRUE;
		} catch (IOException e) {
			logger.error("文件上传失败 .......");
			e.printStackTrace();
		} finally {
			closStream(os, is);
		}
		// Every upload ends the session, so one instance serves one upload.
		close();
		return isOk;
	}
	
	/**
	 * 测试一个FTP连接是否可用
	 * .
	 * @return
	 */
	public  boolean testConnect(){
		boolean isconn = Boolean.FALSE;
		// True whenever the socket connection was made, even if login then failed.
		if(ftpclient != null ){
			isconn = Boolean.TRUE;
		}
		return isconn;
	}
	
	private void closStream(OutputStream os ,FileInputStream is){
		try {
			if (is != null){
				is.close();
			}
			if (os != null){
				os.close();
				// Reached only when the stream was still open after an error or early return, to
				// finish the pending transfer.
				ftpclient.completePendingCommand();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private FTPClient connect(String ipAddress,int port,String userName,String password){
		logger.debug("正在连接 "+ipAddress+",请等待.....");
		try {
			FTPClient client = new FTPClient();
			client.connect(ipAddress,port);
			// Assigned before login so close can still log out and disconnect when login fails.
			ftpclient = client;
			if(!ftpclient.login(userName, password)) throw new IOException(ftpclient.getReplyString());
			// Binary mode keeps .dmp and .zip bytes unchanged; passive mode makes the client open
			// the data connections.
			ftpclient.setFileType(FTP.BINARY_FILE_TYPE); // Set binary mode.
			ftpclient.enterLocalPassiveMode();
			logger.info("Connect Hosts:"+ipAddress+"success.");
		}catch (IOException e){
			logger.error("Longin Hosts:"+ipAddress+"failure");
			e.printStackTrace();
		}catch (SecurityException e){
			logger.error("Unauthorized Connect Hosts:"+ipAddress+"");
			e.printStackTrace();
		}
		return ftpclient;
	}
	
	private void close(){
		// Null only when connect threw before the assignment.
		if (ftpclient != null) {
			try {
				ftpclient.logout();
				ftpclient.disconnect();
				logger.debug(" 与主机连接已断开!");
			} catch (IOException e) {
				logger.debug(" 与主机断开连接失败!");
				e.printStackTrace();
			}
		}
	}
}
