/*
 * Represents a menu entry as a tree node, adding name, URL, identity, active flag and order number
 * to the base node's id, parent and children. All of these are plain strings that are not parsed
 * here.
 */
package com.evtetec.module;

import com.evtetec.util.tree.Node;

/**
 * 菜单(表 TS_HORIZON_Menu)，作为树节点加载到内存树中
 */
public class Menu extends Node {
    private static final long serialVersionUID = 1L;

    private String menuName;
    private String menuUrl;
    private String menuIdentity;
    private String active;
    private String orderNo;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getMenuIdentity() {
        return menuIdentity;
    }

    public void setMenuIdentity(String menuIdentity) {
        this.menuIdentity = menuIdentity;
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
     * The tree displays a menu by its name, so a null menuName gives a null node name.
     */
    public String getNodeName() {
        return menuName;
    }
}
