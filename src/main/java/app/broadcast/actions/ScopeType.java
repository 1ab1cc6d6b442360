package app.broadcast.actions;

/**
 * Which intents a scope lets through: ANY lets every intent through, FAMILY keeps to this app and
 * the packages of its family, INTERNAL keeps to this app's own package.
 */
public enum ScopeType {
    ANY,
    FAMILY,
    INTERNAL
}
