/*
 * Holds one row of the archive mapping table; ArchiveUtil loads it through Access.getSingleObject
 * and reads its string codes to decide how a table is archived.
 */
package com.evtetec.archive;

import java.util.List;

/**
 * 映射表类
 */
public class Mapping {
	/**
	 * Matched against ttmapid to find the child-table mappings.
	 */
	private String id;//主键
	private String archivename;//归档关系名
	private String sourcetable;//业务表名
	private String desttable;//备用
	/**
	 * "0" selects by the mapped date column on the table; any other value selects by workflow
	 * start time.
	 */
	private String apptabletype;//业务表类型
	/**
	 * Number of months, pasted into SQL text and also written to the log's conditions column.
	 */
	private String intervalnum;//时间间隔
	private String columnname;//时间列
	/**
	 * "0" sets the archive flag; "1" deletes the source rows after copying.
	 */
	private String archivetype;//归档类型
	/**
	 * A value of "1" turns this part of archiving on.
	 */
	private String attachment;//归档附件
	/**
	 * A value of "1" turns on opinion archiving.
	 */
	private String opinion;//归档意见
	/**
	 * A value of "1" turns on workflow archiving.
	 */
	private String flowrecord;//归档流程
	private List subTableList;	//子表映射
	
	public String getApptabletype() {
		return apptabletype;
	}
	public void setApptabletype(String apptabletype) {
		this.apptabletype = apptabletype;
	}
	public String getArchivename() {
		return archivename;
	}
	public void setArchivename(String archivename) {
		this.archivename = archivename;
	}
	public String getArchivetype() {
		return archivetype;
	}
	public void setArchivetype(String archivetype) {
		this.archivetype = archivetype;
	}
	public String getAttachment() {
		return attachment;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public String getColumnname() {
		return columnname;
	}
	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}
	public String getDesttable() {
		return desttable;
	}
	public void setDesttable(String desttable) {
		this.desttable = desttable;
	}

	public String getFlowrecord() {
		return flowrecord;
	}
	public void setFlowrecord(String flowrecord) {
		this.flowrecord = flowrecord;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIntervalnum() {
		return intervalnum;
	}
	public void setIntervalnum(String intervalnum) {
		this.intervalnum = intervalnum;
	}
	public String getOpinion() {
		return opinion;
	}
	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
	public String getSourcetable() {
		return sourcetable;
	}
	public void setSourcetable(String sourcetable) {
		this.sourcetable = sourcetable;
	}

	public List getSubTableList() {
		return subTableList;
	}
	public void setSubTableList(List subTableList) {
		this.subTableList = subTableList;
	}
	
}
