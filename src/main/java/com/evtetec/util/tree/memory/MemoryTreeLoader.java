/*
 * Loads the dictionary, menu and department trees from the database, one tree per tenant, and
 * publishes them. For each kind, loadMemoryTree reads the tenant codes from the default database
 * and runs that kind's SQL against each tenant. It builds a Tree per tenant into a map keyed by
 * tenant code, and stores the map as a ServletContext attribute when a context is given. The
 * public loaders also pass the map to the MemoryTree singleton. loadAllMemoryTree runs the dict,
 * menu and dept loaders in that order and throws HorizonException naming each one that returned
 * null.
 */
package com.evtetec.util.tree.memory;

import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.DBOperatorProxy;
import com.evtetec.db.xconstant.AppConstant;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.Dept;
import com.evtetec.module.Dict;
import com.evtetec.module.Menu;
import com.evtetec.tenant.HzTenantInfo;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 将内存树加载到指定的 {@link ServletContext} 中属性。Web
 * 应用程序可能使用 <code>{@link ServletContext}</code> 作为一个对象存储与
 * Web 应用程序初始化过程中的树对象。
 */
public class MemoryTreeLoader implements Serializable {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(MemoryTreeLoader.class);

	/**
	 * Only static methods are offered, and no instance is made here.
	 */
	private MemoryTreeLoader() {
		super();
	}

	/**
	 * 将字典、菜单、部门树加载到指定的{@link ServletContext}中属性<br>
	 * 通常在Web应用程序初始化的时候调用此方法，加载树
	 *@param request HttpServletRequest
	 *@return boolean 是否加载成功
	 */
	public static boolean loadAllMemoryTree(HttpServletRequest request) {
		if (request == null) {
			logger.error("The HttpServletRequest object is null.");
			return false;
		}
		// getSession() creates a session if the request has none; here it is used only to reach
		// the shared context.
		ServletContext ctx = request.getSession().getServletContext();
		return loadAllMemoryTree(ctx);
	}

	/**
	 * 将字典、菜单、部门树加载到指定的{@link ServletContext}中属性<br>
	 * 通常在Web应用程序初始化的时候调用此方法，加载树
	 * @param ctx ServletContext
	 * @return boolean 是否加载成功
	 */
	public static boolean loadAllMemoryTree(ServletContext ctx) throws HorizonException {
		if (ctx == null) {
			logger.error("The ServletContext object is null.");
			return false;
		}
		// All three loaders run even if an earlier one fails, so the exception can list every
		// failure at once.
		Map dictTree = loadDictMemoryTree(ctx);
		Map menuTree = loadMenuMemoryTree(ctx);
		Map deptTree = loadDeptMemoryTree(ctx);

		StringBuffer sb = new StringBuffer();
		if (dictTree == null) {
			sb.append("加载字典树失败；");
		}
		if (menuTree == null) {
			sb.append("加载菜单树失败；");
		}
		if (deptTree == null) {
			sb.append("加载部门树失败；");
		}
		if (sb.length() > 0) {
			sb.append("请检查原因。");
			throw new HorizonException(sb.toString());
		}
		return true;
	}

	/**
	 * 将菜单加载到指定的 {@link ServletContext}中属性，
	 * <br>该属性名称为 HZ_APP_TREE_MENU。
	 *<br>
	 * 通常在Web应用程序初始化的时候调用此方法，加载菜单树，
	 *以供应用程序相关逻辑使用。
	 *@param request HttpServletRequest
	 *@return Map 按租户编码存放的菜单树
	 */
	public static Map loadMenuMemoryTree(HttpServletRequest request) {
		if (request == null) {
			logger.error("The HttpServletRequest object is null.");
			return null;
		}

		ServletContext ctx = request.getSession().getServletContext();
		return loadMenuMemoryTree(ctx);
	}

	public static Map loadMenuMemoryTree(ServletContext ctx) {
		if (ctx == null) {
			logger.error("The ServletContext object is null.");
			return null;
		}

		// Only active rows with menu_identity 'root_sys_menu' are selected, in order_no order,
		// which is the order the nodes reach TreeFactory.
		String sql = "select * from TS_HORIZON_Menu "
		+"where menu_identity='root_sys_menu' and active=1 order by order_no";
		Map treeMap = loadMemoryTree(ctx, AppConstant.HZ_APP_TREE_MENU, sql, Menu.class);
		if (logger.isDebugEnabled()) {

		}
		// The singleton gets the map even when it is empty, that is, when no tenant had menu rows.
		MemoryTree.getInstance().setMenuMapTree(treeMap);
		return treeMap;
	}

