/*
 * Provides a blank-string check and HTML entity escaping.
 */
package com.evtetec.util;

public class StringUtil {

    public static boolean hasValue(String s) {
        // Whitespace-only strings count as having no value.
        return s != null && s.trim().length() > 0;
    }

    /**
     * HTML 转义, 以便在页面中原样显示
     */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        // For example, <a href='x'> becomes &lt;a href=&#39;x&#39;&gt;. Ampersands are escaped
        // too, so already-escaped text such as &lt; becomes &amp;lt;.
        for (char c : s.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
