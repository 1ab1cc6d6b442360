/*
 * Fills a MemoryStats with JVM heap figures from Runtime (total, free and max, in bytes). It keeps
 * no state, so reset does nothing.
 */
package app.broadcast.actions;

public final class MemoryStatsCollector implements StatsCollector {
    public MemoryStatsCollector() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void collect(MemoryStats stats) {
        // These are three separate reads, so the values may not come from one instant.
        stats.totalMemory = Runtime.getRuntime().totalMemory();
        stats.freeMemory = Runtime.getRuntime().freeMemory();
        stats.maxMemory = Runtime.getRuntime().maxMemory();
    }

    /**
     * The argument is ignored.
     */
    public MemoryStatsCollector(int unused) {
    }
}
