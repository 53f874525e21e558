/*
 * Applies the configured regular expression to the whole value; String.matches anchors both ends,
 * so a partial match fails.
 */
package com.evtetec.validity;

import com.evtetec.config.action.ValidationInfo;

/**
 * 字符串验证: format 为正则表达式时, 值须与之匹配。
 */
public class StringValidation extends AbstractValidation {

    public String validate(ValidationInfo info, String value) {
        String format = info.getFormat();
        // The value is not trimmed here, unlike in the number and date checks. A missing format
        // accepts anything.
        if (format != null && format.length() > 0 && !value.matches(format)) {
            return getDisplayName(info) + "的格式不正确";
        }
        return null;
    }
}
