/*
 * Shared helpers for backup implementations: storage and cache paths read from configuration,
 * timestamped file names, writable disk roots, IP lookup and checking, a ping reachability test,
 * FTP client creation and running an external backup command. Most failures are logged and turned
 * into null or false rather than thrown, so callers must check results.
 */
package com.evtetec.components.xbackup;

import com.evtetec.components.xbackup.inf.BackupConstant;
import com.evtetec.components.xbackup.inf.SystemBackup;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.log4j.Logger;

public abstract class AbstractXBackupBase implements SystemBackup {

	private static Logger logger = Logger.getLogger(AbstractXBackupBase.class);
	
	/**
	 * @description:取备份缓存路径，可以直接从配置文件获得缓存路径
	 * @return  String ：缓存路径
	 */
	protected String getCachePath(){
		// Configuration is fetched again on every call; nothing is cached here.
		ConfigurationInfo configinfo = ConfigurationInfoFactory.getConfigurationInfo(); 
		return configinfo.getUploadFileInfo().getCachePath();
	}
	
	/**
	 * @description:获得备份的存储路径，可以直接从配置文件中获得备份存储路径
	 * @return String        String：文件的路径
	 */
	protected String getStorePath(){
		ConfigurationInfo configinfo = ConfigurationInfoFactory.getConfigurationInfo(); 
		return configinfo.getUploadFileInfo().getStorePath();
	}
	
	/**
	 * @description:取上传文件名:yyyyMMddHHmmss（年月日时分秒）+后缀（.dmp或zip）
	 * @param backupType
	 * @return String：返回生成的文件名
	 */
	protected String getFileName(String backupType){
		// The name has one-second resolution, so two calls of the same type within one second give
		// the same name; types other than DB and APPFILE get no extension.
		String fileName = DateUtil.formatDateTime(new Date(), "yyyyMMddHHmmss");
		if(BackupConstant.BACKUP_TYPE_DB.equals(backupType)){
			fileName = fileName + ".dmp";
		}else if(BackupConstant.BACKUP_TYPE_APPFILE.equals(backupType)){
			fileName = fileName + ".zip";
		}
		return fileName;
	}
	/**
	 * @description:获得系统中可写入的磁盘根路径
	 * @return List:符合条件的磁盘符
	 */
	
	public List getDickes() {
		// Null when listRoots returns null or nothing; otherwise a list, possibly empty, of only
		// the writable roots' paths.
		List lstDick = null;
		File[] roots = File.listRoots();
		if(roots!=null && roots.length>0){
			lstDick = new ArrayList(roots.length);
			for(int i=0;i<roots.length;i++){
				if(roots[i].canWrite()){
					lstDick.add(roots[i].getPath());
				}
			}
		}
		return lstDick;
	}
	/**
	 * @description:获得本机IP地址
	 * @return String ip地址
	 */
	protected String getLocalIpAddress(){
		// Stays null when the local host name cannot be resolved.
		String  ipaddress = null;
		try{
			InetAddress inetadd = InetAddress.getLocalHost();
			ipaddress = inetadd.getHostAddress();
		}catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ipaddress;
	}
	/**
	 * @description:根据主机名获得IP地址
	 * @param hostName
	 * @return String：IP地址
	 */
	protected String getHostIpAddress(String hostName){
		String  ipaddress = null;
		try{
			InetAddress hostadd = InetAddress.getByName(hostName);
			ipaddress = hostadd.getHostAddress();
		}catch (UnknownHostException e) {
			logger.error("未获得主机: "+hostName+" IP 地址");
			e.printStackTrace();
		}
		return ipaddress;
	}
	/**
	 * @description:判断ip地址是否正确或网络是否可达?
	 * @param hostIpAddres
	 * @return
	 */
	protected boolean isPingIpAddress(String hostIpAddres){
		// False unless the address passes ipIsTrue and the ping output contains "Reply from".
		boolean isRunning = Boolean.FALSE;
		if(ipIsTrue(hostIpAddres)){
			String proOut = "";
			StringBuffer pingCMD = new StringBuffer("ping ");
			// Windows-style ping options: two echo requests, each waiting up to 100 ms.
			pingCMD.append("-n 2 ");
			pingCMD.append("-w 100 ");
			pingCMD.append(hostIpAddres);
			try {
				Process pro = Runtime.getRuntime().exec(pingCMD.toString());
				BufferedReader buf = new BufferedReader(new InputStreamReader(pro.getInputStream()));
				// The process is waited for before its output is read.
				pro.waitFor();
				String line = buf.readLine();
				while(line != null){
					proOut += line;
					line = buf.readLine();
				}
				buf.close();
				pro.destroy();
				// Output lines are joined without separators and searched for the English reply
				// text.
				if(proOut.indexOf("Reply from")!=-1)
			         isRunning = Boolean.TRUE;
			} catch (Exception e) {
				logger.error("Request "+hostIpAddres+" timed out ");
				e.printStackTrace();
			}
	    }
		return isRunning;
	}
	/**
	 * @description:获得FTP连接
	 * @param backup
	 * @return CodrpFtpClient
	 */
	protected CodrpFtpClient getFtpClient(Backup backup){
		CodrpFtpClient codrpFtpClient = null;
		String ftpIpAdd = backup.getFtpUrl();
		// Null when the URL is empty or not a dotted IPv4 address, so host names are not accepted
		// here; the connection is opened in the CodrpFtpClient constructor.
		if(StringUtil.hasValue(ftpIpAdd) && ipIsTrue(ftpIpAdd)){
			String loginName = backup.getFtpLoginName();
			String password = backup.getFtpPassword();
			codrpFtpClient = new CodrpFtpClient(ftpIpAdd,FTP.DEFAULT_PORT,loginName,password);
		}
		return codrpFtpClient;
	}
	/**
	 * @description:判断IP地址是否规范
	 * @param ipAddress
	 * @return
	 */
	protected boolean ipIsTrue(String ipAddress){ 
		if(StringUtil.hasValue(ipAddress)){
		   String ipRegex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-1]\\d|22[0-3])" +
           "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"; 
		   Pattern pattern=Pattern.compile(ipRegex); 
		   Matcher matcher=pattern.matcher(ipAddress); 
            return matcher.matches(); 
		}else{
			logger.error(" IP Address is empty or null");
			return Boolean.FALSE;
		}
	} 
	/**
	 * @description:判断地址路径是否可写入
	 * @param path
	 * @return
	 */
	protected boolean pathCanWrite(String path){
		File file = new File(path);
        // canWrite is also false when the path does not exist.
        if(file.canWrite()){
        	return Boolean.TRUE;
        }else{
        	logger.error("地址: "+path +"不正确  或者  未获得写入权限");
        	return Boolean.FALSE; 
        }
	}
	
	/**
	 * @description:执行备份命令, 标准输出和错误输出记入日志
	 * @param cmd 命令及其参数
	 * @return 退出码为0时为true
	 */
	protected boolean execBackupCommand(String[] cmd){
		// cmd must hold at least the program name.
		logger.info(cmd[0] + " ...");
		try {
			// Merging stderr into stdout lets one reader drain both, and reading before waitFor
			// keeps the child from blocking on a full output pipe.
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				logger.info(line);
			}
			int exitValue = process.waitFor();
			logger.info("END......... " + exitValue);
			br.close();
			// True only for exit code 0; any exception while starting or reading gives false.
			return exitValue == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
