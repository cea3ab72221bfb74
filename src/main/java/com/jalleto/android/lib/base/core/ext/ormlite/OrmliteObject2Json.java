/*
 * Serializes entity objects to JSON by reflection, the reverse direction of Json2OrmliteObject.
 * Each DatabaseField field becomes a key named by its columnName, or by the field name when that
 * is empty, lower-cased unless lowerCase is false. The string, list and array overloads all lead
 * to object2JsonObject, and lists are converted one element at a time. Dates are written as epoch
 * milliseconds, the Long form Json2OrmliteObject reads back. A class without DatabaseTable, or a
 * value JSONObject rejects, raises OrmliteObject2SqlException.
 */
package com.jalleto.android.lib.base.core.ext.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实体类 2 JSON
 */
public class OrmliteObject2Json {
    
    /**
     * Ormlite SingleObj 2 JSON
     */
    public static String object2Json(Object obj) {
        return object2Json(obj, true);
    }
    
    /**
     * Ormlite SingleObj 2 JSON
     */
    public static String object2Json(Object obj, boolean lowerCase) {
        // A null entity gives a null string, not the text "null".
        if (null == obj) return null;
        return object2JsonObject(obj, lowerCase).toString();
    }
    
    /**
     * Ormlite ObjList 2 JSON
     */
    public static String object2Json(List<?> objlist) {
        return object2Json(objlist, true);
    }
    
    /**
     * Ormlite ObjList 2 JSON
     */
    public static String object2Json(List<?> objlist, boolean lowerCase) {
        // The list must not be null, because the for-each in object2JsonArray would throw
        // NullPointerException.
        return object2JsonArray(objlist, lowerCase).toString();
    }
    
    
    /**
     * Ormlite ObjList 2 JSONArray
     */
    public static JSONArray object2JsonArray(List<?> objlist) {
        return object2JsonArray(objlist, true);
    }
    
    /**
     * Ormlite ObjList 2 JSONArray
     */
    public static JSONArray object2JsonArray(List<?> objlist, boolean lowerCase) {
        JSONArray result = new JSONArray();
        for (Object obj : objlist) {
            result.put(object2JsonObject(obj, lowerCase));
        }
        return result;
    }
    
    /**
     * Ormlite Obj 2 JSONObject
     */
    public static JSONObject object2JsonObject(Object obj) {
        return object2JsonObject(obj, true);
    }
    
    /**
     * Ormlite Obj 2 JSONObject
     */
    public static JSONObject object2JsonObject(Object obj, boolean lowerCase) {
        // Returns null for a null entity; inside object2JsonArray, that null is what gets added
        // for a null element.
        if (null == obj) return null;
        // 检测是否有DatabaseTable
        if (!obj.getClass().isAnnotationPresent(DatabaseTable.class))
            throw new OrmliteObject2SqlException("Class has no DatabaseTable Annotation!");
        DatabaseTable table = obj.getClass()
                .getAnnotation(DatabaseTable.class);
        String tableName = table.tableName();
        JSONObject result = new JSONObject();
        // 获取所有字段
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            // 检测是否有DatabaseField
            if (field.isAnnotationPresent(DatabaseField.class)) {
                DatabaseField anno = field.getAnnotation(DatabaseField.class);
                String columnName = anno.columnName();
                if (columnName.length() == 0) columnName = field.getName();
                // With lowerCase true, a field columnName "userName" is written under the key
                // "username".
                columnName = lowerCase ? columnName.toLowerCase() : columnName;
                field.setAccessible(true);
                Object value = null;
                try {
                    if (field.getType() == Date.class) {
                        Date tempDate = (Date) field.get(obj);
                        // A Date becomes its millisecond count, e.g. one second past the epoch
                        // becomes 1000; a null Date stays null.
                        value = tempDate != null ? tempDate.getTime() : null;
                    } else {
                        value = field.get(obj);
                    }
                } catch (IllegalAccessException e) {
                    // A read failure leaves value null, so that column is treated like a null
                    // field.
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                try {
                    // JSONObject.put with a null value removes the key, so null fields are left
                    // out of the output rather than written as JSON null.
                    result.put(columnName, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // put throws JSONException for a NaN or infinite double; the error is rethrown
                    // unchecked, and the keys already added are discarded with the object.
                    throw new OrmliteObject2SqlException(e.getMessage());
                }
            }
        }
        return result;
    }
    
}
