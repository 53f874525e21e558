-- Horizon schema for MariaDB / MySQL (database-type MYSQL).
-- Loaded into both databases, horizon (the default connection) and horizon_archive (the Archive connection).
-- The server must run with lower_case_table_names=1: the code mixes the case of table names.

-- Attachments
CREATE TABLE IF NOT EXISTS TA_HORIZON_INFO (
  id varchar(64) NOT NULL PRIMARY KEY,
  file_name varchar(255), save_name varchar(255), extention varchar(32), file_size varchar(20),
  order_no varchar(10), object_id varchar(64), active varchar(2), save_type varchar(2),
  save_time varchar(32), save_path varchar(512), view_file_name varchar(255), comments varchar(512),
  user_id varchar(64), table_name varchar(64), column_name varchar(64), file_content_id varchar(64),
  field_name varchar(64), status varchar(10),
  KEY idx_info_object_id (object_id), KEY idx_info_field_name (field_name)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TA_HORIZON_BLOB (
  ID varchar(64) NOT NULL PRIMARY KEY, OBJECT_ID varchar(64), BLOB_CONTENT longblob
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TA_HORIZON_CLOB (
  ID varchar(64) NOT NULL PRIMARY KEY, OBJECT_ID varchar(64), CLOB_CONTENT longtext
) DEFAULT CHARSET=utf8mb4;

-- Resources checked by UserOperResourcePriviFilter
CREATE TABLE IF NOT EXISTS TP_HORIZON_resource (
  ID varchar(64) NOT NULL PRIMARY KEY, RES_NAME varchar(255), RES_TYPE varchar(32), RES_CODE varchar(64),
  RES_URL varchar(512), ORDER_NO varchar(10), COMMENTS varchar(512)
) DEFAULT CHARSET=utf8mb4;

-- Archive mappings and log
CREATE TABLE IF NOT EXISTS TV_HORIZON_Workflow (
  id varchar(64) NOT NULL PRIMARY KEY, archivename varchar(255), sourcetable varchar(64), desttable varchar(64),
  apptabletype varchar(2), intervalnum varchar(10), columnname varchar(64), archivetype varchar(2),
  attachment varchar(2), opinion varchar(2), flowrecord varchar(2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TV_HORIZON_Relation (
  id varchar(64) NOT NULL PRIMARY KEY, ttmapid varchar(64), maptype varchar(2), sourcevalue varchar(64),
  destfield varchar(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TV_HORIZON_LOG (
  id varchar(64) NOT NULL PRIMARY KEY, archivename varchar(255), archivetime varchar(32),
  archiveconditions varchar(64), archiveamount varchar(64), archivetype varchar(2)
) DEFAULT CHARSET=utf8mb4;

-- Tenants and memory trees
CREATE TABLE IF NOT EXISTS TS_HORIZON_TENANT (
  TENANT_CODE varchar(64) NOT NULL PRIMARY KEY, TENANT_NAME varchar(255), TENANT_SERVER varchar(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TS_HORIZON_SERVER (
  SERVER_CODE varchar(64) NOT NULL PRIMARY KEY, SERVER_NAME varchar(255), ISCURRENT varchar(2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TS_HORIZON_Menu (
  id varchar(64) NOT NULL PRIMARY KEY, parent_id varchar(64), menu_name varchar(255), menu_url varchar(512),
  menu_identity varchar(64), active int, order_no int
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TO_HORIZON_dept (
  id varchar(64) NOT NULL PRIMARY KEY, parent_id varchar(64), dept_name varchar(255), dept_code varchar(64),
  order_no int
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TS_HORIZON_Dictionary (
  id varchar(64) NOT NULL PRIMARY KEY, parent_id varchar(64), dict_name varchar(255), dict_value varchar(255),
  dict_type varchar(64), active int, order_no int
) DEFAULT CHARSET=utf8mb4;

-- Tenant and tree seed rows: the tenant code is the default connection's identifier, each tree has its root root_node_id
INSERT IGNORE INTO TS_HORIZON_TENANT (TENANT_CODE, TENANT_NAME, TENANT_SERVER) VALUES ('horizon', '默认租户', NULL);
INSERT IGNORE INTO TS_HORIZON_Menu (id, parent_id, menu_name, menu_url, menu_identity, active, order_no) VALUES
  ('root_node_id', NULL, '系统菜单', NULL, 'root_sys_menu', 1, 0),
  ('hz_menu_sys', 'root_node_id', '系统管理', NULL, 'root_sys_menu', 1, 1),
  ('hz_menu_sys_user', 'hz_menu_sys', '用户管理', '/sys/user.action', 'root_sys_menu', 1, 1),
  ('hz_menu_sys_dept', 'hz_menu_sys', '部门管理', '/sys/dept.action', 'root_sys_menu', 1, 2),
  ('hz_menu_archive', 'root_node_id', '归档管理', '/archive/list.action', 'root_sys_menu', 1, 2);
INSERT IGNORE INTO TO_HORIZON_dept (id, parent_id, dept_name, dept_code, order_no) VALUES
  ('root_node_id', NULL, '总部', 'HQ', 0),
  ('hz_dept_office', 'root_node_id', '办公室', 'OFFICE', 1),
  ('hz_dept_tech', 'root_node_id', '技术部', 'TECH', 2),
  ('hz_dept_tech_dev', 'hz_dept_tech', '开发组', 'TECH_DEV', 1);
INSERT IGNORE INTO TS_HORIZON_Dictionary (id, parent_id, dict_name, dict_value, dict_type, active, order_no) VALUES
  ('root_node_id', NULL, '数据字典', NULL, 'system', 1, 0),
  ('hz_dict_sex', 'root_node_id', '性别', 'sex', 'system', 1, 1),
  ('hz_dict_sex_m', 'hz_dict_sex', '男', '1', 'system', 1, 1),
  ('hz_dict_sex_f', 'hz_dict_sex', '女', '2', 'system', 1, 2);

-- Sign-in, roles and privileges (stand-ins for the platform's user, role and privilege store)
CREATE TABLE IF NOT EXISTS TO_HORIZON_USER (
  id varchar(64) NOT NULL PRIMARY KEY, name varchar(255), login_name varchar(64) NOT NULL UNIQUE,
  password varchar(255), dept_id varchar(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TP_HORIZON_role (
  ID varchar(64) NOT NULL PRIMARY KEY, ROLE_CODE varchar(64) NOT NULL UNIQUE, ROLE_NAME varchar(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TP_HORIZON_user_role (
  USER_ID varchar(64) NOT NULL, ROLE_ID varchar(64) NOT NULL, PRIMARY KEY (USER_ID, ROLE_ID)
) DEFAULT CHARSET=utf8mb4;

-- A user's privilege on a resource (TP_HORIZON_resource.ID), as OracleDiaect's demo query reads it
CREATE TABLE IF NOT EXISTS TP_HORIZON_User (
  ID varchar(64) NOT NULL PRIMARY KEY, USER_ID varchar(64) NOT NULL, RES_ID varchar(64) NOT NULL, RES_TYPE int,
  KEY idx_user_res (USER_ID, RES_ID)
) DEFAULT CHARSET=utf8mb4;

-- password: salted PBKDF2WithHmacSHA256 (100000 iterations), base64 salt$hash; the seed users' passwords are their login names
REPLACE INTO TO_HORIZON_USER (id, name, login_name, password, dept_id) VALUES
  ('user_admin', '管理员', 'admin', '0qoz0zTVN6bXmorNqEYpjw==$IRcJ7/cT/6Gn9r1phNKlwVhUZk79/49TmLCXVrE4ncs=', 'hz_dept_office'),
  ('user_user1', '用户一', 'user1', 'fe56ZEuuFrOhGhb4gkx/+g==$2py2ZXHPvMuKUKC7tPpMfHTnqKpkAXBrVmdSXABfXsk=', 'hz_dept_office'),
  ('user_manager', '系统管理员', 'manager', 'l9aYDYgUp9C4KRz8kwOM2A==$+oMO/e7odN+Fj9TNCMkuLRRaoiEmH5QDxGoNU2x44A0=', 'hz_dept_office');
INSERT IGNORE INTO TP_HORIZON_role (ID, ROLE_CODE, ROLE_NAME) VALUES
  ('role_sysadmin', 'SYSTEM_ADMINISTRATOR', '系统管理员');
INSERT IGNORE INTO TP_HORIZON_user_role (USER_ID, ROLE_ID) VALUES ('user_manager', 'role_sysadmin');
INSERT IGNORE INTO TP_HORIZON_resource (ID, RES_NAME, RES_TYPE, RES_CODE, RES_URL, ORDER_NO) VALUES
  ('res_demo_granted', '演示资源(已授权)', '0', 'demo_granted', '/admin/granted.action', '1'),
  ('res_demo_denied', '演示资源(未授权)', '0', 'demo_denied', '/admin/denied.action', '2');
INSERT IGNORE INTO TP_HORIZON_User (ID, USER_ID, RES_ID, RES_TYPE) VALUES
  ('priv_user1_granted', 'user_user1', 'res_demo_granted', 0);
