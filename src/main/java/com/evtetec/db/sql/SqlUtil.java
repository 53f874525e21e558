/*
 * Finds a keyword at the outermost query level by scanning the SQL once, tracking parenthesis
 * depth and single-quoted strings. The single static helper is visible only inside this package.
 */
package com.evtetec.db.sql;

/**
 * SQL 语句分析的公用方法
 */
class SqlUtil {

    /**
     * 查找属于最外层 select 的关键字(如 from、where)的位置: 不在括号或字符串中,
     * 前后不是标识符字符, 不区分大小写。
     *
     * @return 关键字(按传入的形式, 含其前导空格)的起始位置, 没有时为 -1
     */
    static int findComparedIndex4FirstSelect(String sql, String keyword) {
        String lowerSql = sql.toLowerCase();
        String word = keyword.trim().toLowerCase();
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < lowerSql.length(); i++) {
            char c = lowerSql.charAt(i);
            // A doubled quote inside a literal, as in 'it''s', toggles the flag twice, so the scan
            // is still inside the string until the real closing quote.
            if (c == '\'') {
                inString = !inString;
            } else if (!inString && c == '(') {
                depth++;
            } else if (!inString && c == ')') {
                depth--;
            } else if (!inString && depth == 0 && lowerSql.startsWith(word, i)
                    && (i == 0 || !isWordChar(lowerSql.charAt(i - 1)))
                    && (i + word.length() == lowerSql.length() || !isWordChar(lowerSql.charAt(i + word.length())))) {
                // Returns where the keyword begins in the form it was passed. For keyword " from"
                // matched at index 10, indexOf gives 1, so the result is 9, the position of the
                // leading space.
                return i - keyword.toLowerCase().indexOf(word);
            }
        }
        return -1;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
