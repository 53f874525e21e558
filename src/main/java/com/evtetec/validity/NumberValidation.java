/*
 * Builds a regular expression from the configuration and matches the trimmed value against it.
 */
package com.evtetec.validity;

import com.evtetec.config.action.ValidationInfo;

/**
 * 数字验证: 小数位数不超过 decimal-digits; include-symbol 为 true 时允许正负号。
 */
public class NumberValidation extends AbstractValidation {

    public String validate(ValidationInfo info, String value) {
        String sign = "true".equalsIgnoreCase(info.getIncludeSymbol()) ? "[+-]?" : "";
        // With decimal-digits 2 and include-symbol true, the pattern is [+-]?\d+(\.\d{1,2})?. It
        // accepts -3.14 but rejects "3." and ".5".
        String decimal = info.getDecimalDigits() > 0 ? "(\\.\\d{1," + info.getDecimalDigits() + "})?" : "";
        if (!value.trim().matches(sign + "\\d+" + decimal)) {
            return getDisplayName(info) + "必须是数字" + (info.getDecimalDigits() > 0
                    ? "，小数不超过" + info.getDecimalDigits() + "位" : "，且不能有小数");
        }
        return null;
    }
}
