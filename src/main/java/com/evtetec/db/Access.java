package com.evtetec.db;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.context.ContextFactory;
import com.evtetec.module.Pages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 持久化层的访问外观类；该类提供了一组静态方法，主要功能包括：<br/>
 * 1、查询以及分页查询相关方法<br/>
 * 2、更新相关方法<br/>
 * 3、对象数据持久化方法<br/>
 * 4、大字段的查询与修改方法<br/>
 * 5、元数据信息的查询<br/>
 */
public class Access {

	/**
	 * One generator instance serves every caller of getUUID, so its state is shared by all threads
	 * and requests that ask for an id.
	 */
	private static UUIDGenerator uuidGenerator = new UUIDGenerator();
	
	/**
	 * These three operators stay null until the setDBOperator overloads fill them, which
	 * DBOperatorProxy does once it receives a configuration map. Every query, update and save
	 * method below dereferences them, so a call made before that point throws a
	 * NullPointerException.
	 */
	private static ExeQuery exeQuery;
	private static ExeUpdate exeUpdate;
	private static Object2Database object2Database;
	private static final Logger logger = Logger.getLogger(Access.class);
	
	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private Access(){}

	/**
	 * 获得数据库层使用的 UUID
	 * @return
	 */
	public static String getUUID(){
		
		// The id is whatever the shared generator's toString yields; this class neither builds nor
		// keeps the value itself.
		return uuidGenerator.toString();
	}
	
	/**
	 * 批量顺序执行多条更新语句；运行该方法执行 Insert、Delete 以及 Update 等语句；<br/>
	 * <font color="red">*** 该方法中每条 SQL 语句执行时，所侵入的参数均是同一参数列表对象。</font><br/>
	 * 数据库标识采用默认数据库
	 * @param mapSqlParameters sql语句map,key：数字序列；value：list={sql}不能有参数；或
	 * list={sql，参数list}，sql,表示一条语句,
	 * sql包含参数的情形暂时不支持
	 * @return
	 */
	public static boolean executeUpdate(LinkedHashMap mapSqlParameters) {
		// The default identifier is resolved again on every call, so with tenancy enabled the
		// target database follows the tenant code of the current context, not the one seen at
		// startup.
		return executeUpdate(mapSqlParameters, getDefDbIdentifier());
	}
	
	/**
	 * 批量顺序执行多条更新语句；运行该方法执行 Insert、Delete 以及 Update 等语句；<br/>
	 * <font color="red">*** 该方法中每条 SQL 语句执行时，所侵入的参数均是同一参数列表对象。</font><br/>
	 * @param mapSqlParameters sql语句map,key：数字序列；value：list={sql}不能有参数；或
	 * list={sql，参数list}，sql,表示一条语句,
	 * sql包含参数的情形暂时不支持
	 * @return
	 */
	public static boolean executeUpdate(LinkedHashMap mapSqlParameters, String dbIdentifier){
		
		// ExeUpdate takes the identifier first, the reverse of this overload's order. The
		// parameter type is LinkedHashMap so the statements keep insertion order for the
		// sequential run.
		return exeUpdate.executeUpdate(dbIdentifier, mapSqlParameters);
	}
	
	/**
	 * 执行 Insert、Delete 以及 Update 等更新语句；数据库标识采用默认数据库
	 * @param strSql
	 * @param lstParameters
	 * @return
	 */
	public static boolean executeUpdate(String strSql, List lstParameters){
		return executeUpdate(strSql,lstParameters, getDefDbIdentifier());
	}
	
	/**
	 * 执行 Insert、Delete 以及 Update 等更新语句；<br/>
	 * @param strSql
	 * @param lstParameters
	 * @return
	 */
	public static boolean executeUpdate(String strSql, List lstParameters, String dbIdentifier){
		
		// The one parameter list is bound to this single statement; the identifier again goes
		// first to ExeUpdate.
		return exeUpdate.executeUpdate(dbIdentifier, strSql, lstParameters);
	}
	
	/**
	 * 批量顺序执行多条更新语句(只支持Insert、Delete以及Update 等语句)；<br/>
	 * <font color="red">*** 该方法中每条 SQL 语句执行时，所侵入的参数均是同一参数列表对象；<br/>
	 * Map中的sql语句至多只能有一个String类型的空缺位置，没其他非String,以及两个以上String的形式存在。</font><br/>
	 * 数据库标识采用默认数据库
	 * @param mapSqlParameters sql语句map sql:key List:value = list[sql,[list]]
	 * @return
	 */
	public static boolean executeMultiUpdate(LinkedHashMap mapSqlParameters)
	{
		return executeMultiUpdate(mapSqlParameters, getDefDbIdentifier());
	}
	
