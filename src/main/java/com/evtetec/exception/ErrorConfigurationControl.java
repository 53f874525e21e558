package com.evtetec.exception;

/** 
* @ClassName: 错误编码配置控制
* @Description: 错误编码配置控制
*/
interface ErrorConfigurationControl {

	/**
	 * 服务框架 01001 查询失败异常 
	 */
	public static final String HORIZON_01001 = "查询失败或异常终止";
	
	/**
	 * 服务框架 01002 插入失败异常 
	 */
	public static final String HORIZON_01002 = "插入失败或异常终止";
	
	/**
	 * 服务框架 01003 删除失败异常
	 */
	public static final String HORIZON_01003 = "删除失败或异常终止";
	
	/**
	 * 服务框架 01004 更新失败异常 
	 */
	public static final String HORIZON_01004 = "修改失败或异常终止";
	
	/**
	 * 服务框架 01005 初始化数据库链接异常
	 */
	public static final String HORIZON_01005 = "数据库连接失败或异常终止";
	
	/**
	 * 服务框架 01006 获取JDBC驱动异常
	 */
	public static final String HORIZON_01006 = "无法获取JDBC驱动或异常终止";
	
	/**
	 * 服务框架 01007 JNDI与配置文件不匹配
	 */
	public static final String HORIZON_01007 = "JNDI与配置文件不匹配";
	
	/**
	 * 工作流管理 12001 新建流程实例失败
	 */
	public static final String HZOA_12001 = "新建流程实例失败或异常终止";
	
	/**
	 * 工作流管理 12002 初始化流程失败
	 */
	public static final String HZOA_12002 = "初始化流程失败或异常终止";
	
	/**
	 * 工作流管理 12003 获取字典列表数据失败
	 */
	public static final String HZOA_12003 = "获取字典列表失败或异常终止";
	
	/**
	 * 工作流管理 12004 获取权限菜单失败
	 */
	public static final String HZOA_12004 = "获取权限菜单失败或异常终止";
	
	/**
	 * 工作流管理 12005 流程上传附件失败
	 */
	public static final String HZOA_12005 = "附件上传失败或异常终止";
	
	/**
	 * 工作流管理 12006 稿纸打印失败
	 */
	public static final String HZOA_12006 = "稿纸打印失败或异常终止";
	
	/**
	 * 工作流管理 12007 保存流程数据失败
	 */
	public static final String HZOA_12007 = "流程数据保存失败或异常终止";
	
	/**
	 * 工作流管理 12008 流程节点获取路由失败
	 */
	public static final String HZOA_12008 = "流程节点获取路由失败或异常终止";
	
	/**
	 * 工作流管理 12009 路由节点获取办理人员失败
	 */
	public static final String HZOA_12009 = "该路由节点获取设置办理人员失败或异常终止";
	
	/**
	 * 工作流管理 12010 该流程正文内容无法获取
	 */
	public static final String HZOA_12010 = "该流程正文读取失败或异常终止";
	
	/**
	 * 工作流管理 12011 流程跟踪启动
	 */
	public static final String HZOA_12011 = "流程跟踪启动失败或异常终止";
	
	/**
	 * 工作流管理 12012 流程撤销
	 */
	public static final String HZOA_12012 = "撤销办理失败或出现异常终止";
	
	/**
	 * 工作流管理 12013 强制办结
	 */
	public static final String HZOA_12013 = "强制办结失败或异常终止";
	
	/**
	 * 工作流管理 12014 更改办理节点
	 */
	public static final String HZOA_12014 = "更改办理节点失败或异常终止";
	
	/**
	 * 工作流管理 12015 更改办理用户
	 */
	public static final String HZOA_12015 = "更改办理用户失败或异常终止";
	
	/**
	 * 工作流管理 12016 流程正文上传
	 */
	public static final String HZOA_12016 = "重新上传正文失败或异常终止";
	
	/**
	 * 工作流管理 12017 流程打开
	 */
	public static final String HZOA_12017 = "流程权限不正确，无法打开文件,请检查流程权限设置是否已经分配!";
	
	/**
	 * 工作流管理 12018 流程启动
	 */
	public static final String HZOA_12018 = "流程权限不正确，无法启动流程";
	
	/**
	 * 工作流管理 12019 流程分发
	 */
	public static final String HZOA_12019 = "分发失败异常终止";
	
