/*
 * Copies an object graph by writing it to an in-memory byte array with Java serialization and
 * reading it straight back, so the copy shares no references with the source.
 */
package com.cyvelin.smartegg.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Deep copies by serialization; the objects must be Serializable. A copy that fails is printed
 * and gives null.
 */
public class DeepCopy {

    public static Object deepClone(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cast is unchecked, and a null from a failed copy passes through: a list holding a
     * non-Serializable element gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) {
        return (List<T>) deepClone(src);
    }
}