	/**
	 * 批量顺序执行多条更新语句(只支持Insert、Delete以及Update 等语句)；<br/>
	 * <font color="red">*** 该方法中每条 SQL 语句执行时，所侵入的参数均是同一参数列表对象；<br/>
	 * Map中的sql语句至多只能有一个String类型的空缺位置，没其他非String,以及两个以上String的形式存在。</font><br/>
	 * @param mapSqlParameters sql语句map sql:key List:value = list[sql,[list]]
	 * @return
	 */
	public static boolean executeMultiUpdate(LinkedHashMap mapSqlParameters, String dbIdentifier)
	{
		// Goes to executeMultiUpdate rather than executeUpdate, so the placeholder rule from the
		// Javadoc above applies to every statement in the map.
		return exeUpdate.executeMultiUpdate(dbIdentifier, mapSqlParameters);
	}
	
	/**
	 *修改Clob字段内容；修改时经默认数据源进行；<br/>
	 * <b><font color="red">注意：修改的事务由框架管理。</font></b> 
	 * @param strTableName
	 * @param strClobFieldName 字段名
	 * @param vcParameters 参数为条件all is String-Value
	 * [sql + clob_content + param + param_values]
	 * @return
	 */
	public static boolean saveClob(String strTableName, String strClobFieldName, List vcParameters)
	{
		return saveClob(strTableName, strClobFieldName, vcParameters, getDefDbIdentifier());
	}
	
	/**
	 *修改Clob字段内容；修改时经指定数据源进行；<br/>
	 * <b><font color="red">注意：修改的事务由框架管理。</font></b> 
	 * @param strTableName
	 * @param strClobFieldName 字段名
	 * @param vcParameters 参数为条件all is String-Value
	 * [sql + clob_content + param + param_values]
	 * @param dbIdentifier
	 * @return
	 */
	public static boolean saveClob(String strTableName, String strClobFieldName, List vcParameters, String dbIdentifier)
	{
		// No commit or rollback happens in this class; the write relies on the transaction
		// handling of the framework.
		return exeUpdate.updateClob(dbIdentifier, strTableName, strClobFieldName, vcParameters);
	}
	
	/**
	 * 更新blob字段，默认dbIdentifyer
	 * @param strTableName
	 * @param strClobFieldName 字段名
	 * @param isInputStream inputStream
	 * @param strPK strPK ID主键值字符串，目前id字段名必须为ID
	 * @return
	 */	
	public static boolean updateBlob(String strTableName, String strClobFieldName, InputStream isInputStream, String strPK){
		String dbIdentifyer = getDefDbIdentifier();
		return updateBlob(strTableName, strClobFieldName, isInputStream, strPK, dbIdentifyer);
	} 
	
	/**
	 * 更新blob字段，使用指定的dbIdentifyer
	 * @param strTableName
	 * @param strClobFieldName 字段名
	 * @param isInputStream inputStream
	 * @param strPK strPK ID主键值字符串，目前id字段名必须为ID
	 * @param strDbIdentifyer 数据库标识
	 * @return
	 */	
	public static boolean updateBlob(String strTableName, String strClobFieldName, InputStream isInputStream, String strPK, String strDbIdentifyer){
		
		// The row is found by strPK alone; strClobFieldName names the BLOB column here despite its
		// name.
		return exeUpdate.updateBlob(strDbIdentifyer, strTableName, strClobFieldName, isInputStream, strPK);
	} 
	
	
	/**
	 * 执行对象数据保存入数据库；
	 * 对于每个对象 Insert 时 ID 存在不重复时才插入，对于 Update 则根据 ID 更新指定列，
	 * 同时系统提供如下控制数据类属性的前缀：
	 *  <li>_VO_				指明该对象中的属性作为 Value Object Bean 的属性，而非要保存入数据库的数据。
	 *  <li>_AutoIncrement_		指定主键字段是自增型字段，该字段保存时不作类型要求
	 * <font color="red">方法传入的 Map 对象应为 LinkedHashMap；否则，这种从系统各表内取数据的应用可能会发生逻辑错乱，恢复系统数据从备份历史开始可能会发生异常。</font>
	 * @param mapTableNameAndDataObjects, <String, List<data-object>>
	 * @return
	 */
	public static boolean saveObjectData(LinkedHashMap mapTableNameAndDataObjects)
	{
		return saveObjectData(mapTableNameAndDataObjects, getDefDbIdentifier());
	}
	
