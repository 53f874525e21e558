/*
 * Mutable bean behind ResultInfo; name, type and path are plain strings with no checks, each null
 * until set.
 */
package com.evtetec.config.action.impl;

import com.evtetec.config.action.ResultInfo;

public class ResultInfoImpl implements ResultInfo {
    private String name;
    private String type;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
