/*
 * Maps the rows of an ORMLite raw query onto new instances of an entity class. Each row is a
 * String array whose positions match the result's column names. For each DatabaseField field, it
 * finds the column position by name, takes that row's cell and converts it with the private
 * string2 helpers. Numbers that cannot be parsed become 0, and dates are parsed in the yyyy-MM-dd
 * HH:mm:ss pattern that OrmliteObject2Sql writes.
 */
package com.jalleto.android.lib.base.core.ext.ormlite;

import com.jalleto.android.lib.base.core.tool.util.DateUtil;
import com.jalleto.android.lib.base.core.tool.util.StringUtil;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ormlite Util
 */
public class OrmliteUtil {

    private static int getIndexByName(String[] s, String target) {
        return StringUtil.indexOfStrings(s, target);
    }

    private static String getValueByIndex(String[] s, int index) {
        // An index of -1 from a failed name lookup, a null row or a row shorter than the index all
        // yield null, which the caller treats as a missing column.
        if (index == -1 || s == null || s.length <= index) return null;
        return s[index];
    }

    /**
     * Parses the cell text, e.g. "12" gives 12, while "12.5" or "abc" fail to parse and give 0.
     */
    private static int string2Int(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    private static double string2Double(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    private static long string2Long(String s) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    private static float string2Float(String s) {
        try {
            return Float.valueOf(s);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    private static Date string2Data(String s) {
        return DateUtil.getDateByFormat(s, "yyyy-MM-dd HH:mm:ss");
    }

    public static <T> List<T> rawResults2List(GenericRawResults<String[]> rawResults, Class<T> pojoClz) throws SQLException {
        List<T> results = new ArrayList<>();
        // A null result set is reported as a SQLException with no message.
        if (null == rawResults) throw new SQLException();

        String[] columnNames = rawResults.getColumnNames();
        for (String[] resultArray : rawResults.getResults()) {
            try {
                // If the instance cannot be created, or a field cannot be written, that row is
                // printed and skipped, so the list can hold fewer entries than there were rows.
                T instance = pojoClz.newInstance();
                Field[] fields = pojoClz.getDeclaredFields();
                for (Field field : fields) {
                    if (field.isAnnotationPresent(DatabaseField.class)) {
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        DatabaseField anno = field.getAnnotation(DatabaseField.class);
                        // Columns are matched by the annotated columnName, or the Java field
                        // name when none is given, without lower-casing.
                        String columnName = anno.columnName().isEmpty() ? field.getName() : anno.columnName();
                        String value = getValueByIndex(resultArray, getIndexByName(columnNames, columnName));
                        if (field.getType() == Integer.class || field.getType() == int.class) {
                            // A missing column gives 0 here, and the ternary promotes it to match
                            // each branch's type, e.g. 0.0 for double fields.
                            field.set(instance, value == null ? 0 : string2Int(value));
                        } else if (field.getType() == Double.class || field.getType() == double.class) {
                            field.set(instance, value == null ? 0 : string2Double(value));
                        } else if (field.getType() == Long.class || field.getType() == long.class) {
                            field.set(instance, value == null ? 0 : string2Long(value));
                        } else if (field.getType() == Float.class || field.getType() == float.class) {
                            field.set(instance, value == null ? 0 : string2Float(value));
                        } else if (field.getType() == Date.class) {
                            field.set(instance, string2Data(value));
                        } else if (field.getType() == String.class) {
                            field.set(instance, value);
                        } else if (field.getType().isAssignableFrom(String.class)) {
                            field.set(instance, value);
                        }
                    }
                }
                results.add(instance);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return results;
    }
}