	/**
	 * 执行对象数据保存入数据库；
	 * 对于每个对象 Insert 时 ID 存在不重复时才插入，对于 Update 则根据 ID 更新指定列，
	 * 同时系统提供如下控制数据类属性的前缀：
	 *  <li>_VO_				指明该对象中的属性作为 Value Object Bean 的属性，而非要保存入数据库的数据。
	 *  <li>_AutoIncrement_		指定主键字段是自增型字段，该字段保存时不作类型要求
	 * <font color="red">方法传入的 Map 对象应为 LinkedHashMap；否则，这种从系统各表内取数据的应用可能会发生逻辑错乱，恢复系统数据从备份历史开始可能会发生异常。</font>
	 * @param mapTableNameAndDataObjects, <String, List<data-object>>
	 * @param dbIdentifier 数据库标识
	 * @return
	 */
	public static boolean saveObjectData(LinkedHashMap mapTableNameAndDataObjects, String dbIdentifier)
	{
		// Tables reach Object2Database in the map's iteration order, which is why the parameter is
		// a LinkedHashMap and not a plain Map.
		return object2Database.saveObjectData(dbIdentifier, mapTableNameAndDataObjects);
	}

	/**
	 * 获取数据库查询结果的第一行记录；
	 * 获取数据库的数据库标识为：默认标识
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @return List 第一行记录；无记录时返回空 List
	 */
	public static List getSingleList(String strSql, List vcParameters)
	{
		return getSingleList(strSql, vcParameters, getDefDbIdentifier());
	}
	
	/**
	 * 获取数据库查询结果的第一行记录；
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param dbIdentifier 数据库标识符
	 * @return List 第一行记录；无记录时返回空 List
	 */
	public static List getSingleList(String strSql, List vcParameters, String dbIdentifier)
	{
		// The SQL is not limited to one row, so every matching row is fetched and all but the
		// first are dropped.
		List rstList = getMultiList(strSql,vcParameters, dbIdentifier);
		List rlist = null;
		if(rstList!=null && !rstList.isEmpty())
		{
			rlist=(List)rstList.get(0);
		}
		else 
		{
			// No rows gives an empty list, never null here; getSingleMap and getSingleObject
			// return null in the same case.
			rlist=new ArrayList(0);
		}
		// The first row was already taken out as its own List object, so clearing the outer list
		// leaves the returned row intact.
		rstList.clear();
		return rlist;
	}
	
	/**
	 * 获取数据库查询结果；每行记录放入一个 List 元素内；<i>connection = null</i><br/>
	 * 获取数据库的数据库标识为：默认标识
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @return List 将数据库每行记录作为一个 List 元素
	 */
	public static List getMultiList(String strSql, List vcParameters)
	{
		return getMultiList(strSql, vcParameters, getDefDbIdentifier());
	}
	
	/**
	 * 获取数据库查询结果；每行记录放入一个 List 元素内；<i>connection = null</i><br/>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param dbIdentifier 数据库标识符
	 * @return List 将数据库每行记录作为一个 List 元素
	 */
	public static List getMultiList(String strSql, List vcParameters, String dbIdentifier)
	{
		return exeQuery.getMultiList(dbIdentifier, strSql, vcParameters);
	}
	
	/**
	 * 获取数据表中记录；返回的结果根据字段的Map<br/> 
	 * <font color="red">返回的Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param pages	{@link Pages} 分页信息
	 * @return			
	 */
	public static List getPagingList(String strSql, List vcParameters, Pages pages)
	{
		// pages must be non-null; only its page number and page size are read and nothing is
		// written back to it.
		return getPagingList(strSql, vcParameters, pages.getPage(), pages.getPageSize());
	}
	
	/**
	 * <p> 获取数据表中记录；返回的结果根据字段的Map<br/> 
	 * <font color="red">返回的Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param pages	{@link Pages} 分页信息
	 * @param dbIdentifier 数据库标识符
	 * @return			
	 */
	public static List getPagingList(String strSql, List vcParameters, Pages pages, String dbIdentifier)
	{
		return getPagingList(strSql, vcParameters, pages.getPage(), pages.getPageSize(), dbIdentifier);
	}
	
