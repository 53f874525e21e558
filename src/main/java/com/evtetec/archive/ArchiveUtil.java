/*
 * Copies rows of a business table, together with their child, workflow and opinion rows, into an
 * archive database, then flags or deletes the originals. Both public archive methods look up the
 * table's Mapping row and end in the private archive(Mapping, String[]). That method and its
 * helpers fill two insertion-ordered maps from SQL text to parameters: archiveMap holds inserts of
 * the copied rows, run against StaticVar.archiveIdentifier, and saveMap holds the log insert plus
 * flag updates or deletes for the current database. archiveMap runs first, and saveMap runs only
 * if it succeeds. Because the maps are keyed by SQL text, two statements with identical text keep
 * only the later parameters.
 */
package com.evtetec.archive;

import com.evtetec.db.Access;
import com.evtetec.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 归档方法类：执行归档处理及查询归档数据
 */
public class ArchiveUtil {

	/**
	 * Shared logger; the log messages are fixed escaped strings.
	 */
	private final static Logger LOGGER = Logger.getLogger(ArchiveUtil.class);
	/**
	 * Cached database type; an empty string means it has not been loaded yet.
	 */
	private static String dbType = "";

	/**
	 * Loads the type from StaticFuc once and reuses it; if StaticFuc returns an empty string, it
	 * is asked again on the next call.
	 */
	private static String getDBType(){
		if(dbType.length() == 0){
			dbType = StaticFuc.getDBType();
		}
		return dbType;
	}
	
	/**
	 * 归档方法入口--传表名及要归档的id数组
	 * @param tableName
	 * @param ids
	 * @return
	 */
	public static boolean archive(String tableName, String[] ids){
		
		// An empty id array counts as success, and nothing is checked or written.
		if(ids.length == 0){
			LOGGER.info("\u4e0d\u5b58\u5728\u7b26\u5408\u5f52\u6863\u6761\u4ef6\u7684id\u3002");
			return true;
		}
		
		// Without a valid archive data source, nothing is attempted and false is returned.
		if (!StaticFuc.checkArchiveIdentifer()){
			LOGGER.info("\u6ca1\u6709\u6709\u6548\u7684\u5f52\u6863\u6570\u636e\u6e90\uff0c\u64cd\u4f5c\u5931\u8d25\uff01");
			return false;
		}
		
		// Matches the mapping row stored in either all-lower or all-upper case, so "Doc_Main"
		// finds "doc_main" or "DOC_MAIN" but not "Doc_Main".
		String sql = "select * from " + StaticVar.ttMappingTable + " where sourcetable = ? or sourcetable=?";
		List paraList = new ArrayList(1);
		paraList.add(tableName.toLowerCase());
		paraList.add(tableName.toUpperCase());
		LOGGER.debug("sql=" + sql);
		LOGGER.debug("sourcetable =" + tableName);
		// getSingleObject maps the row onto Mapping; a null result means the table has no archive
		// mapping, and false is returned.
		Mapping map = (Mapping)Access.getSingleObject(sql, paraList, Mapping.class);
		if (map == null) {
			LOGGER.error(tableName + "\u4e1a\u52a1\u8868\u8fd8\u6ca1\u6709\u5efa\u7acb\u5f52\u6863\u5173\u7cfb\uff0c\u8bf7\u5148\u521b\u5efa\u5f52\u6863\u5173\u7cfb\u3002");
			return false;
		}
		
		return archive(map, ids);
	}
	
	
	/**
	 * 归档入口--只需要传入表名，系统会自动判断满足归档条件的id数组，然后进行归档
	 * @param tableName
	 * @return
	 */
	public static boolean archive(String tableName){
		
		// Finds the ids itself: it loads the mapping as the other entry point does, selects ids
		// older than intervalnum months, and passes them to the private archive.
		if (!StaticFuc.checkArchiveIdentifer()){
			LOGGER.info("\u6ca1\u6709\u6709\u6548\u7684\u5f52\u6863\u6570\u636e\u6e90\uff0c\u64cd\u4f5c\u5931\u8d25\uff01");
			return false;
		}
		
		String archiveConfigSql = "select * from "+StaticVar.ttMappingTable+" where sourcetable=? or sourcetable=?"; 
		List paraListTemp = new ArrayList(1);
		paraListTemp.add(tableName.toLowerCase());
		paraListTemp.add(tableName.toUpperCase());
		
		Mapping map = (Mapping)Access.getSingleObject(archiveConfigSql, paraListTemp, Mapping.class);
		if (map == null) {
			LOGGER.error(tableName + "\u4e1a\u52a1\u8868\u8fd8\u6ca1\u6709\u5efa\u7acb\u5f52\u6863\u5173\u7cfb\uff0c\u8bf7\u5148\u521b\u5efa\u5f52\u6863\u5173\u7cfb\u3002");
			return false;
		}
		
		String tableType = map.getApptabletype();
		String intervalNum = map.getIntervalnum();
		String columnName = map.getColumnname();
		String drivername = getDBType();
		
		String sql = "";
		List paraList = new ArrayList();
		// Type "0" filters the business table by its own mapped date column; any other type joins
		// the workflow instance tables and filters by instance start time.
		if (tableType.equals("0")) {
			sql = "select t.id from " + tableName + " t  where ";
			sql += datetimeSQL("t." + columnName, intervalNum, drivername);
		}else {
			sql = "select t.id from "+tableName+" t,TWR_HORIZON_Instance a,TW_HORIZON_Instance b "+
		    " where t.id = a.dataid and a.workid = b.id and b.flowstatus=? and ";
			sql+=datetimeSQL("b.starttime", intervalNum, drivername);
			// The flowstatus value is added before the archive flag below because parameters bind
			// in placeholder order.
			paraList.add(Integer.valueOf(7));			
		}
		 
		//如果数据已经归档，则排除出查询
		 if (StaticFuc.checkArchiveFlag(tableName)){
			 sql += "  and t." + StaticVar.archiveColumnName +" !=?";
			 paraList.add(StaticVar.archiveFlag);
		 }
		
		// Finding no matching ids is logged as an error but still returns true.
		List idList = Access.getMultiList(sql,paraList);
		if(idList.size() == 0){
			LOGGER.error("\u4e0d\u5b58\u5728\u7b26\u5408\u6761\u4ef6\u7684id\u3002");
			return true;
		}
		
		// The first column of each row is cast to String, so the id column must come back as a
		// String.
		String[] ids = new String[idList.size()];
		for(int i=0; i<idList.size(); i++){
			List tempList = (List)idList.get(i);
			ids[i] = (String)tempList.get(0);
		}
		return archive(map,ids);
	}
	
