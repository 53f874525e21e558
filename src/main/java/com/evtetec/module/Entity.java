/*
 * Serializable base for entities keyed by a string id.
 */
package com.evtetec.module;

import java.io.Serializable;

/**
 * 数据实体的基类, 以 id 为主键
 */
public class Entity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 是否为新对象(id 为空)
     */
    public boolean isNew() {
        // Whitespace-only ids count as empty, so an id of "  " still marks the object as new.
        return id == null || id.trim().length() == 0;
    }
}