	/**
	 * <p> 获取数据表中记录；返回的结果根据字段的Map<br/> 
	 * <font color="red">返回的Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 数据库标识符为默认的数据库
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param iPageNum 查询第几页内容
	 * @param iScale 每页显示记录条数
	 * @return			
	 */
	public static List getPagingList(String strSql, List vcParameters, int iPageNum, int iScale)
	{
		return getPagingList(strSql, vcParameters, iPageNum, iScale, getDefDbIdentifier());
	}
	
	/**
	 * <p> 获取数据表中记录；返回的结果根据字段的Map<br/> 
	 * <font color="red">返回的Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param iPageNum 查询第几页内容
	 * @param iScale 每页显示记录条数
	 * @param dbIdentifier 数据库标识符
	 * @return			
	 */
	public static List getPagingList(String strSql, List vcParameters, int iPageNum, int iScale, String dbIdentifier)
	{
		// Paging is left entirely to ExeQuery; this layer passes iPageNum and iScale through
		// without checking them for zero or negative values.
		return exeQuery.getPagingList(dbIdentifier, strSql, vcParameters, iPageNum, iScale);
	}
	
	/**
	 * 获取数据库查询结果；返回的结果根据字段的 label 放入 Map 内；<i>connection = null</i><br/>
	 * <font color="red">返回的 Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @return Map 结果集每行字段的label名作为Map的KEY，字段数据作为Map的VALUE.
	 */
	public static Map getSingleMap(String strSql, List vcParameters)
	{
		return getSingleMap(strSql, vcParameters, getDefDbIdentifier());
	}
	
	/**
	 * 获取数据库查询结果；返回的结果根据字段的 label 放入 Map 内；<i>connection = null</i><br/>
	 * <font color="red">返回的 Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @return Map 结果集每行字段的label名作为Map的KEY，字段数据作为Map的VALUE.
	 */
	public static Map getSingleMap(String strSql, List vcParameters, String dbIdentifier)
	{
		List lstTemp = getMultiMap(strSql, vcParameters, dbIdentifier);
		Map singleObj = null;
		if(lstTemp!=null && !lstTemp.isEmpty()){
			// Only the first row's map is returned; with no rows the result stays null.
			singleObj = (Map)lstTemp.get(0);
		}
		lstTemp.clear();
		return singleObj;
	}
	
	/**
	 * 获取数据库查询结果；返回的结果根据字段的 label 放入 List 内每个 Map 元素；<i>connection = null</i><br/>
	 * <font color="red">返回的 Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @return List 将数据库每行记录作为List的元素，
	 * 结果集每行字段的label名作为Map的KEY，字段数据作为Map的VALUE.
	 */
	public static List getMultiMap(String strSql, List vcParameters)
	{
		return getMultiMap(strSql, vcParameters, getDefDbIdentifier());
	}
	
	/**
	 * 获取数据库查询结果；返回的结果根据字段的 label 放入 List 内每个 Map 元素；<i>connection = null</i><br/>
	 * <font color="red">返回的 Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param dbIdentifier 数据库标识符
	 * @return List 将数据库每行记录作为List的元素，
	 * 结果集每行字段的label名作为Map的KEY，字段数据作为Map的VALUE.
	 */
	public static List getMultiMap(String strSql, List vcParameters, String dbIdentifier)
	{
		return exeQuery.getMultiMap(dbIdentifier, strSql, vcParameters);
	}
	
	/**
	 * 获取数据表中记录；返回的结果根据字段的 label 放入 List 内每个 Map 元素；<i>connection = null</i><br/>
	 * <font color="red">返回的 Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param pages	{@link Pages} 分页信息
	 * @return List 将数据库每行记录作为List的元素，
	 * 结果集每行字段的label名作为Map的KEY，字段数据作为Map的VALUE.
	 */
	public static List getPagingMap(String strSql, List vcParameters, Pages pages)
	{
		return getPagingMap(strSql, vcParameters, pages.getPage(), pages.getPageSize());
	}
	
	/**
	 * 获取数据表中记录；返回的结果根据字段的 label 放入 List 内每个 Map 元素；<i>connection = null</i><br/>
	 * <font color="red">返回的 Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param pages	{@link Pages} 分页信息
	 * @param dbIdentifier 数据库标识符
	 * @return List 将数据库每行记录作为List的元素，
	 * 结果集每行字段的label名作为Map的KEY，字段数据作为Map的VALUE.
	 */
	public static List getPagingMap(String strSql, List vcParameters, Pages pages, String dbIdentifier)
	{
		return getPagingMap(strSql, vcParameters, pages.getPage(), pages.getPageSize(), dbIdentifier);
	}
	