	/**
	 * 生成符合条件的sql片段
	 * @param columnName
	 * @param intervalNum
	 * @param dbType
	 * @return
	 */
	private static String datetimeSQL(String columnName, String intervalNum, String dbType){
		// Builds an "older than intervalNum months" predicate for the database type. intervalNum
		// is pasted into the SQL text, not bound. For Oracle with "6": to_date(t.col,'yyyy-MM-dd
		// hh24:mi:ss')< add_months(sysdate,-6). SQL Server uses a strict month difference, so a
		// row exactly 6 months old is excluded. An unknown type gives 1=1, and every row
		// qualifies.
		String datetimeSql = "";
		if ("ORACLE".equals(dbType)){
			datetimeSql= " to_date("+columnName+",'yyyy-MM-dd hh24:mi:ss')< add_months(sysdate,-"+intervalNum+")";
		}else if ("MYSQL".equals(dbType)){
			datetimeSql = " STR_TO_DATE("+columnName+",'%Y-%m-%d %H:%i:%s') < date_add(now(),interval -"+intervalNum+" MONTH)";
		}else if ("DB2".equals(dbType)){
			datetimeSql = " days(to_date("+columnName+",'yyyy-MM-dd hh24:mi:ss'))< days(current date-"+intervalNum+" MONTHS)";
		}else if ("SQLSERVER".equals(dbType)){
			datetimeSql = " datediff(month,"+columnName+",getdate())>"+intervalNum+" ";
		}else{
			datetimeSql = " 1=1 ";
		}
		return datetimeSql;
	}
	
