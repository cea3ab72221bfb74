/*
 * Builds insert and update SQL text from an entity's DatabaseField fields by reflection, with
 * values inlined as literals rather than bound parameters. Both methods take the table name from
 * DatabaseTable, falling back to the lower-cased simple class name. Both walk the declared fields
 * in reflection order and render each value the same way. Dates pass through DateUtil into a
 * to_date call, other non-null values become single-quoted text with inner quotes doubled, and
 * null becomes the bare word null. The insert lists every annotated column, while the update puts
 * id and generatedId columns in the where clause.
 */
package com.jalleto.android.lib.base.core.ext.ormlite;

import com.jalleto.android.lib.base.core.tool.util.DateUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * 实体类 2 sql 工具类
 */
public class OrmliteObject2Sql {
    
    /**
     * 获取insert 语句
     */
    public static String getInsertString(Object object) {
        if (null == object) return null;
        // 检测是否有DatabaseTable
        if (!object.getClass().isAnnotationPresent(DatabaseTable.class))
            throw new OrmliteObject2SqlException("Class has no DatabaseTable Annotation!");
        DatabaseTable table = object.getClass()
                .getAnnotation(DatabaseTable.class);
        String tableName = table.tableName();
        // A class named UserInfo with no tableName gives the table "userinfo".
        if (tableName.length() == 0) tableName = object.getClass().getSimpleName().toLowerCase();
        StringBuilder sql = new StringBuilder();
        // 创建sql语句
        sql.append("insert into ");
        sql.append(tableName);
        sql.append(" ");
        // 获取所有字段
        StringBuffer sqlParam = null;
        // Both buffers are created on the first annotated field and grow together, one entry each
        // per field, so the column list and the value list always line up by position.
        StringBuffer sqlValue = null;
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            // 检测是否有DatabaseField
            if (field.isAnnotationPresent(DatabaseField.class)) {
                DatabaseField anno = field.getAnnotation(DatabaseField.class);
                // Column names are used as annotated, or the field name when none is given;
                // there is no lower-casing here, unlike the JSON conversions.
                String columnName = anno.columnName();
                if (columnName.length() == 0) columnName = field.getName();
                if (null == sqlParam) sqlParam = new StringBuffer("(");
                else sqlParam.append(",");
                sqlParam.append(columnName);
                field.setAccessible(true);
                String output = null;
                try {
                    if (field.getType() == Date.class) {
                        Date tempDate = (Date) field.get(object);
                        if (null != tempDate) {
                            // The date is formatted as yyyy-MM-dd HH:mm:ss, and the second to_date
                            // argument describes that same layout for the database.
                            String convertDateStr = DateUtil.getStringByFormat(tempDate, "yyyy-MM-dd HH:mm:ss");
                            output = "to_date('" + convertDateStr + "','yyyy-mm-dd hh24:mi:ss')";
                        }
                    } else {
                        Object tempObj = field.get(object);
                        if (null != tempObj) {
                            // Every non-date value is quoted, numbers included: 5 becomes '5', and
                            // O'Brien becomes 'O''Brien'.
                            output = "'" + tempObj.toString().replace("'", "''") + "'";
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (null == sqlValue) sqlValue = new StringBuffer("(");
                else sqlValue.append(",");
                // A null field, or one that could not be read, leaves output null, and
                // StringBuffer appends it as the text null, so the column is inserted as SQL NULL.
                sqlValue.append(output);
            }
        }
        // With no annotated fields, neither buffer exists and the result stops at "insert into
        // <table> " with no columns or values.
        if (null != sqlParam) sql.append(sqlParam.append(")"));
        if (null != sqlValue) sql.append(" VALUES ").append(sqlValue.append(")"));
        return sql.toString();
    }
    
    
    /**
     * 获取Update语句
     */
    public static String getUpdateString(Object object) {
        if (null == object) return null;
        // 检测是否有DatabaseTable
        if (!object.getClass().isAnnotationPresent(DatabaseTable.class))
            throw new OrmliteObject2SqlException("Class has no DatabaseTable Annotation!");
        DatabaseTable table = object.getClass()
                .getAnnotation(DatabaseTable.class);
        String tableName = table.tableName();
        if (tableName.length() == 0) tableName = object.getClass().getSimpleName().toLowerCase();
        StringBuffer sql = new StringBuffer();
        // 创建sql语句
        sql.append("update ");
        sql.append(tableName);
        sql.append(" set ");
        // 获取所有字段
        StringBuffer sqlSet = null;
        StringBuffer sqlWhere = null;
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            // 检测是否有DatabaseField
            if (field.isAnnotationPresent(DatabaseField.class)) {
                DatabaseField anno = field.getAnnotation(DatabaseField.class);
                String columnName = anno.columnName();
                if (columnName.length() == 0) columnName = field.getName();
                field.setAccessible(true);
                // A null or unreadable field leaves value null, which string concatenation writes
                // as "col = null".
                String value = null;
                try {
                    if (field.getType() == Date.class) {
                        Date tempDate = (Date) field.get(object);
                        if (null != tempDate) {
                            String convertDateStr = DateUtil.getStringByFormat(tempDate, "yyyy-MM-dd HH:mm:ss");
                            value = "to_date('" + convertDateStr + "','yyyy-mm-dd hh24:mi:ss')";
                        }
                    } else {
                        Object tempObj = field.get(object);
                        if (null != tempObj) {
                            value = "'" + tempObj.toString().replace("'", "''") + "'";
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Fields marked id=true or generatedId=true go to the where clause; all others go to the set list.
                if (anno.id() || anno.generatedId()) {
                    if (null == sqlWhere) {
                        // A null id value produces "id = null" here.
                        sqlWhere = new StringBuffer(columnName + " = " + value);
                    } else {
                        sqlWhere.append(", ").append(columnName).append(" = ").append(value);
                    }
                } else {
                    if (null == sqlSet) {
                        sqlSet = new StringBuffer(columnName + " = " + value);
                    } else {
                        sqlSet.append(",").append(columnName).append(" = ").append(value);
                    }
                }
            }
        }
        if (null != sqlSet) sql.append(sqlSet);
        // Without any id or generatedId field, no where clause is appended.
        if (null != sqlWhere) sql.append(" where ").append(sqlWhere);
        return sql.toString();
    }
}
