/*
 * Represents a dictionary entry as a tree node, adding name, value, type, active flag and order
 * number to the base node's id, parent and children. The active flag and order number are kept as
 * strings; nothing here parses them.
 */
package com.evtetec.module;

import com.evtetec.util.tree.Node;

/**
 * 数据字典(表 TS_HORIZON_Dictionary)，作为树节点加载到内存树中
 */
public class Dict extends Node {
    private static final long serialVersionUID = 1L;

    private String dictName;
    private String dictValue;
    private String dictType;
    private String active;
    private String orderNo;

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * The tree shows an entry by its dictionary name, not its value, so a null dictName gives a
     * null node name.
     */
    public String getNodeName() {
        return dictName;
    }
}
