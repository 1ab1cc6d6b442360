package util;

/**
 * The universe a param is evaluated in. The values are those of
 * app.broadcast.actions.ParamType, which implements this type.
 */
public interface UniverseType {
}
