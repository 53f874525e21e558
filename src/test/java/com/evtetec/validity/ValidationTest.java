/*
 * Posts forms to a validation action: a fully valid form reaches the action, while each case swaps
 * one field's value in the good form and expects the error page with that field's message.
 */
package com.evtetec.validity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evtetec.TestWebApp;

public class ValidationTest {
    /**
     * Every value here passes; 2024-02-29 is a real leap day, while the 2023 date in the cases is
     * not.
     */
    private static final String GOOD = "name=abc&tags=x&tags=y&age=42&price=-1.25&day=2024-02-29";

    @Test
    public void goodValuesReachTheAction() throws Exception {
        assertEquals("a=null;b=null", TestWebApp.post("/test/validate.action", GOOD + "&r=success").text().trim());
    }

    @Test
    public void badOrMissingValuesGiveTheErrorResultNamingTheField() throws Exception {
        String[][] cases = {
            { "name=", "姓名不能为空" },                      // required (minlength > 0)
            { "name=a", "姓名的长度不能少于2" },             // minlength
            { "name=abcdef", "姓名的长度不能超过5" },        // maxlength
            { "name=ABC", "姓名的格式不正确" },              // format (regex)
            { "tags=1&tags=2&tags=3", "标签最多只能有2项" }, // maxitems
            { "age=4.5", "年龄必须是数字" },                 // decimal-digits 0
            { "age=-4", "年龄必须是数字" },                  // no include-symbol
            { "price=1.255", "价格必须是数字" },             // decimal-digits 2
            { "day=2023-02-29", "日期的日期格式应为yyyy-MM-dd" } // format
        };
        for (String[] c : cases) {
            String field = c[0].substring(0, c[0].indexOf('='));
            // Each match of the field is replaced, so the two tags values both become
            // tags=1&tags=2&tags=3, six in all, still over the limit of 2.
            String form = GOOD.replaceAll(field + "=[^&]*", c[0]);
            String page = TestWebApp.post("/test/validate.action", form).text();
            assertTrue(c[0] + ": " + page, page.contains("<h1>错误</h1>") && page.contains(c[1]));
        }
    }
}
