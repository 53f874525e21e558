package com.evtetec.module;

import java.io.Serializable;

/**
 * Records who made a backup and when. All three values are strings and stay null until set, and no
 * time format is checked here.
 */
public class BackupInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	//备份时间
	private String backTime;
	//备份用户id
	private String backUserid;
	//备份用户姓名
	private String backUsername;

	/**
	 * @return the backTime
	 */
	public String getBackTime() {
		return backTime;
	}

	/**
	 * @param backTime the backTime to set
	 */
	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	/**
	 * @return the backUserid
	 */
	public String getBackUserid() {
		return backUserid;
	}

	/**
	 * @param backUserid the backUserid to set
	 */
	public void setBackUserid(String backUserid) {
		this.backUserid = backUserid;
	}

	/**
	 * @return the backUsername
	 */
	public String getBackUsername() {
		return backUsername;
	}

	/**
	 * @param backUsername the backUsername to set
	 */
	public void setBackUsername(String backUsername) {
		this.backUsername = backUsername;
	}
}
