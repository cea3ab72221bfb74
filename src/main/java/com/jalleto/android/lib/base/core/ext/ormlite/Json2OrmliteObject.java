/*
 * Builds entity objects from JSON by reflection, filling only fields annotated with DatabaseField
 * and looking each one up under its annotated columnName, lower-cased unless lowerCase is false.
 * The string overloads parse the text and delegate to the JSONObject/JSONArray overloads, and
 * array conversion calls jsonObject2Object once per element. Every public method is static
 * synchronized, so concurrent calls run one at a time on the class lock. Parse and reflection
 * failures are printed and turned into a null object or an empty or shortened list rather than
 * thrown.
 */
package com.jalleto.android.lib.base.core.ext.ormlite;

import android.annotation.SuppressLint;

import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 2 Ormlite 实体类
 */
@SuppressLint("DefaultLocale")
public class Json2OrmliteObject {
    
    
    /**
     * JSONObject 2 Object
     *
     * @param pojoClz
     * @param jsonString
     * @return
     */
    public synchronized static <T> T json2Object(Class<T> pojoClz, String jsonString) {
        return json2Object(pojoClz, jsonString, true);
    }
    
    
    /**
     * JSONObject 2 Object
     *
     * @param pojoClz
     * @param jsonString
     * @param lowerCase  是否转小写(默认true)
     * @return
     */
    public synchronized static <T> T json2Object(Class<T> pojoClz, String jsonString, boolean lowerCase) {
        T result = null;
        try {
            // A malformed string makes the JSONObject constructor throw JSONException, so the
            // caller gets null.
            result = jsonObject2Object(pojoClz, new JSONObject(jsonString), lowerCase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * JSONObject 2 Object
     *
     * @param pojoClz
     * @param json
     * @return
     */
    public synchronized static <T> T jsonObject2Object(Class<T> pojoClz, JSONObject json) {
        return jsonObject2Object(pojoClz, json, true);
    }
    
    
    /**
     * JSONObject 2 Object
     *
     * @param pojoClz
     * @param json
     * @param lowerCase 是否转小写(默认true)
     * @return
     */
    public synchronized static <T> T jsonObject2Object(Class<T> pojoClz, JSONObject json, boolean lowerCase) {
        T result = null;
        try {
            // The entity needs an accessible no-arg constructor; if instantiation fails, the catch
            // below returns null, but an IllegalAccessException on a later field returns the
            // partly filled instance.
            result = pojoClz.newInstance();
            // Only fields declared on the class itself are read, so annotated fields inherited
            // from a superclass stay unset.
            Field[] fields = pojoClz.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(DatabaseField.class)) {
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    DatabaseField anno = field.getAnnotation(DatabaseField.class);
                    // The key is the annotated columnName with no fallback to the Java field name,
                    // unlike OrmliteObject2Json, so the two classes agree only when columnName is
                    // set.
                    String jsonKey = anno.columnName();
                    jsonKey = lowerCase ? jsonKey.toLowerCase() : jsonKey;
                    // opt gives null for a missing key, and the numeric branches then write zero;
                    // a JSON null yields JSONObject.NULL instead, which is not null.
                    Object value = json.opt(jsonKey);
                    if (field.getType() == Integer.class || field.getType() == int.class) {
                        try {
                            // Integers are stored as-is and anything else is parsed from its text,
                            // so a Long 5 or the string "5" both give 5, while "4.5" throws
                            // NumberFormatException, which is swallowed so the field keeps its
                            // default.
                            field.set(result, value == null ? 0 : (value instanceof Integer ? value : Integer.valueOf(value.toString())));
                        } catch (NumberFormatException e) {
                        }
                    } else if (field.getType() == Double.class || field.getType() == double.class) {
                        try {
                            // An Integer 3 is not a Double, so it goes through its text "3" and
                            // becomes 3.0.
                            field.set(result, value == null ? 0d : (value instanceof Double ? value : Double.valueOf(value.toString())));
                        } catch (NumberFormatException e) {
                        }
                    } else if (field.getType() == Long.class || field.getType() == long.class) {
                        try {
                            field.set(result, value == null ? 0L : (value instanceof Long ? value : Long.valueOf(value.toString())));
                        } catch (NumberFormatException e) {
                        }
                    } else if (field.getType() == Float.class || field.getType() == float.class) {
                        try {
                            field.set(result, value == null ? 0f : (value instanceof Float ? value : Float.valueOf(value.toString())));
                        } catch (NumberFormatException e) {
                        }
                    } else if (field.getType() == Date.class) {
                        try {
                            // Dates are epoch milliseconds given as a Long or a numeric string; a
                            // missing value or 0 leaves the field null, and an Integer value (a
                            // small number) matches neither branch and also ends up null.
                            long date = 0;
                            if (value != null) {
                                if (value instanceof Long) {
                                    date = (Long) value;
                                } else if (value instanceof String) {
                                    date = Long.valueOf((String) value);
                                }
                            }
                            field.set(result, date == 0 ? null : new Date(date));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // A non-numeric date string, such as "2020-01-01", lands here and the
                            // field is set to the epoch instead of null.
                            field.set(result, new Date(0));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            field.set(result, new Date(0));
                        }
                    } else if (field.getType() == String.class) {
                        // A JSON null arrives as JSONObject.NULL, whose text is "null", so the
                        // field gets that four-letter string.
                        field.set(result, value == null ? null : value.toString());
                    } else {
                        // Any other field type gets the raw JSON value; if its type does not fit
                        // the field, field.set throws IllegalArgumentException, which nothing here
                        // catches, so it reaches the caller.
                        field.set(result, value);
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * JSONArray 2 List<T>
     *
     * @param pojoClz
     * @param jsonString
     * @return
     */
    public synchronized static <T> List<T> json2Array(Class<T> pojoClz, String jsonString) {
        return json2Array(pojoClz, jsonString, true);
    }
    
    /**
     * JSONArray 2 List<T>
     *
     * @param pojoClz
     * @param jsonString
     * @param lowerCase  是否转小写(默认true)
     * @return
     */
    public synchronized static <T> List<T> json2Array(Class<T> pojoClz, String jsonString, boolean lowerCase) {
        try {
            return jsonArray2Array(pojoClz, new JSONArray(jsonString), lowerCase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the text is not a valid JSON array; the caller gets an empty list
        // rather than null.
        return new ArrayList<T>();
    }
    
    
    /**
     * Same as the three-argument overload, with keys lower-cased.
     */
    public synchronized static <T> List<T> jsonArray2Array(Class<T> pojoClz, JSONArray json) {
        return jsonArray2Array(pojoClz, json, true);
    }
    
    /**
     * JSONArray 2 List<T>
     *
     * @param pojoClz
     * @param json
     * @param lowerCase 是否转小写(默认true)
     * @return
     */
    public synchronized static <T> List<T> jsonArray2Array(Class<T> pojoClz, JSONArray json, boolean lowerCase) {
        List<T> result = new ArrayList<T>();
        // A null array gives an empty list instead of an exception.
        if (null == json) return result;
        try {
            for (int i = 0; i < json.length(); i++) {
                // getJSONObject throws if an element is not an object, which ends the loop and
                // returns only the elements converted before it.
                T temp = jsonObject2Object(pojoClz, json.getJSONObject(i), lowerCase);
                // Elements whose instance could not be created come back null and are left out, so
                // the list may be shorter than the array.
                if (null == temp) continue;
                result.add(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
