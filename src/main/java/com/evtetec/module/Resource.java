package com.evtetec.module;

/**
 * 资源(URL), 对应 TP_HORIZON_resource 表的一行
 */
public class Resource extends Entity {
    private static final long serialVersionUID = 1L;
}