	/**
	 * Builds and runs all statements for at most 1000 ids. Larger arrays recurse: 2500 ids run as
	 * 1000, then 1000, then 500. Each batch commits its own maps and log row, and a failed batch
	 * short-circuits the rest without undoing earlier batches.
	 */
	private static boolean archive(Mapping map, String[] ids){
		//in列表每次至多1000个id（如Oracle的限制），其余的分批归档
		if (ids.length > 1000){
			return archive(map, Arrays.copyOf(ids, 1000)) && archive(map, Arrays.copyOfRange(ids, 1000, ids.length));
		}
		//执行到当前协同库的sql
		LinkedHashMap saveMap = new LinkedHashMap();
		//执行到归档库的sql
		LinkedHashMap archiveMap = new LinkedHashMap();
		
		//当前协同库记录日志的insert sql
		String logSql = "insert into "+StaticVar.archiveLogTable+" (id,archivename,archivetime,archiveconditions,archiveamount,"+ 
		 "archivetype) values(?,?,?,?,?,?)";
		// The log row is put into saveMap first, so it runs before any flag update or delete. The
		// conditions column receives intervalnum, and the amount is the id count followed by a
		// fixed suffix.
		List logParaList = new ArrayList(6);
		logParaList.add(Access.getUUID());
		logParaList.add(map.getArchivename());
		logParaList.add(DateUtil.getNow());
		logParaList.add(map.getIntervalnum());
		logParaList.add(ids.length + "\u6761\u8bb0\u5f55");
		logParaList.add(map.getArchivetype());
		saveMap.put(logSql, logParaList);
		
		String tableName = map.getSourcetable();
		// Type "0" only flags rows, "1" makes the helpers add deletes, and any other value copies
		// rows without changing the source.
		String type = map.getArchivetype();
		
		//如果是逻辑归档,首先更新主表的归档标志
		if (type.equals("0")) {
			//先检查表中是否已存在标记归档字段，只有存在才允许进行标记归档
			 if (!StaticFuc.checkArchiveFlag(tableName)){
				 // Returning here happens before anything is executed.
				 LOGGER.error(tableName + "\u8868\u4e2d\u4e0d\u5b58\u5728\u6807\u8bb0\u5f52\u6863\u5b57\u6bb5\u3002");
				 return false;
			 }			
			 
			// One [flag, id] pair per id, under a single update statement.
			List paraList = new ArrayList();
			String sql= "update " + tableName + " set " + StaticVar.archiveColumnName +"=? where id=?";
			for (int i=0; i < ids.length; i++){
				List tempList = new ArrayList();
				tempList.add(StaticVar.archiveFlag);
				tempList.add(ids[i]);
				paraList.add(tempList);
			}
			saveMap.put(sql,paraList);
		}

		//获得当记录中ids的List
		List lstConditions = new ArrayList();
		// Builds one placeholder per id, e.g. "?,?,?" for three ids, in the same order as
		// lstConditions; all helpers reuse this pair for their "in (...)" clauses.
		String tempStr = "";
		for (int i=0; i < ids.length; i++){
			lstConditions.add(ids[i]);
			LOGGER.debug("id[" + i + "]=" + ids[i]);
			tempStr = tempStr + "?";
			if (i< ids.length -1){
				tempStr = tempStr + ",";
			}
		}
		
		//主表及子表转储，如果转储失败则直接返回。
		if (!subTableArchiveSql(saveMap,archiveMap,lstConditions,tempStr,map,type)){
			LOGGER.error("id\u4e3a\uff1a" + Arrays.toString(ids) + "\u7684\u8bb0\u5f55\u5728\u6570\u636e\u8868\uff1a" + map.getSourcetable() + "\u4e2d\u4e0d\u5b58\u5728\uff01");
			return false;
		}
		
		//流程转储
		if (map.getFlowrecord().equals("1")){
			buildFlowArchiveSql(saveMap,archiveMap,lstConditions,tempStr,type);
		}
		
		//附件转储
		if (map.getAttachment().equals("1")){
			buildAttachArchiveSql(saveMap,archiveMap,lstConditions,tempStr,type);
		}
		
		//意见转储
		if (map.getOpinion().equals("1")){
			buildOpinionArchiveSql(saveMap,archiveMap,lstConditions,tempStr,type);
		}
		
		//执行归档数据库JDBC操作
		LOGGER.info("\u5f52\u6863\u5e93\u6267\u884c\u7684sql\u53ca\u53c2\u6570\uff1a" + archiveMap);
		// If the archive-side statements fail, the method returns before saveMap runs, so the
		// source rows are neither flagged nor deleted and no log row is written.
		boolean isOk = Access.executeMultiUpdate(archiveMap, StaticVar.archiveIdentifier);
		if (!isOk){
			LOGGER.error("\u5f52\u6863\u5e93\u6267\u884csql\u51fa\u9519\uff0c\u9519\u8bef\u539f\u56e0\u8bf7\u67e5\u8be2\u65e5\u5fd7\u6587\u4ef6\uff01");
			return false;
		}
		
		//执行当前协同库JDBC操作
		LOGGER.info("\u5f53\u524d\u5e94\u7528\u5e93\u6267\u884c\u7684sql\u53ca\u53c2\u6570\uff1a" + saveMap);
		// Runs the log insert, flag updates and deletes in the order they were added; its result
		// becomes the method's result.
		isOk = Access.executeMultiUpdate(saveMap);
		return isOk;
		
	}