	/**
	 * 将部门加载到指定的 {@link ServletContext}中属性，
	 * <br>该属性名称为 HZ_APP_TREE_DEPT
	 *<br>
	 * 通常在Web应用程序初始化的时候调用此方法，加载部门树，
	 *以供应用程序相关逻辑使用。
	 *@param request HttpServletRequest
	 *@return Map 按租户编码存放的部门树
	 */
	public static Map loadDeptMemoryTree(HttpServletRequest request) {
		// Unlike the dict and menu loaders, a null request is only a warning. Loading goes on with
		// a null context, so the tree reaches MemoryTree but no context attribute.
		ServletContext ctx = null;
		if (request == null) {
			logger.warn("The HttpServletRequest object is null.");
		} else {
		ctx = request.getSession().getServletContext();
		}
		return loadDeptMemoryTree(ctx);
	}

	public static Map loadDeptMemoryTree(ServletContext ctx) {
		if (ctx == null) {
			logger.warn("The ServletContext object is null.");
		}

		// There is no filter, so every dept row of each tenant goes into its tree.
		String sql = "select * from TO_HORIZON_dept order by order_no";
		Map treeMap = loadMemoryTree(ctx, AppConstant.HZ_APP_TREE_DEPT, sql, Dept.class);
		MemoryTree.getInstance().setDeptMapTree(treeMap);
		return treeMap;
	}

	/**
	 * 将字典加载到指定的 {@link ServletContext}中属性，
	 * <br>该属性名称为 HZ_APP_TREE_DICT
	 *<br>
	 * 通常在Web应用程序初始化的时候调用此方法，加载字典树，
	 *以供应用程序相关逻辑使用。
	 *@param request HttpServletRequest
	 *@return Map 按租户编码存放的字典树
	 */
	public static Map loadDictMemoryTree(HttpServletRequest request) {
		if (request == null) {
			logger.error("The HttpServletRequest object is null.");
			return null;
		}
		ServletContext ctx = request.getSession().getServletContext();
		return loadDictMemoryTree(ctx);
	}

	public static Map loadDictMemoryTree(ServletContext ctx) {
		if (ctx == null) {
			logger.error("The ServletContext object is null.");
			return null;
		}

		String sql = "select * from TS_HORIZON_Dictionary "
		+"where dict_type='system' and  active=1 order by order_no";
		Map treeMap = loadMemoryTree(ctx, AppConstant.HZ_APP_TREE_DICT, sql, Dict.class);

		if (treeMap == null) {
			logger.error("Failed to load Dict memory tree.");
			return null;
		}
		MemoryTree.getInstance().setDictMapTree(treeMap);
		return treeMap;
	}

	private static Map loadMemoryTree(ServletContext ctx, String key, String sql, Class objectClass) {

	     // Tenant codes come from the default database. If it is the master tenant, only tenants
	     // on the server flagged as current are read; otherwise every tenant row is read.
	     String dbIdentifier=DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		Map treeMap = new HashMap();

		String getAllTenSql= null;
		if(HzTenantInfo.newInstance().isMastTenant(dbIdentifier)){
			getAllTenSql=  "select t.TENANT_CODE from TS_HORIZON_TENANT t,TS_HORIZON_SERVER s " +
			"where t.TENANT_SERVER = s.SERVER_CODE and s.ISCURRENT = '1'" ;
		}else{
			getAllTenSql=  "select t.TENANT_CODE from TS_HORIZON_TENANT t";
		}

		// Each row is a List whose first column is the tenant code. That code then serves as the
		// database identifier for the tenant's own query.
		List allTendbIden = DBOperatorProxy.getInstance().getBaseQueryOperator().getMultiList(dbIdentifier,getAllTenSql,null);
		if (allTendbIden != null && !allTendbIden.isEmpty()) {
			int size = allTendbIden.size();
			for(int i=0;i<size;i++){
				List allNodes = null;
				String tenCode=(String)((List)allTendbIden.get(i)).get(0);
				allNodes = DBOperatorProxy.getInstance().getBaseQueryOperator().
				getMultiObject(tenCode,sql, null,objectClass);

				if (allNodes == null || allNodes.isEmpty()) {
					// The error shows the simple class name, for example "Dept" for Dept.class. A
					// tenant with no rows is left out of the map, so a lookup for it returns null.
					logger.error("Not exist any node. type: " + objectClass.getName().
							substring(objectClass.getName().lastIndexOf('.') + 1));
				} else{
					Tree tree = TreeFactory.buildTree(allNodes);
					// A repeated tenant code overwrites the earlier tree.
					treeMap.put(tenCode, tree);
				 }
		   	}
		}

		// With a null context the map is still built and returned, just not stored as an
		// attribute.
		if (ctx != null) {
			ctx.setAttribute(key, treeMap);
		}
		return treeMap;
	}
}
