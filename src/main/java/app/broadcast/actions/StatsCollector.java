/*
 * A contract to clear collected state and to take in MemoryStats heap figures.
 */
package app.broadcast.actions;

public interface StatsCollector {
    void reset();

    void collect(MemoryStats stats);
}