	/**
	 * 工作流管理 12020 流程 归档
	 */
	public static final String HZOA_12020 = "归档保存失败异常";
	
	/**
	 * 工作流管理 12021 流程 申请办理 
	 */
	public static final String HZOA_12021 = "申请办理失败或异常终止";
	
	/**
	 * 工作流管理 12022 流程 拿回 
	 */
	public static final String HZOA_12022 = "拿回失败或异常终止";
	
	/**
	 * 工作流管理 12023 流程 输出意见显示html
	 */
	public static final String HZOA_12023 = "输出意见显示html失败或异常终止";
	
	/**
	 * 工作流管理 12024 流程 输出会签意见签名显示
	 */
	public static final String HZOA_12024 = "输出会签意见签名显示失败或异常终止";
	
	/**
	 * 工作流管理 12025 流程 用户签收意见 
	 */
	public static final String HZOA_12025 = "输出用户签收意见失败或异常终止";	
	
	/**
	 * 工作流管理 12026 流程 创建子流程实例 
	 */
	public static final String HZOA_12026 = "创建子流成实例失败或异常终止";
	
	/**
	 * 工作流管理 12027 去掉所有流程设置中不需要流程提醒的流程实例 
	 */
	public static final String HZOA_12027 = "去掉所有流程设置中不需要流程提醒的流程实例失败或异常";
	
	/**
	 *  工作流管理 12028 获取所有要催办的流程实例 
	 */
	public static final String HZOA_12028 = "获取所有要催办的流程实例失败或异常终止";
	
	/**
	 * 工作流管理 12029 所有要过期提醒的流程
	 */
	public static final String HZOA_12029 = "所有要过期提醒的流程失败或异常终止";
	
	/**
	 * 工作流管理 12030 获取当前流程在当前节点的状态
	 */
	public static final String HZOA_12030 = "获取当前流程在当前节点的状态失败或异常终止";
	
	
	
	/**
	 * 政务信息公开 01001 页面组合失败
	 */
	public static final String HZOA_01001 = "页面组合失败或异常终止";
	
	/**
	 * 政务信息公开 01002 信息保存失败
	 */
	public static final String HZOA_01002 = "信息报保存失败或异常终止";
	
	/**
	 * 政务信息公开 01003 HTML编译器加载失败
	 */
	public static final String HZOA_01003 = "HTML编译器加载失败或异常终止";
	
	/**
	 * 政务信息公开 01004 信息发布失败
	 */
	public static final String HZOA_01004 = "信息发布失败或异常终止";
	
	/**
	 * 政务信息公开 01005 信息保存失败
	 */
	public static final String HZOA_01005 = "信息保存失败或异常终止";
	
	/**
	 * 政务信息公开 01006 人员树加载失败
	 */
	public static final String HZOA_01006 = "人员树加载失败或异常终止";
	
	/**
	 * 政务信息公开 01007 删除失败
	 */
	public static final String HZOA_01007 = "删除失败或异常终止";
	
	/**
	 * 政务信息公开 01008 信息检索失败
	 */
	public static final String HZOA_01008 = "信息检索失败或异常终止";
	
	/**
	 * 政务信息公开 01009 发送代办失败
	 */
	public static final String HZOA_01009 = "发送代办失败或异常";
	
	/**
	 * 加密 01010 加密失败
	 */
	public static final String HZOA_01010 = "加密失败或异常终止";	
	
	/**
	 * 解密 01011 解密失败
	 */
	public static final String HZOA_01011 = "解密失败或异常终止";	
	
	/**
	 * 系统在线用户列表 01012 读取在线用户列表失败
	 */
	public static final String HZOA_01012 = "读取在线用户列表失败或异常终止";
	
	/**
	 * 短信 01013 短信发送失败
	 */
	public static final String HZOA_01013 = "短信发送失败或异常终止";
	
	/**
	 * 用户状态 01014 获取用户状态失败
	 */
	public static final String HZOA_01014 = "获取用户状态失败或异常终止";
	
	/**
	 * 导出Excel 01015 导出数据到Excel失败
	 */
	public static final String HZOA_01015 = "导出数据到Excel失败或异常终止";
	
	/**
	 * 提醒窗口 01016 提醒窗口出错
	 */
	public static final String HZOA_01016 = "提醒窗口出错或异常终止";
	
}
