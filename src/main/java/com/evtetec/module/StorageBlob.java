/*
 * Carries a binary content stream for an object, together with the table and column it lives in.
 * isNew decides whether the entity counts as new. A blank id answers true without any query.
 * Otherwise tableName and columnName must both be set, and the answer depends on whether tableName
 * already holds a row with that id.
 */
package com.evtetec.module;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StorageBlob extends Entity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String objectId;
	private InputStream content;
	private String tableName;
	private String columnName;
	
	/**
	 * 判断逻辑：<br/>
	 * 1 如果getId()为null或空，返回true；<br/>
	 * 2 如果getId()不为空并且tableName或columnName为null，抛出HorizonException异常；<br/>
	 * 3 否则查询select * from tableName where id=getId()，记录数为0时返回true，否则返回false。
	 */
	@Override
	public boolean isNew() {
		String id = this.getId();
		// Because of trim, an id made only of spaces counts as blank, and the method returns true.
		boolean isOk = (id==null || id.trim().length()==0);
		//不包含id情况
		if(isOk){
			return isOk;
		}
		//如果tableName或columnName为null，抛出HorizonException异常
		if(this.tableName==null){
			// tableName is concatenated straight into the SQL text, so it has to be set before
			// isNew runs on an entity with an id.
			throw new HorizonException("包含Blob字段的表名为null(The tableName is null)，请调用setTableName(String)方法设置表名。");
		}
		if(this.columnName==null){
			throw new HorizonException("Blob字段名为null(The tableName is null)，请调用setColumnName(String)方法设置Blob字段名。");
		}
		//查询语句
		String sql = "select * from "+tableName+" where id=?";
		//查询字段值
		List lstConditions = new ArrayList(1);
		// The id fills the single placeholder in the query.
		lstConditions.add(id);
		//get count
		int count = Access.getRsCount(sql, lstConditions);
		//记录数为0即为新对象
		isOk=(count==0);
		// A count of zero means no row with this id exists, so the entity is new; one or more rows
		// gives false.
		return isOk;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public InputStream getContent() {
		return content;
	}
	public void setContent(InputStream content) {
		this.content = content;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}