	/**
	 * 判断是否流程数据
	 * @param temStr
	 * @param conditions
	 * @param tablename
	 * @return
	 */
	 private static List isFlowData(String temStr,List conditions,String tablename){
		 // Returns, as strings, the given ids whose dockindunid joins TZ_OA_DOCSET_KIND with
		 // operation other than '1'; the list is empty when none match.
		 List listconditions=new ArrayList();
		 String sql="select t.id " +
		 		"  from "+tablename+" t,TZ_OA_DOCSET_KIND g"+
		 		" where t.dockindunid=g.id"+
		 		" and t.id in("+temStr+")"+
		 		" and g.operation!='1'";
		 List list=Access.getMultiList(sql, conditions);
		 if(list!=null && list.size()>0){
			 //id数组
			 for(int i=0;i<list.size();i++){
				 listconditions.add(((List)list.get(i)).get(0).toString());
			 }
		 }
		 return listconditions;
	 }
	
	 /**
	  * 归档主表，并且归档子表
	  * @param saveMap
	  * @param archiveMap
	  * @param lstConditions
	  * @param tempStr
	  * @param map
	  * @param type
	  * @return
	  */
	private static boolean subTableArchiveSql(LinkedHashMap saveMap,LinkedHashMap archiveMap,List lstConditions,String tempStr,Mapping map,String type){
		// Copies the main rows, then each mapped child table, into archiveMap. The selected rows
		// become the insert's parameter rows, so each table's select and insert must list columns
		// in the same order.
		TableUtil tu = new TableUtil();
		
		String tableName = map.getSourcetable();
		
		//主表转储,构造查询select * from 主表 where id in (...)
		String querySql = tu.querySQLStr(tableName)+" where id in (" +tempStr+ ")";	
		//从数据库查询主表数据
		List resList = Access.getMultiList(querySql,lstConditions);
		// Returns false only when no main row exists for the ids.
		if (resList==null || resList.isEmpty()){
			return false;
		}
		String insertSql = tu.insertSQLStr(tableName);
		LOGGER.debug("insterSql=" + insertSql);
		archiveMap.put(insertSql,resList);
			
		//子表转储,查找子表.构建select * from 子表1 where 父主字段 in (...)
		String tempSql = "select maptype,sourcevalue,destfield from "+ StaticVar.ccMappingTable+" where ttmapid=?";
		List paraList = new ArrayList(1);
		paraList.add(map.getId());
		List tempList = Access.getMultiList(tempSql, paraList);

		for (int j=0;j<tempList.size();j++){
			List lstTemp = (List)tempList.get(j);

			//子表转储,构造查询select * from 子表 where 外联字段 in (...)
			String querySubSql = tu.querySQLStr(lstTemp.get(1)+"") + " where " + lstTemp.get(2) + " in (" +tempStr+ ")";	
			String insertSubSql = tu.insertSQLStr(lstTemp.get(1)+"");
			//从数据库查询子表数据
			List subResList = Access.getMultiList(querySubSql,lstConditions);
			
			// A child table with no matching rows gets neither an insert nor a delete.
			if (subResList==null || subResList.isEmpty()){
				continue;
			}
			archiveMap.put(insertSubSql,subResList);
			LOGGER.debug("insertSubSql=" + insertSubSql);
			
			// Child deletes are added to saveMap before the main delete below, and LinkedHashMap
			// keeps that order when the statements run.
			if (type.equals("1")){
			
				String delSubSql =	"delete from " + lstTemp.get(1)+" where " + lstTemp.get(2) + " in (" + tempStr + ")";
				saveMap.put(delSubSql,lstConditions);
			}
		}
		
		//转储完毕后清除主表（子表的删除语句须排在主表之前）
		if (type.equals("1")){
			// Shares the same lstConditions list with the child deletes, keyed by a different SQL
			// string.
			String delSql = "delete from " + tableName + " where id in (" +tempStr+ ")";
			LOGGER.debug("delSql=" + delSql);
			saveMap.put(delSql,lstConditions);
		}	
		return true;		
	}
	
