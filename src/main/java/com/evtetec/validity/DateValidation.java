/*
 * Checks a value against a date pattern using strict parsing.
 */
package com.evtetec.validity;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import com.evtetec.config.action.ValidationInfo;

/**
 * 日期验证: 值须符合 format 给出的日期格式(默认 yyyy-MM-dd)。
 */
public class DateValidation extends AbstractValidation {

    public String validate(ValidationInfo info, String value) {
        String format = info.getFormat();
        if (format == null || format.length() == 0) {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
        // them into the next year.
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        // Requiring the parse position to reach the end rejects a valid date followed by extra
        // characters, which parse alone would accept.
        if (sdf.parse(value.trim(), pos) == null || pos.getIndex() != value.trim().length()) {
            return getDisplayName(info) + "的日期格式应为" + format;
        }
        return null;
    }
}
