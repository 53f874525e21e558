package com.evtetec.db.xconstant;

/**
 * AppConstant: All the constants in this class is only belong to main sub-system. Constants for other sub-system had better be defined in
 * an independent interface class.
 */
public interface AppConstant {

	///////////////////////////////////////////////////////////Www//////////////////////////////////////////////////////////////////
	/**
	 * session key of the menu tree.
	 */
	public final static String HZ_APP_TREE_MENU = "HZ_APP_TREE_MENU";

	/**
	 * session key of the department tree.
	 */
	public final static String HZ_APP_TREE_DEPT = "HZ_APP_TREE_DEPT";
	/**
	 * Session key strings equal their constant names. Changing a string separates code that writes
	 * the old key from code that reads the new one.
	 */
	public final static String HZ_APP_TREE_DICT = "HZ_APP_TREE_DICT";//数据字典

	/**
	 * user Id save in session.
	 */
	public final static String HZ_SESSION_USER_ID = "HZ_SESSION_USER_ID";
	/**
	 * user Name save in session.
	 */
	public final static String HZ_SESSION_USER_NAME = "HZ_SESSION_USER_NAME";
	/**
	 * user loginname save in session.
	 */
	public final static String HZ_SESSION_LOGIN_NAME = "HZ_SESSION_LOGIN_NAME";
	/**
	 * department Id save in session.
	 */
	public final static String HZ_SESSION_DEPT_ID = "HZ_SESSION_DEPT_ID";

	/**
	 * Department name save in session
	 */
	public final static String HZ_SESSION_DEPT_NAME = "HZ_SESSION_DEPT_NAME";

	public final static String HZ_SESSION_USER_DEPT_STATUS = "HZ_SESSION_USER_DEPT_STATUS";
	/**
	 * These two are values, not session keys, and their strings do not repeat the constant name.
	 */
	public final static String HZ_SESSION_WORK_STATUS_DEPT = "DEPT";
	public final static String HZ_SESSION_WORK_STATUS_WORKGROUP = "WORKGROUP";

	/**
	 * user style save in session.
	 */
	public final static String HZ_SESSION_USER_STYLE = "HZ_SESSION_USER_STYLE";
	/**
	 * user verify type in session.
	 */
	public final static String HZ_SESSION_VERIFY_TYPE = "HZ_SESSION_VERIFY_TYPE";
	/**
	 * user current position when switch the position.
	 */
	public final static String HZ_SESSION_CURRENT_POSITION_ID = "HZ_SESSION_CURRENT_POSITION_ID";
	/**
	 * user authority results save in session.
	 */
	public final static String HZ_SESSION_USER_AUTH_RESULT = "HZ_SESSION_USER_AUTH_RESULT";
	/**
	 * expression save in session;
	 */
	public final static String HZ_SESSION_EXPRESSION = "HZ_SESSION_EXPRESSION";

	/**
	 * verify type, common user.
	 */
	public final static String HZ_VERIFY_TYPE_COMMON               = "0";
	/**
	 * verify type, certificate user.
	 */
	public final static String HZ_VERIFY_TYPE_CERTIFICATE           = "1";
	/**
	 * verify type, SSO user.
	 */
	public final static String HZ_VERIFY_TYPE_SSO                  = "2";

	/**
	 * administrator login user-mane.
	 */
	public final static String ADMINISTRATOR = "admin";

	/** 系统管理员 */
	public final static String ROLE_CODE_SYSTEM_ADMINISTRATOR = "SYSTEM_ADMINISTRATOR";
	/** 区域管理员 */
	public final static String ROLE_CODE_ORGANIZATION_ADMINISTRATOR = "ORGANIZATION_ADMINISTRATOR";
	/** 工作组管理员 */
	public final static String ROLE_CODE_WORKGROP_ADMIN = "WORKGROUP_ADMINISTRATOR";
	/** 站点管理员 */
	public final static String ROLE_CODE_SITE_ADMINISTRATOR = "SITE_ADMINISTRATOR";

