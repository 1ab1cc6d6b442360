/*
 * Delegated property that holds one value. Subclasses must supply afterChange and may override
 * beforeChange.
 */
package app.broadcast.actions;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public abstract class ObservableProperty implements ReadWriteProperty<Object, Object> {
    public Object value;

    /**
     * Called after the field is updated, so reading the property inside sees the new value.
     */
    public abstract void afterChange(KProperty<?> property, Object oldValue, Object newValue);

    public ObservableProperty(Object initialValue) {
        this.value = initialValue;
    }

    /**
     * By default every write is allowed.
     */
    public boolean beforeChange(KProperty<?> property, Object oldValue, Object newValue) {
        return true;
    }

    /**
     * thisRef and property are ignored.
     */
    public Object getValue(Object thisRef, KProperty<?> property) {
        return this.value;
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, Object value) {
        // property must be non-null and thisRef is ignored; beforeChange may veto the new value, and
        // afterChange fires even when nothing changed.
        Checks.checkNotNull(property, 1);
        Object oldValue = this.value;
        if (!beforeChange(property, oldValue, value)) {
            return;
        }
        this.value = value;
        afterChange(property, oldValue, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = ObjectUtils.newStringBuilder().append("ObservableProperty(value=");
        return ObjectUtils.toStringWithValue(this.value, builder);
    }
}
