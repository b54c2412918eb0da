/*
 * Maps subclasses to and from org.json objects by reflection over fields marked with JsonField.
 * Each instance builds its own map of Java field name to binding when it is constructed, walking
 * its class and then each superclass up to the direct EntityX subclass. Export and import consult
 * that map to pick the fields that take part and their JSON keys. Nested EntityX values and lists
 * of them recurse through the same methods. Export and import failures are rethrown unchecked
 * through sneakyThrow, while binding failures are only printed.
 */
package com.callenia.pointcu.json;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EntityX {
    public static final String TAG = "EntityX";
    /**
     * Stored into a non-boolean field when JSON gives a boolean, so true becomes 1 and false 0;
     * such a field must accept an int.
     */
    public static final int TRUE_VALUE = 1;
    public static final int FALSE_VALUE = 0;
    /**
     * Filled by bindAnnotatedFields and replaced on each bind. A field name that appears again in
     * a superclass keeps one entry, and the superclass binding, registered later, wins.
     */
    protected HashMap<String, FieldBinding> fields;

    public EntityX() {
        // Runs before subclass field initializers, which does no harm because binding reads only
        // class metadata.
        bind(this);
    }

    public void bind(EntityX entity) {
        HashMap<String, FieldBinding> fields = new HashMap<>();
        // The map is replaced before binding, so a second bind discards earlier entries and binds
        // the given entity's class into this instance's map.
        this.fields = fields;
        bindAnnotatedFields(entity.getClass());
    }

    /**
     * Reads only fields declared directly on the runtime class, not inherited ones. Null becomes
     * an empty value, Strings are UTF-8 URL-encoded, and other values use their unencoded string
     * form. Every pair ends with '&', so name="a b" and count=3 give name=a+b&count=3&.
     */
    public String exportParameter() throws UnsupportedEncodingException, IllegalAccessException {
        StringBuilder param = new StringBuilder();
        for (Field field : this.getClass().getDeclaredFields()) {
            String attribute = field.getName();
            if (fields.containsKey(attribute)) {
                field.setAccessible(true);
                FieldBinding fb = fields.get(attribute);
                Object entityAttribute = field.get(this);
                if (entityAttribute == null) {
                    entityAttribute = "";
                }
                param.append(fb.jsonKey).append("=");
                if (entityAttribute instanceof String) {
                    param.append(URLEncoder.encode(entityAttribute.toString(), "UTF-8"));
                } else {
                    param.append(entityAttribute);
                }
                param.append("&");
            }
        }
        return param.toString();
    }

    /**
     * Built from exportToJson, so inherited fields are included and nulls skipped, but values are
     * not URL-encoded; nested objects and arrays appear as JSON text.
     */
    public String exportParameterMultipart() {
        StringBuilder param = new StringBuilder();
        try {
            JSONObject jo = exportToJson();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jo.get(key);
                param.append(key).append("=").append(value).append("&");
            }
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
        return param.toString();
    }

    public JSONObject exportToJson() {
        JSONObject json = new JSONObject();
        json = exportFromJsonRecursive(json, this.getClass());
        return json;
    }

    /**
     * Writes the bound non-null fields of classType, then recurses into the superclass with the
     * same JSONObject. A subclass's keys are therefore written first, and an inherited field with
     * the same JSON key overwrites them.
     */
    public JSONObject exportFromJsonRecursive(JSONObject json, Class<?> classType) {
        try {
            for (Field field : classType.getDeclaredFields()) {
                String attribute = field.getName();
                if (fields.containsKey(attribute)) {
                    field.setAccessible(true);
                    FieldBinding fb = fields.get(attribute);
                    Object entityAttribute = field.get(this);

                    // Null fields are omitted rather than written as JSON null.
                    if (entityAttribute == null) {
                        continue;
                    }

                    // Records in the binding whether the runtime value is iterable. This is the
                    // only place isList becomes true, and import reads it to choose the list
                    // branch.
                    if ((fb.isList = entityAttribute instanceof Iterable)) {
                        Iterable<?> objectList = (Iterable<?>) entityAttribute;
                        JSONArray ja = new JSONArray();
                        // For collections isEntity describes the element class, so each element is
                        // cast and exported as its own nested object.
                        if (fb.isEntity) {
                            for (Object o : objectList) {
                                EntityX entity = (EntityX) o;
                                ja.put(entity.exportToJson());
                            }
                        } else {
                            for (Object o : objectList) {
                                ja.put(o);
                            }
                        }
                        json.put(fb.jsonKey, ja);
                    } else {
                        if (fb.isEntity) {
                            EntityX entity = (EntityX) entityAttribute;
                            json.put(fb.jsonKey, entity.exportToJson());
                        } else {
                            if (entityAttribute instanceof String) {
                                String value = entityAttribute.toString();
                                json.put(fb.jsonKey, value);
                            } else {
                                json.put(fb.jsonKey, entityAttribute);
                            }
                        }
                    }
                }
            }
            // Matching on the simple name stops the walk below EntityX, so EntityX's own fields
            // are never visited.
            String superClassName = classType.getSuperclass().getSimpleName();
            if (superClassName.equals("EntityX")) {
                return json;
            }
            return exportFromJsonRecursive(json, classType.getSuperclass());
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Walks the class chain like export; keys absent from json leave their fields unchanged.
     */
    public void importFromJson(JSONObject json) {
        importFromJsonRecursive(json, this.getClass());
    }

    public void importFromJsonRecursive(JSONObject json, Class<?> classType) {
        try {
            for (Field field : classType.getDeclaredFields()) {
                String attribute = field.getName();
                if (fields.containsKey(attribute)) {
                    field.setAccessible(true);
                    FieldBinding fb = fields.get(attribute);

                    if (!json.has(fb.jsonKey)) {
                        continue;
                    }

                    if (fb.isList) {
                        JSONArray ja = json.getJSONArray(fb.jsonKey);
                        if (ja != null) {
                            // A fresh collection of the declared field class is created on each
                            // import, so that class needs a public no-argument constructor;
                            // elements keep array order.
                            List valueList = (List) fb.listType.newInstance();
                            if (fb.isEntity) {
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    // Each element object becomes a new instance of the element
                                    // class, filled recursively.
                                    EntityX entity = jo != null ? (EntityX) fb.type.newInstance() : null;
                                    if (entity != null) {
                                        entity.importFromJson(jo);
                                    }
                                    valueList.add(entity);
                                }
                            } else {
                                for (int i = 0; i < ja.length(); i++) {
                                    valueList.add(ja.get(i));
                                }
                            }
                            field.set(this, valueList);
                        }
                    } else {
                        if (fb.isEntity) {
                            // JSON null gives a null field.
                            JSONObject jo = json.optJSONObject(fb.jsonKey);
                            EntityX entity = jo != null ? (EntityX) fb.type.newInstance() : null;
                            if (entity != null) {
                                entity.importFromJson(jo);
                            }
                            field.set(this, entity);
                        } else {
                            Object entityAttribute = json.get(fb.jsonKey);

                            // Skips both JSONObject.NULL and the literal string "null" in any
                            // letter case, because both print as null; the field keeps its current
                            // value.
                            if (("" + entityAttribute).equalsIgnoreCase("null")) {
                                continue;
                            }

                            // Bridges common type mismatches: a boolean in a non-boolean field
                            // becomes 1 or 0, a String in an int or float field is parsed ("42"
                            // gives 42, and non-numeric text throws NumberFormatException), and an
                            // Integer in a String field becomes its text (7 gives "7").
                            if (entityAttribute instanceof Boolean) {
                                if (field.getType().equals(boolean.class)) {
                                    field.set(this, entityAttribute);
                                } else {
                                    boolean value = (Boolean) entityAttribute;
                                    int correctValue = value ? TRUE_VALUE : FALSE_VALUE;
                                    field.set(this, correctValue);
                                }
                            } else if (entityAttribute instanceof String) {
                                if (field.getType().equals(int.class)) {
                                    String value = (String) entityAttribute;
                                    int correctValue = Integer.valueOf(value);
                                    field.set(this, correctValue);
                                } else if (field.getType().equals(float.class)) {
                                    String value = (String) entityAttribute;
                                    float correctValue = Float.valueOf(value);
                                    field.set(this, correctValue);
                                } else {
                                    field.set(this, entityAttribute);
                                }
                            } else if (entityAttribute instanceof Integer) {
                                if (field.getType().equals(String.class)) {
                                    Integer value = (Integer) entityAttribute;
                                    String correctValue = String.valueOf(value);
                                    field.set(this, correctValue);
                                } else {
                                    field.set(this, entityAttribute);
                                }
                            } else if (entityAttribute instanceof Double && field.getType().equals(float.class)) {
                                // Reflection does not narrow a decimal number (Double) to float.
                                float correctValue = ((Double) entityAttribute).floatValue();
                                field.set(this, correctValue);
                            } else {
                                // Any other pairing is set as is; a value the field cannot take
                                // makes Field.set throw IllegalArgumentException.
                                field.set(this, entityAttribute);
                            }
                        }
                    }
                }
            }
            String superClassName = classType.getSuperclass().getSimpleName();
            if (superClassName.equals("EntityX")) {
                return;
            }
            importFromJsonRecursive(json, classType.getSuperclass());
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Iterable fields take their element class from the first generic type argument, so a raw
     * Iterable field fails the ParameterizedType cast.
     */
    public final void bindAnnotatedFields(Class<?> classType) {
        try {
            for (Field field : classType.getDeclaredFields()) {
                JsonField jf = field.getAnnotation(JsonField.class);
                if (jf != null) {
                    String jsonKey = jf.value();
                    Class<?> fieldType = field.getType();
                    if (Iterable.class.isAssignableFrom(fieldType)) {
                        Class<?> listType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                        fields.put(field.getName(), new FieldBinding(jsonKey, listType, fieldType));
                    } else {
                        fields.put(field.getName(), new FieldBinding(jsonKey, fieldType));
                    }
                }
            }
            String superClassName = classType.getSuperclass().getSimpleName();
            if (superClassName.equals("EntityX")) {
                return;
            }
            bindAnnotatedFields(classType.getSuperclass());
        } catch (Exception ex) {
            // Binding stops at the failing field, the map keeps only the entries added before it,
            // and no exception reaches the constructor.
            ex.printStackTrace();
        }
    }

    // Rethrows any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(ex), and nothing
        // is ever returned.
        throw (T) thrown;
    }
}
