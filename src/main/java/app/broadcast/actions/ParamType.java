package app.broadcast.actions;

import util.UniverseType;

/**
 * The universe a param is evaluated in, by the int code the config service uses (the same codes
 * as a params map entry's session type).
 */
public enum ParamType implements UniverseType {
    SESSIONLESS(1),
    SESSION_BASED(2);

    public final int code;

    ParamType(int code) {
        this.code = code;
    }

    /** Returns null for a code that names no universe. */
    public static ParamType fromInt(int code) {
        for (ParamType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
