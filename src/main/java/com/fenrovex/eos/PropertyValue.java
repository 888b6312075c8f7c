/*
 * Pairs a property ID and data type with a value that is read and written under the instance lock.
 * create builds one and sets its value in a single call.
 */
package com.fenrovex.eos;

import java.util.ArrayList;

public final class PropertyValue {
    public final int dataType;
    public final int propertyId;
    /**
     * Not set here, so it stays null unless assigned.
     */
    public ArrayList<Object> items;
    public Object value;

    public PropertyValue(int propertyId, int dataType) {
        this.propertyId = propertyId;
        this.dataType = dataType;
    }

    public static PropertyValue create(int propertyId, int dataType, Object obj) {
        PropertyValue propertyValue = new PropertyValue(propertyId, dataType);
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