	/**
	 * Archives workflow rows linked to the ids. It first copies the link rows by dataid, collects
	 * their distinct workids, then copies every workflow table keyed by those workids, skipping
	 * empty ones.
	 */
	private static void buildFlowArchiveSql(LinkedHashMap saveMap,LinkedHashMap archiveMap,List lstConditions,String tempStr,String type){
		TableUtil tu = new TableUtil();
		
		//流程与业务系统关联表
		String queryWorkAppSql = tu.querySQLStr(StaticVar.flowWorkAppTable) + " where dataid in (" +tempStr+ ")";
		List resWorkAppLst = Access.getMultiList(queryWorkAppSql,lstConditions);
		// No link rows means no workflow data, so no workflow tables are copied or deleted.
		if (resWorkAppLst==null || resWorkAppLst.isEmpty()){
			return;
		}
		String insertWorkAppSql = tu.insertSQLStr(StaticVar.flowWorkAppTable);
		archiveMap.put(insertWorkAppSql,resWorkAppLst);
		
		//取得工作ID以构造后续查询
		List workidLst = Access.getMultiList("select distinct workid from " + StaticVar.flowWorkAppTable +
					" where dataid in (" +tempStr+ ")", lstConditions);
		
		List paraWorkList = new ArrayList();
		String flowSqlStr = "";
		
		// Builds ",?" per workid and strips the leading comma, so two workids give "?,?". The link
		// rows found above guarantee at least one workid, which substring(1) needs.
		int n = workidLst.size();
		for (int i = 0; i < n; i++){
			List tmpLst = (List)workidLst.get(i);
			paraWorkList.add(tmpLst.get(0));
			flowSqlStr = flowSqlStr + ",?";
		}
		flowSqlStr = flowSqlStr.substring(1);		

		//流程步骤表
		String queryXMLLogSql = tu.querySQLStr(StaticVar.flowXMLLogTable) + " where workid in(" + flowSqlStr + ")";
		List resXmlLogLst = Access.getMultiList(queryXMLLogSql,paraWorkList);
		if (!resXmlLogLst.isEmpty()){
			String insertXMLLogSql = tu.insertSQLStr(StaticVar.flowXMLLogTable);
			archiveMap.put(insertXMLLogSql,resXmlLogLst);
		}
		
		//流程任务表
		String queryTaskSql = tu.querySQLStr(StaticVar.flowTaskTable) + " where workid in(" + flowSqlStr + ")";
		List resTaskLst = Access.getMultiList(queryTaskSql,paraWorkList);
		if (!( resTaskLst.isEmpty())){
			String insertTaskSql = tu.insertSQLStr(StaticVar.flowTaskTable);
			archiveMap.put(insertTaskSql,resTaskLst);
		}
		
		//流程任务履历表
		String queryTaskLogSql = tu.querySQLStr(StaticVar.flowTaskLogTable) + " where workid in(" + flowSqlStr + ")";
		List resTaskLogLst = Access.getMultiList(queryTaskLogSql,paraWorkList);
		if (!(resTaskLogLst.isEmpty())){
			String insertTaskLogSql = tu.insertSQLStr(StaticVar.flowTaskLogTable);
			archiveMap.put(insertTaskLogSql,resTaskLogLst);
		}
		
		//流程实例表
		String queryWorkSql = tu.querySQLStr(StaticVar.flowWorkTable) + " where id in(" + flowSqlStr + ")";
		List resWorkLst = Access.getMultiList(queryWorkSql,paraWorkList);
		if (!(resWorkLst.isEmpty())){
			String insertWorkSql = tu.insertSQLStr(StaticVar.flowWorkTable);
			archiveMap.put(insertWorkSql,resWorkLst);
		}
		
				
		//流程实例历史转档表
		String queryWorkHistorySql = tu.querySQLStr(StaticVar.flowWorkHistoryTable) + " where workid in(" + flowSqlStr + ")";
		List resWorkHistoryLst = Access.getMultiList(queryWorkHistorySql,paraWorkList);
		if (!resWorkHistoryLst.isEmpty()){
			String insertWorkHistorySql = tu.insertSQLStr(StaticVar.flowWorkHistoryTable);
			archiveMap.put(insertWorkHistorySql,resWorkHistoryLst);
		}
		
		//流程XML数据表
		String queryXMLDataSql = tu.querySQLStr(StaticVar.flowDataTable) + " where workid in(" + flowSqlStr + ")";
		List resXMLDataLst = Access.getMultiList(queryXMLDataSql,paraWorkList);
		if (!resXMLDataLst.isEmpty()){
			String insertXMLDataSql = tu.insertSQLStr(StaticVar.flowDataTable);
			archiveMap.put(insertXMLDataSql,resXMLDataLst);
		}
		
		// Deletes are keyed by the collected workids, including the link table, and run after the
		// main-table delete already in saveMap.
		if (type.equals("1")){
			saveMap.put("delete from " + StaticVar.flowWorkTable + " where id in(" + flowSqlStr +")",paraWorkList);
			saveMap.put("delete from " + StaticVar.flowWorkHistoryTable + " where workid in(" + flowSqlStr +")",paraWorkList);
			saveMap.put("delete from " + StaticVar.flowXMLLogTable + " where workid in(" + flowSqlStr + ")",paraWorkList);
			saveMap.put("delete from " + StaticVar.flowTaskTable + " where workid in(" + flowSqlStr + ")",paraWorkList);
			saveMap.put("delete from " + StaticVar.flowTaskLogTable + " where workid in(" + flowSqlStr + ")",paraWorkList);
			saveMap.put("delete from " + StaticVar.flowDataTable + " where workid in(" + flowSqlStr + ")",paraWorkList);
			saveMap.put("delete from " + StaticVar.flowWorkAppTable + " where workid in(" + flowSqlStr + ")",paraWorkList);
		}

	}
	
