/*
 * Works in two passes over the class's public methods, inherited ones included. The first pass
 * sizes the result by the longest value array. The second creates the instances and calls each
 * setter with text turned into its type by convert. Any reflection or conversion failure ends the
 * whole call.
 */
package com.evtetec.context;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import com.evtetec.exception.HorizonException;

/**
 * 把表单参数填入数据实体对象: 参数名与 setter 的属性名相同, 值按 setter 的参数类型转换。
 * 参数值为数组时, 第 i 个值填入第 i 个对象。
 */
class ContextTool {

    static Object[] getDataObjects4Context(Map mapParameters, Class dataObjectClass) {
        Method[] methods = dataObjectClass.getMethods();
        // Starts at 1, so a map with no matching parameters still yields one default instance;
        // e.g. name=[a,b] with age=3 gives a count of 2.
        int count = 1;
        for (int i = 0; i < methods.length; i++) {
            String[] values = getValues(mapParameters, methods[i]);
            if (values != null && values.length > count) {
                count = values.length;
            }
        }
        Object[] objs = new Object[count];
        try {
            for (int n = 0; n < count; n++) {
                objs[n] = dataObjectClass.getDeclaredConstructor().newInstance();
            }
            for (int i = 0; i < methods.length; i++) {
                String[] values = getValues(mapParameters, methods[i]);
                if (values == null) {
                    continue;
                }
                Class type = methods[i].getParameterTypes()[0];
                for (int n = 0; n < values.length; n++) {
                    // Null entries are skipped, and so are empty strings unless the setter takes a
                    // String, so a blank number field leaves its default; in the example, object 1
                    // gets name b but no age.
                    if (values[n] == null || (values[n].length() == 0 && type != String.class)) {
                        continue;
                    }
                    methods[i].invoke(objs[n], convert(values[n], type));
                }
            }
        } catch (Exception ex) {
            // Wraps conversion errors such as NumberFormatException or ParseException, and a
            // missing no-arg constructor, with the class name while keeping the cause.
            throw new HorizonException("无法生成数据对象: " + dataObjectClass.getName() + ", " + ex.getMessage(), ex);
        }
        return objs;
    }

    private static String[] getValues(Map mapParameters, Method method) {
        String name = method.getName();
        // Only a method named set plus at least one more character, with exactly one parameter,
        // counts as a setter.
        if (!name.startsWith("set") || name.length() < 4 || method.getParameterTypes().length != 1) {
            return null;
        }
        // Lower-cases only the first letter after set, so setUserName reads the parameter
        // userName.
        String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
        Object value = mapParameters.get(property);
        // A String[] is used as is; any other non-null value becomes a one-element array via
        // toString.
        if (value == null || value instanceof String[]) {
            return (String[]) value;
        }
        return new String[] { value.toString() };
    }

    private static Object convert(String value, Class type) throws Exception {
        // String values keep their spaces; every other type is parsed from the trimmed text.
        value = type == String.class ? value : value.trim();
        if (type == String.class) {
            return value;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            // Never fails: true only for true, 1 or on, ignoring case for the words; any other
            // text is false.
            return Boolean.valueOf("true".equalsIgnoreCase(value) || "1".equals(value) || "on".equalsIgnoreCase(value));
        } else if (type == BigDecimal.class) {
            return new BigDecimal(value);
        } else if (java.util.Date.class.isAssignableFrom(type)) {
            // Chooses the pattern by length, so a 10-character date-only value uses the short
            // pattern and a 19-character value with time uses the long one.
            String pattern = value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            java.util.Date d = new SimpleDateFormat(pattern).parse(value);
            if (type == java.sql.Date.class) {
                return new java.sql.Date(d.getTime());
            } else if (type == java.sql.Timestamp.class) {
                return new java.sql.Timestamp(d.getTime());
            }
            return d;
        }
        throw new HorizonException("不支持的属性类型: " + type.getName());
    }
}
