/*
 * Describes one table column's metadata as a serializable bean: its Java class name, database type
 * name, nullability code and size, each with plain accessors.
 */
package com.evtetec.module;

import java.io.Serializable;

/**
 * 数据表字段信息
 */
public class TableColumn implements Serializable {
    private static final long serialVersionUID = 1L;

    private String columnClassName;
    private String columnTypeName;
    /**
     * Nullability is an int code rather than a boolean, and this class does not map the code to a
     * meaning.
     */
    private int nullable;
    /**
     * The size is zero until it is set, with no range check here.
     */
    private int columnSize;

    public String getColumnClassName() {
        return columnClassName;
    }

    public void setColumnClassName(String columnClassName) {
        this.columnClassName = columnClassName;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public void setColumnTypeName(String columnTypeName) {
        this.columnTypeName = columnTypeName;
    }

    public int getNullable() {
        return nullable;
    }

    public void setNullable(int nullable) {
        this.nullable = nullable;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
    }

}
