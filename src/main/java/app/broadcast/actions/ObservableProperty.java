package app.broadcast.actions;

public abstract class ObservableProperty implements PropertyListener {
    public Object value;

    public abstract void afterChange(PropertyMeta property, Object oldValue, Object newValue);

    public ObservableProperty(Object initialValue) {
        this.value = initialValue;
    }

    public boolean beforeChange(PropertyMeta property, Object oldValue, Object newValue) {
        return true;
    }

    public Object getValue(Object obj, PropertyMeta property) {
        return this.value;
    }

    @Override
    public void setValue(Object obj, PropertyMeta property, Object value) {
        // property must be non-null and obj is ignored; the value is replaced without consulting
        // beforeChange, and afterChange fires even when nothing changed.
        Checks.checkNotNull((Object) property, 1);
        Object oldValue = this.value;
        this.value = value;
        afterChange(property, oldValue, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = ObjectUtils.newStringBuilder().append("ObservableProperty(value=");
        return ObjectUtils.toStringWithValue(this.value, builder);
    }
}
