// Stand-in for Cloud Firestore's DocumentSnapshot: a document's fields as read from the in-memory stand-in
// database; see README.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> fields;

    /** fields == null: the document does not exist. */
    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return fields != null;
    }

    public Object get(String field) {
        // A dotted name is one plain key here, while Firestore reads "a.b" as field b nested
        // inside map a.
        return fields == null ? null : fields.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Double getDouble(String field) {
        Number number = (Number) get(field);
        return number == null ? null : number.doubleValue();
    }

    public Long getLong(String field) {
        Number number = (Number) get(field);
        return number == null ? null : number.longValue();
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }

    public GeoPoint getGeoPoint(String field) {
        return (GeoPoint) get(field);
    }

    /**
     * A new object (no-arg constructor) with each field passed to its bean setter: "online" to setOnline(..).
     * Null when the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        // This stub fills the object only through bean setters, while Firestore's mapper also sets
        // public fields and honours annotations such as PropertyName.
        if (fields == null) return null;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Method setter : valueType.getMethods()) {
                String name = setter.getName();
                if (name.length() < 4 || !name.startsWith("set") || setter.getParameterTypes().length != 1) continue;
                String field = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                if (!fields.containsKey(field)) continue;
                Class<?> type = setter.getParameterTypes()[0];
                Object value = convert(fields.get(field), type);
                if (value != null || !type.isPrimitive()) setter.invoke(object, value);
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not map document " + id + " to " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        return value;
    }
}