	/**
	 * 获取数据表中记录；返回的结果根据字段的 label 放入 List 内每个 Map 元素；<i>connection = null</i><br/>
	 * <font color="red">返回的 Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param iPageNum 查询第几页内容
	 * @param iScale 每页显示记录条数
	 * @return List 将数据库每行记录作为List的元素，
	 * 结果集每行字段的label名作为Map的KEY，字段数据作为Map的VALUE.
	 */
	public static List getPagingMap(String strSql, List vcParameters, int iPageNum, int iScale)
	{
		return getPagingMap(strSql, vcParameters, iPageNum, iScale, getDefDbIdentifier());
	}
	
	/**
	 * 获取数据表中记录；返回的结果根据字段的 label 放入 List 内每个 Map 元素；<i>connection = null</i><br/>
	 * <font color="red">返回的 Map 的 KEY 值=字段 label.toLowerCase()。</font>
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param iPageNum 查询第几页内容
	 * @param iScale 每页显示记录条数
	 * @param dbIdentifier 数据库标识符
	 * @return List 将数据库每行记录作为List的元素，
	 * 结果集每行字段的label名作为Map的KEY，字段数据作为Map的VALUE.
	 */
	public static List getPagingMap(String strSql, List vcParameters, int iPageNum, int iScale, String dbIdentifier)
	{
		return exeQuery.getPagingMap(dbIdentifier, strSql, vcParameters, iPageNum, iScale);
	}
	
	/**
	 * 获取数据库查询结果；返回的结果遵照 data class 的描述放入 data class 实例内；<i>connection = null</i><br/>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param dataObjectClass 数据类
	 * @return 数据对象实例；结果集每行记录映射为一个数据对象实例
	 */
	public static Object getSingleObject(String strSql, List vcParameters, Class dataObjectClass)
	{
		return getSingleObject(strSql, vcParameters, dataObjectClass, getDefDbIdentifier());
	}
	
	/**
	 * 获取数据库查询结果；返回的结果遵照 data class 的描述放入 data class 实例内；<i>connection = null</i><br/>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param dataObjectClass 数据类
	 * <b>dataObjectClass获取以下几种：</b>
	 * <li>valueOfClass: 自定义值对象，继承自ValueOfBean.class, 可以查询多个表中数据，继承BO</li> 
	 * <br/><li>ValuePrincipleObj.class：数据特征和表数据一致，继承自   BO.class</li>
	 * <br/><li>String.class : 直接将查询的结果集的第一列作为String返回</li>
	 * <br/><li>HashMap.class：返回键值对的数据，当前查找的是一个表中的数据，children标签封装查询的数据</li>
	 * @param dbIdentifier 数据库标识符
	 * @return 数据对象实例；结果集每行记录映射为一个数据对象实例
	 */
	public static Object getSingleObject(String strSql, List vcParameters, Class dataObjectClass, String dbIdentifier)
	{
		// As with getSingleList, the full result is fetched and only the first mapped object is
		// kept.
		List rstList = getMultiObject(strSql,vcParameters,dataObjectClass, dbIdentifier);
		// 查询结果为空时返回 null
		Object singleObj = null;
		if(rstList!=null && !rstList.isEmpty())
		{
			singleObj=rstList.get(0);
			// The list is cleared only when it held rows; the returned object was taken out before
			// clearing.
			rstList.clear();
		}
		return singleObj;
	}
	
	/**
	 * 获取数据库查询结果；返回的结果遵照 data class 的描述放入 List 内每个 data element 元素；<i>connection = null</i><br/>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param dataObjectClass 数据类
	 * @return List 将数据库每行记录映射为一个数据对象实例
	 */
	public static List getMultiObject(String strSql, List vcParameters, Class dataObjectClass)
	{
		return getMultiObject(strSql, vcParameters, dataObjectClass, getDefDbIdentifier());
	}
	
	/**
	 * 获取数据库查询结果；返回的结果遵照 data class 的描述放入 List 内每个 data element 元素；<i>connection = null</i><br/>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param dataObjectClass 数据类
	 * @param dbIdentifier 数据库标识符
	 * @return List 将数据库每行记录映射为一个数据对象实例
	 */
	public static List getMultiObject(String strSql, List vcParameters, Class dataObjectClass, String dbIdentifier)
	{
		return exeQuery.getMultiObject(dbIdentifier, strSql, vcParameters,dataObjectClass);
	}	
	
