package app.broadcast.actions;

/**
 * Heap figures in bytes, as Runtime reports them.
 */
public final class MemoryStats {
    public long totalMemory;
    public long freeMemory;
    public long maxMemory;
}