	/**
	 * Log operation Type is INSERT.
	 */
	public final static String LOG_OPERTYPE_INSERT = "1";
	/**
	 * Log operation Type is UPDATE.
	 */
	public final static String LOG_OPERTYPE_UPDATE = "2";
	/**
	 * Log operation Type is DELETE.
	 */
	public final static String LOG_OPERTYPE_DELETE = "3";
	/**
	 * Log operation Type is SELECT.
	 */
	public final static String LOG_OPERTYPE_SELECT = "4";
	/** 同步 **/
	public final static int LOG_OPERTYPE_SYN = 5;

	/**
	 * Log save Type is DELETE
	 */
	public final static String LOG_SAVETYPE_AUTODELETE = "1";

	/**
	 * Log save Type is Backup
	 */
	public final static String LOG_SAVETYPE_AUTOBACKUP = "2";

	/**
	 * Log save Type is Hand
	 */
	public final static String LOG_SAVETYPE_HAND = "3";

	/**
	 * Log operation delete.
	 */
	public final static String LOG_DELETE = "1";
	/**
	 * Log operation backup.
	 */
	public final static String LOG_BACKUP = "2";
	/**
	 * Log operation deletebackup.
	 */
	public final static String LOG_DELETEBACKUP = "3";
	/**
	 * Log operation query.
	 */
	public final static String LOG_QUERY = "4";
	/**
	 * Log operation autorun.
	 */
	public final static String LOG_AUTORUN = "6";

	/**
	 * configuration file of language tag.
	 */
	public final static String CONFIG_ACCEPT_LANGUAGE = "accept-language";
	/**
	 * configuration file of language split tag.
	 */
	public final static String CONFIG_LANGUAGE_SEPERATOR = "-";

	/**
	 * tip information of save in session.
	 */
	public final static String HZ_APP_TIP_INFO = "HZ_APP_TIP_INFO";

	/**
	 * Like the other HZ_APP keys, the string equals the constant name, so the spelling of either
	 * is shared with stored session data.
	 */
	public final static String HZ_APP_FAIL_REASON = "HZ_APP_FAIL_REASON";
	/**
	 * result of save in session.
	 */
	public final static String HZ_APP_RESULT = "HZ_APP_RESULT";
	/**
	 * Return success string.
	 */
	public final static String CONTEXT_SUCCESS = "success";
	/**
	 * Return error string.
	 */
	public final static String CONTEXT_ERROR = "error";

	/**
	 * Key string and constant name are spelled identically. Keep them matching when renaming.
	 */
	public final static String HZ_AUTH_DEPPT_ID = "HZ_AUTH_DEPPT_ID";
	
//	MENU菜单类型的标识
	public final static String SYS_RES_TYPE_MENU = "MENU";
//	角色类型标识
	public final static String SYS_RES_TYPE_ROLE = "ROLE";
//	数据组资源的标识
	public final static String SYS_RES_TYPE_GROUP = "RESGROUP";
	
	/**
	 * Resource type tags are compared by value, so MENU, ROLE, RESGROUP and RES must stay
	 * distinct.
	 */
	public final static String SYS_RES_TYPE_RESOURCE = "RES";
	
	///////////////////////////////////////////////////////////Www//////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////core//////////////////////////////////////////////////////////////////
	public final static int START_CONFIG_VALIDATE_SUCCESS = 0;
	/**
	 * Startup validation result codes: 0 means success, 99 a general error, and 1 to 4 the
	 * specific failures below. All codes must stay distinct.
	 */
	public final static int START_CONFIG_VALIDATE_ERROR = 99;
	/**
	 * Codes 1 and 2 concern the license file, 3 and 4 the database configuration: a missing file
	 * versus bad data.
	 */
	public final static int START_CONFIG_LICENSE_FILE_NOT_EXIST = 1;
	public final static int START_CONFIG_LICENSE_FILE_DATA_ERROR = 2;
	public final static int START_CONFIG_DB_FILE_NOT_EXIST = 3;
	public final static int START_CONFIG_DB_DATA_ERROR = 4;
}
