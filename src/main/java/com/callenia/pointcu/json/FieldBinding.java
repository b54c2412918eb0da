/*
 * Holds the JSON key and type facts that EntityX keeps for one annotated field. For collections,
 * EntityX passes the element class as type and the declared field class as listType; plain fields
 * get void.class.
 */
package com.callenia.pointcu.json;

public final class FieldBinding {
    public final String jsonKey;
    public final Class<?> type;
    public final Class<?> listType;
    /**
     * Starts false in both constructors; only EntityX's export sets it.
     */
    public boolean isList;
    public final boolean isEntity;

    public FieldBinding(String jsonKey, Class<?> type, Class<?> listType) {
        this.jsonKey = jsonKey;
        this.type = type;
        this.listType = listType;
        this.isList = false;
        this.isEntity = EntityX.class.isAssignableFrom(type);
    }

    public FieldBinding(String jsonKey, Class<?> type) {
        this.isList = false;
        this.jsonKey = jsonKey;
        this.type = type;
        this.listType = void.class;
        this.isEntity = EntityX.class.isAssignableFrom(type);
    }
}
