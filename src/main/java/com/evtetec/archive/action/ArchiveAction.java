/*
 * Handles an archive request. It reads the pipe-separated record ids and the table name from the
 * request context and checks both. It then calls ArchiveUtil.archive and maps its outcome to a
 * message and a "success" or "error" result.
 */
package com.evtetec.archive.action;

import com.evtetec.archive.ArchiveUtil;
import com.evtetec.archive.TableUtil;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.util.StringUtil;

import java.util.List;

/**
 * 归档模块节点控制层
 *
 */
public class ArchiveAction {
    private final Context context = ContextFactory.getContext();

    /**
     * 归档入口控制方法
     *
     * @return
     */
    public String archiveTable() {
        String idsStr = context.getParameter("idsList");
        String tableName = context.getParameter("tablename");
        // split takes a regex, so the pipe is escaped; "a|b" gives [a,b], while "|" gives an empty
        // array and is rejected below.
        String[] ids = StringUtil.hasValue(idsStr) ? idsStr.split("\\|") : null;
        if (ids == null || ids.length == 0) {
            context.setMessage("未获得参数值：申请草稿记录数组");
            return "error";
        }
        if (!isExistingTable(tableName)) {
            context.setMessage("业务表不存在：" + tableName);
            return "error";
        }
        boolean isOk = ArchiveUtil.archive(tableName, ids);
        if (isOk) {
            context.setMessage("归档成功！");
            return "success";
        } else {
            context.setMessage("归档失败！");
            return "error";
        }
    }

    /**
     * 判断表名是否为数据库中已有的表
     *
     * @param tableName
     * @return boolean
     */
    private static boolean isExistingTable(String tableName) {
        if (tableName == null) {
            return false;
        }
        // Uses TableUtil's cached table list, compared case-insensitively, so "t_a" matches "T_A".
        List tables = TableUtil.getAllTableName();
        for (int i = 0; i < tables.size(); i++) {
            if (tableName.equalsIgnoreCase(String.valueOf(tables.get(i)))) {
                return true;
            }
        }
        return false;
    }
}