	/**
	 * The body is empty, so this call adds no statements to either map.
	 */
	private static void buildAttachArchiveSql(LinkedHashMap saveMap,LinkedHashMap archiveMap,List lstConditions,String tempStr,String type){
	}
	

	/**
	 * Copies attachment info rows by object_id, then copies clob and blob rows keyed by the
	 * attachment ids collected from those rows.
	 */
	private static void buildAttachArchiveSqlOld(LinkedHashMap saveMap,LinkedHashMap archiveMap,List lstConditions,String tempStr,String type){
			TableUtil tu = new TableUtil();
			
			//附件信息表
			String queryAttachSql = tu.querySQLStr(StaticVar.attachmentTable) + " where object_id in (" +tempStr+ ")";
			List resAttachLst = Access.getMultiList(queryAttachSql,lstConditions);
			if (resAttachLst.isEmpty()){
				return ;
			}
			String insertAttachSql = tu.insertSQLStr(StaticVar.attachmentTable);
			archiveMap.put(insertAttachSql,resAttachLst);
			
			//取得附件ID以构造后续查询
			List tmpObjectIdLst = Access.getMultiList(
					"select id from " + StaticVar.attachmentTable + 
					" where object_id in (" + tempStr + ")", lstConditions);
			
			List paraObjectIdLst = new ArrayList();
			String attachSqlStr = "";
			
			int n = tmpObjectIdLst.size();
			for (int i = 0; i < n; i++){
				List tmpLst = (List)tmpObjectIdLst.get(i);
				paraObjectIdLst.add(tmpLst.get(0));
				attachSqlStr = attachSqlStr + ",?";
			}
			// At least one attachment id exists here, because the method has already returned when
			// no attachment rows were found.
			attachSqlStr = attachSqlStr.substring(1);
			
			//附件clob表
			String queryAttachClobSql = tu.querySQLStr(StaticVar.attachmentTableClob) + " where object_id in (" +attachSqlStr+ ")";
			List resAttachClobLst = Access.getMultiList(queryAttachClobSql,paraObjectIdLst);
			
			if (!resAttachClobLst.isEmpty()){
				String insertAttachClobSql = tu.insertSQLStr(StaticVar.attachmentTableClob);
				archiveMap.put(insertAttachClobSql,resAttachClobLst);
			}

			//附件blob表
			String queryAttachBlobSql = tu.querySQLStr(StaticVar.attachmentTableBlob) + " where object_id in (" +attachSqlStr+ ")";
			List resAttachBlobLst = Access.getMultiList(queryAttachBlobSql,paraObjectIdLst);
			
			if (!resAttachBlobLst.isEmpty()){
				String insertAttachBlobSql = tu.insertSQLStr(StaticVar.attachmentTableBlob);
				archiveMap.put(insertAttachBlobSql,resAttachBlobLst);
			}
			
			//转储完毕，执行清除操作
			String delAttachBlobSql = "delete from " + StaticVar.attachmentTableBlob + 
									" where object_id in (select id from TA_HORIZON_Info where object_id in (" + tempStr + "))";
			String delAttachSql = "delete from " + StaticVar.attachmentTable + " where object_id in (" +tempStr+ ")";
			String delAttachClobSql = "delete from " + StaticVar.attachmentTableClob + 
									" where object_id in (select id from TA_HORIZON_Info where object_id in (" + tempStr + "))";
			// Deletes blob and clob rows before the info rows, all keyed by attachment id.
			if (type.equals("1")){
				saveMap.put("delete from " + StaticVar.attachmentTableBlob + " where object_id in(" + attachSqlStr +")",paraObjectIdLst);
				saveMap.put("delete from " + StaticVar.attachmentTableClob + " where object_id in(" + attachSqlStr +")",paraObjectIdLst);
				saveMap.put( "delete from " +  StaticVar.attachmentTable + " where id in(" + attachSqlStr + ")",paraObjectIdLst);

			}

	}	
	