	/**
	 * 获取数据库查询结果；返回的结果遵照 data class 的描述放入 List 内每个 data element 元素；<i>connection = null</i><br/>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param pages	{@link Pages} 分页信息
	 * @param dataObjectClass 数据类
	 * @return List 将数据库每行记录映射为一个数据对象实例
	 */
	public static List getPagingObject(String strSql, List vcParameters, Pages pages, Class dataObjectClass)
	{
		return getPagingObject(strSql, vcParameters, pages.getPage(), pages.getPageSize(), dataObjectClass);
	}	
	
	/**
	 * 获取数据库查询结果；返回的结果遵照 data class 的描述放入 List 内每个 data element 元素；<i>connection = null</i><br/>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param pages	{@link Pages} 分页信息
	 * @param dataObjectClass 数据类
	 * @param dbIdentifier 数据库标识符
	 * @return List 将数据库每行记录映射为一个数据对象实例
	 */
	public static List getPagingObject(String strSql, List vcParameters, Pages pages, Class dataObjectClass, String dbIdentifier)
	{
		return getPagingObject(strSql, vcParameters, pages.getPage(), pages.getPageSize(), dataObjectClass, dbIdentifier);
	}
	
	/**
	 * 获取数据库查询结果；返回的结果遵照 data class 的描述放入 List 内每个 data element 元素；<i>connection = null</i><br/>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param iPageNum 查询第几页内容
	 * @param iScale 每页显示记录条数
	 * @param dataObjectClass 数据类
	 * @return List 将数据库每行记录映射为一个数据对象实例
	 */
	public static List getPagingObject(String strSql, List vcParameters, int iPageNum, int iScale, Class dataObjectClass)
	{
		return getPagingObject(strSql, vcParameters, iPageNum, iScale, dataObjectClass, getDefDbIdentifier());
	}
	
	/**
	 * 获取数据库查询结果；返回的结果遵照 data class 的描述放入 List 内每个 data element 元素；<i>connection = null</i><br/>
	 * 
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param iPageNum 查询第几页内容
	 * @param iScale 每页显示记录条数
	 * @param dataObjectClass 数据类
	 * @param dbIdentifier 数据库标识符
	 * @return List 将数据库每行记录映射为一个数据对象实例
	 */
	public static List getPagingObject(String strSql, List vcParameters, int iPageNum, int iScale, Class dataObjectClass, String dbIdentifier)
	{
		// ExeQuery takes dataObjectClass before the page number and size, unlike this method's own
		// order. The two ints are the same type, so swapping iPageNum and iScale here would
		// compile and silently page wrongly; for example page 2 of size 20 would become page 20 of
		// size 2.
		return exeQuery.getPagingObject(dbIdentifier, strSql, vcParameters, dataObjectClass, iPageNum, iScale);
	}
	
	/**
	 * 查询并返回结果集行数；<i>connection = null</i><br/>
	 * 数据库标识符为默认的数据库
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @return 结果集行数
	 */
	public static int getRsCount(String strSql, List vcParameters){
		return getRsCount(strSql, vcParameters, getDefDbIdentifier());
	}
	
	/**
	 * 查询并返回结果集行数；<i>connection = null</i><br/>
	 * @param strSql 查询的数据库SQL
	 * @param vcParameters 查询条件参数
	 * @param dbIdentifier 数据库标识符
	 * @return 结果集行数
	 */
	public static int getRsCount(String strSql, List vcParameters, String dbIdentifier)
	{
		// The count is an int taken straight from ExeQuery; no conversion or bounds check happens
		// here.
		return exeQuery.getRsCount(dbIdentifier, strSql, vcParameters);
	}	
	
	/**
	 * 获取字段内容；<i>connection = null</i><br/>
	 * 因该方法会一次性从数据库中将 CLOB 数据读取到内存中，所以应考虑机器的处理能力；<br/>
	 * 该方法适合返回较小内容的 CLOB 字段数据。<br/>
	 * 数据库标识符为默认的数据库
	 * 
	 * @param table_name 表名称
	 * @param field_name 字段名
	 * @param ext_condition 查询条件；默认列为 ID
	 * @return CLOB 字段值
	 */
	public static String getClobContent(String table_name, String field_name, String ext_condition)
	{		
		String dbIdentifier = getDefDbIdentifier();
		// Calls ExeQuery directly instead of the four-argument overload; both paths pass the same
		// arguments in the same order.
		return exeQuery.getClobContent(dbIdentifier, table_name, field_name, ext_condition);
	}
	
