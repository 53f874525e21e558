/*
 * Handles mapping requests. addMapping builds a Mapping from the request, pairs sub-table names
 * with their join columns by position, and stores it through MappingUtil. delMapping deletes
 * mappings by pipe-separated ids. Each method sets a message on the context and returns "success"
 * or "error".
 */
package com.evtetec.archive.action;

import com.evtetec.archive.Mapping;
import com.evtetec.archive.MappingUtil;
import com.evtetec.archive.StaticFuc;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 映射关系Action
 *
 */
public class MappingAction {
    private final Context context = ContextFactory.getContext();

    /**
     * 添加设计归档关系
     *
     * @return
     */
    public String addMapping() {
        Mapping map = (Mapping) context.getDataObject(Mapping.class);
        /* 以下是子表的映射 */
        String[] appSubTable = context.getParameterValues("appSubTable");// 映射表名，存在为空的情况
        String[] subTableColumn = context.getParameterValues("subTableColumn");// 子表关联字段数组
        List subTableList = new ArrayList();// 子表队列

        // Sub-tables are taken only when both arrays exist and have equal length; otherwise the
        // mapping is saved with none.
        if (StaticFuc.checkIfEqual(appSubTable, subTableColumn)) {
            for (int i = 0; i < appSubTable.length; i++) {
                // An entry with a blank table name is skipped together with its column. For
                // example, names [T_A,"",T_B] with columns [C1,C2,C3] give [T_A,C1] and [T_B,C3].
                if (StaticFuc.checkIfExsit(appSubTable[i])) {
                    List tempList = new ArrayList();
                    tempList.add(appSubTable[i]);
                    tempList.add(subTableColumn[i]);
                    subTableList.add(tempList);
                }
            }
        }
        map.setSubTableList(subTableList);
        /* 插入映射表 */
        boolean isOk = MappingUtil.newMapping(map);
        if (isOk) {
            context.setMessage("成功添加归档关系！");
            return "success";
        } else {
            context.setMessage("添加归档关系失败！");
            return "error";
        }
    }

    /**
     * 删除设计归档关系
     *
     * @return
     */
    public String delMapping() {
        String idsStr = context.getParameter("idsList");
        if (!StringUtil.hasValue(idsStr)) {
            context.setMessage("未获得参数值：归档关系记录数组");
            return "error";
        }
        String[] mapId = idsStr.split("\\|");
        // delMappingById returns true for an empty array, so an input that splits into no ids
        // reports success.
        boolean isOk = MappingUtil.delMappingById(mapId);
        if (isOk) {
            context.setMessage("删除归档关系成功！");
            return "success";
        } else {
            context.setMessage("删除归档关系失败！");
            return "error";
        }
    }
}
