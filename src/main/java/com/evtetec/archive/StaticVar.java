/*
 * Shared names used across archiving: the flag column and its state values, the archive connection
 * identifier, and the names of the log, mapping, workflow, opinion and attachment tables. All are
 * mutable public statics, but MappingUtil copies ttMappingTable and ccMappingTable into its SQL
 * when that class loads.
 */
package com.evtetec.archive;

/**
 * 常用参数
 */
public class StaticVar {
    /* 是否归档的字段 */
    public static String archiveColumnName = "RECYCLE";
    /**
     * StaticFuc passes this to Access and DBConfigInfoHelper to reach the archive database, so it
     * must match a configured identifier.
     */
    public static String archiveIdentifier = "Archive";// 归档数据库链接标识，在数据库配置文件中定义。
    /* 归档状态：1.未归档；2.待归档 */
    public static String archiveColumnDefaultValue = "1";// 归档默认状态为1，采用默认值
    public static String archiveFlag = "2";// 状态为2-待归档状态

    /* 归档日志表 */
    public static String archiveLogTable = "TV_HORIZON_LOG";
    /* 归档配置表，记录表之间归档需要的映射关系 */
    public static String archiveConfigTable = "TV_HORIZON_Config";
    public static String ttMappingTable = "TV_HORIZON_Workflow";// 主表关系映射
    public static String ccMappingTable = "TV_HORIZON_Relation";// 子表关系映射

    /* 归档流程相关表 */
    public static String flowXMLLogTable = "TW_HORIZON_Instance_Log";// 流程数据日志表
    public static String flowWorkAppTable = "TWR_HORIZON_Instance";// 流程运行表
    public static String flowDataTable = "TW_HORIZON_Instance_XML";// 流程数据表
    public static String flowWorkTable = "TW_HORIZON_Instance";// 流程实例表
    public static String flowTaskTable = "TW_HORIZON_Task";// 流程实例任务
    public static String flowTaskLogTable = "TW_HORIZON_Task_LOG";// 流程实例日志
    public static String flowWorkHistoryTable = "TW_HORIZON_Instance_Version";// 工作流程历史版本

    /* 意见表 */
    public static String opinionTable = "TZ_OA_Opinion_Extend";
    /* 归档附件表及文件内容 */
    public static String attachmentTable = "TA_HORIZON_Info";
    public static String attachmentTableClob = "TA_HORIZON_CLOB";
    public static String attachmentTableBlob = "TA_HORIZON_BLOB";
}