	/**
	 * 获取字段内容；<i>connection = null</i><br/>
	 * 因该方法会一次性从数据库中将 CLOB 数据读取到内存中，所以应考虑机器的处理能力；<br/>
	 * 该方法适合返回较小内容的 CLOB 字段数据。<br/>
	 * 
	 * @param table_name 表名称
	 * @param field_name 字段名
	 * @param ext_condition 查询条件；默认列为 ID
	 * @param dbIdentifier 数据库标识符
	 * @return CLOB 字段值
	 */
	public static String getClobContent(String table_name, String field_name, String ext_condition, String dbIdentifier)
	{		
		return exeQuery.getClobContent(dbIdentifier, table_name, field_name, ext_condition);
	}	
	
	/**
	 * <p> 获取字段内容；<i>connection = null</i><br/>
	 * 因该方法会一次性从数据库中将 BLOB 数据读取到内存中，所以应考虑机器的处理能力；<br/>
	 * 该方法适合返回较小内容的 BLOB 字段数据。<br/>
	 * 使用默认数据库标识符，该方法转换blob内容为字符串，而getBlobContentBytes转换为数组。</p>
	 * 
	 * @param table_name 表名称
	 * @param field_name 字段名
	 * @param ext_condition 查询条件；默认列为 ID
	 * @return BLOB 字段值,包含转换成的字符换
	 */
	public static String getBlobContent(String table_name, String field_name, String ext_condition)
	{		
		String dbIdentifier = getDefDbIdentifier();
		// Delegates so the null-to-empty and decoding rules below apply to both variants.
		return getBlobContent(table_name, field_name, ext_condition, dbIdentifier);
	}
	
	/**
	 * <p> 获取表某行字段内容；<i>connection = null</i><br/>
	 * 因该方法会一次性从数据库中将 BLOB 数据读取到内存中，所以应考虑机器的处理能力；<br/>
	 * 该方法适合返回较小内容的 BLOB 字段数据。<br/>
	 * 数据库标识符为指定的数据库，该方法转换blob内容为字符串，而getBlobContentBytes转换为数组。</p>
	 * 
	 * @param table_name 表名称
	 * @param field_name 字段名
	 * @param ext_condition 查询条件；默认列为 ID
	 * @param dbIdentifier 数据库标识符
	 * @return BLOB 字段值,包含转换成的字符换
	 */
	public static String getBlobContent(String table_name, String field_name, String ext_condition, String dbIdentifier)
	{
		byte[] blobContent = getBlobContentBytes(table_name, field_name, ext_condition,dbIdentifier);
		// A null result becomes an empty string, so callers cannot tell a missing row or a NULL
		// column from empty content.
		if(blobContent==null )return "";
		// Decodes with the platform default charset, so the same bytes can give different text on
		// machines with different default encodings; use getBlobContentBytes when the encoding
		// matters.
		return new String(blobContent);
	}	
	
	/**
	 * 获取字段内容；<i>connection = null</i><br/>
	 * 因该方法会一次性从数据库中将 BLOB 数据读取到内存中，所以应考虑机器的处理能力；<br/>
	 * 该方法适合返回较小内容的 BLOB 字段数据。<br/>
	 * @param table_name 表名称
	 * @param field_name 字段名
	 * @param ext_condition 查询条件；默认列为 ID
	 * @return BLOB 字段值
	 */
	public static byte[] getBlobContentBytes(String table_name, String field_name, String ext_condition)
	{		
		String dbIdentifier = getDefDbIdentifier();
		return getBlobContentBytes(table_name, field_name, ext_condition,dbIdentifier);
	}
	
	/**
	 * 获取字段内容；<i>connection = null</i><br/>
	 * 因该方法会一次性从数据库中将 BLOB 数据读取到内存中，所以应考虑机器的处理能力；<br/>
	 * 该方法适合返回较小内容的 BLOB 字段数据。<br/>
	 * 
	 * @param table_name 表名称
	 * @param field_name 字段名
	 * @param ext_condition 查询条件；默认列为 ID
	 * @param dbIdentifier 数据库标识符
	 * @return BLOB 字段值
	 */
	public static byte[] getBlobContentBytes(String table_name, String field_name, String ext_condition, String dbIdentifier)
	{		
		// The whole BLOB is read into one array, bounded only by available memory; the String
		// variants above are built on this method.
		return exeQuery.getBlobContent(dbIdentifier, table_name, field_name, ext_condition);
	}
	
