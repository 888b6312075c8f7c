package com.fenrovex.eos;

import java.util.ArrayList;

/**
 * Only value is read and written under the instance monitor. items and the ids are not.
 */
public final class PropertyValue {
    public final int eventId;
    public final int eventType;
    public ArrayList<Object> items;
    public Object value;

    public PropertyValue(int eventType, int eventId) {
        this.eventType = eventType;
        this.eventId = eventId;
    }

    public static PropertyValue create(int eventType, int eventId, Object obj) {
        PropertyValue propertyValue = new PropertyValue(eventType, eventId);
        propertyValue.setValue(obj);
        return propertyValue;
    }

    public final synchronized Object getValue() {
        return this.value;
    }

    public final synchronized void setValue(Object obj) {
        this.value = obj;
    }
}
