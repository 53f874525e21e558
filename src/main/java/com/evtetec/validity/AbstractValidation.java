/*
 * Base for format checkers. Subclasses return null for a valid value or an error message
 * otherwise, and getDisplayName picks the label used in those messages.
 */
package com.evtetec.validity;

import com.evtetec.config.action.ValidationInfo;

/**
 * 参数验证类的基类。ValidationExecutor 已检查项数、是否为空和长度,
 * 子类只检查一个非空值的格式。
 */
public abstract class AbstractValidation {

    /**
     * @return null 表示合法, 否则为错误信息
     */
    public abstract String validate(ValidationInfo info, String value);

    protected String getDisplayName(ValidationInfo info) {
        String name = info.getDisplayName();
        // A blank display name falls back to the field name.
        return (name == null || name.trim().length() == 0) ? info.getFieldName() : name;
    }
}
