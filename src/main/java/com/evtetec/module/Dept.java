/*
 * Represents a department as a tree node. The base class supplies the id, parent link and
 * children; this subclass adds name, code and order number, and reports the department name as the
 * node's display name.
 */
package com.evtetec.module;

import com.evtetec.util.tree.Node;

/**
 * 部门(表 TO_HORIZON_dept)，作为树节点加载到内存树中
 */
public class Dept extends Node {
    private static final long serialVersionUID = 1L;

    private String deptName;
    private String deptCode;
    private String orderNo;

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getNodeName() {
        return deptName;
    }
}