	/**
	 * Copies opinion rows for the ids, then passes the opinion ids on as the ids whose attachments
	 * should be archived.
	 */
	private static void buildOpinionArchiveSql(LinkedHashMap saveMap,LinkedHashMap archiveMap,List lstConditions,String tempStr,String type){
		TableUtil tu = new TableUtil();
		String queryOpinionSql = tu.querySQLStr(StaticVar.opinionTable) + " where data_id in(" + tempStr + ")";
		List resOpinionLst = Access.getMultiList(queryOpinionSql,lstConditions);
		// When there are no opinions, the method returns early; this also keeps opinionSqlStr
		// non-empty for the substring(1) below.
		if (resOpinionLst.isEmpty()){
			return ;
		}
		String insertOpinionSql = tu.insertSQLStr(StaticVar.opinionTable);
		archiveMap.put(insertOpinionSql,resOpinionLst);
		
		//取得意见ID以构造后续查询
		List tmpOpinionIdLst = Access.getMultiList(
				"select id from " + StaticVar.opinionTable + " where data_id in(" +tempStr+ ")", lstConditions);
		
		List paraOpinionLst = new ArrayList();
		String opinionSqlStr = "";
		int n = tmpOpinionIdLst.size();
		for (int i = 0; i < n; i++){
			List tmpLst = (List)tmpOpinionIdLst.get(i);
			paraOpinionLst.add(tmpLst.get(0));
			opinionSqlStr = opinionSqlStr + ",?";
		}
		
		//添加意见的附件基础配置
		buildAttachArchiveSql(saveMap,archiveMap,paraOpinionLst,opinionSqlStr.substring(1),type);
		
		//转储完毕，执行清除意见表
		if (type.equals("1")){
			// Opinion rows are deleted by data_id with the original id list, not the opinion ids.
			saveMap.put( "delete from " + StaticVar.opinionTable + " where data_id in(" + tempStr + ")",lstConditions);
		}
	}
 
}