	/**
	 * 获取指定表的字段元数据；数据库标识符为默认的数据库，字段名返回时转换为小写。
	 * 
	 * @param tableName 表名称
	 * @return Map 键值：KEY：column(fieldname) Value:
	 *         其字段属性描述(“数据类型,大小,是否可空,字段中文名”)
	 */
	public static Map getTableColumnMsg(String tableName)
	{
		// Field names come back lower-cased unless the two-argument overload is used with false.
		return getTableColumnMsg(tableName, true);
	}
	
	/**
	 * 获取指定表的字段元数据；数据库标识符为默认的数据库；<br/>
	 * 
	 * @param tableName 表名称
	 * @param isToLowerCase 字段名是否转换为小写
	 * @return Map 键值：KEY：column(fieldname) Value:
	 *         其字段属性描述(“数据类型,大小,是否可空,字段中文名”)
	 */
	public static Map getTableColumnMsg(String tableName,boolean isToLowerCase)
	{
		return getTableColumnMsg(tableName,isToLowerCase, getDefDbIdentifier());
	}
	
	/**
	 * 获取指定表的字段元数据；<br/>
	 * 
	 * @param tableName 表名称
	 * @param isToLowerCase 字段名是否转换为小写
	 * @param dbIdentifier 数据库标识符
	 * @return Map 键值：KEY：column(fieldname) Value:
	 *         其字段属性描述(“数据类型,大小,是否可空,字段中文名”)
	 */
	public static Map getTableColumnMsg(String tableName,boolean isToLowerCase, String dbIdentifier)
	{
		// With isToLowerCase false, keys keep whatever case the database metadata reports, so
		// lookups must match it exactly.
		return exeQuery.getColumnMsg(dbIdentifier, tableName,isToLowerCase);
	}	
	
	/**
	 * 获取数据源下所有表名
	 * @return
	 */
	public static List getTableNames(){
		return getTableNames(getDefDbIdentifier());
	}
	
	/**
	 * 获取数据源下所有表名
	 * @return
	 */
	public static List getTableNames(String dbIdentifier)
	{
		return exeQuery.getTableNames(dbIdentifier);
	}

	/**
	 * Resolves the identifier used by every default overload above. The tenant code is used only
	 * when the tenant settings "multi" and "independent" are both exactly the string "true"; in
	 * that mode the tenant code itself serves as the database identifier, so it must match a
	 * configured identifier.
	 */
	private static String getDefDbIdentifier(){
		String rtnDefaultTenantCode = null;
		ConfigurationInfo configInfo = ConfigurationInfoFactory.getConfigurationInfo();
		if("true".equals(configInfo.getTenantInfo("multi"))&&"true".equals(configInfo.getTenantInfo("independent"))){
			// A context without a tenant code is logged and falls through to the default
			// identifier instead of failing the call.
			if(ContextFactory.getContext().getTenantCode()!=null){
				rtnDefaultTenantCode = ContextFactory.getContext().getTenantCode();
			}else{
				logger.error("没有获得当前登录的应用系统标识=="+ContextFactory.getContext().getTenantCode()+" 返回默认数据源。");
				logger.error("!!!:"+ContextFactory.getContext().getSessionAttribute("appcode")
						  +"!!!:"+ContextFactory.getContext().getUserName());
			}
		}
		// Also reached whenever tenancy is off. The default lookup can itself return null, and
		// that null is then handed to the operators as the identifier.
		if(rtnDefaultTenantCode==null){
			rtnDefaultTenantCode = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		}
		return rtnDefaultTenantCode;
	}
	
	
	/**
	 * The three overloads differ only by parameter type; being package-private, only classes in
	 * this package can replace the operators.
	 */
	static void setDBOperator(ExeQuery exeQuery){
		
		Access.exeQuery = exeQuery;
	}
	
	static void setDBOperator(ExeUpdate exeUpdate){
		
		Access.exeUpdate = exeUpdate;
	}

	static void setDBOperator(Object2Database object2Database){
		
		Access.object2Database = object2Database;
	}
	
}
