/*
 * Validation rule for one form field: display name, type, length and item limits, format, decimal
 * digits and included symbols.
 */
package com.evtetec.config.action;

public interface ValidationInfo {

    String getFieldName();

    String getDisplayName();

    String getType();

    int getMaxLength();

    int getMinLength();

    int getMaxItems();

    String getFormat();

    int getDecimalDigits();

    String getIncludeSymbol();

}
