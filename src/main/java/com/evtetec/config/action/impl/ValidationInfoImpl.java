/*
 * Mutable bean behind ValidationInfo that holds one field's rule as plain values and makes no
 * checks between them.
 */
package com.evtetec.config.action.impl;

import com.evtetec.config.action.ValidationInfo;

public class ValidationInfoImpl implements ValidationInfo {
    private String fieldName;
    private String displayName;
    private String type;
    /**
     * The int limits are 0 until set, so a reader can't tell an unset limit from an explicit 0.
     */
    private int maxLength;
    private int minLength;
    private int maxItems;
    /**
     * Kept as raw text; its meaning is left to whatever validator reads it.
     */
    private String format;
    private int decimalDigits;
    private String includeSymbol;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public String getIncludeSymbol() {
        return includeSymbol;
    }

    public void setIncludeSymbol(String includeSymbol) {
        this.includeSymbol = includeSymbol;
    }

}
