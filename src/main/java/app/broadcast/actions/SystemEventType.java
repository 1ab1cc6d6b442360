/*
 * Kinds of system events; toString returns each constant's declared name.
 */
package app.broadcast.actions;

public enum SystemEventType {
    BOOT,
    DON,
    DOFF,
    OUTPUT_CHANGE,
    HEADSET_VOLUME_BUTTON_PRESS,
    UI_SETTING_CHANGE;

    @Override
    public String toString() {
        return name();
    }
}
