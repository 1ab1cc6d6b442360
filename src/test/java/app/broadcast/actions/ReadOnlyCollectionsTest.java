package app.broadcast.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import kotlin.reflect.KProperty;

public class ReadOnlyCollectionsTest {
    private final List<SystemEventType> list = new EnumBackedList<>(SystemEventType.values());

    @Test
    public void enumListReadsLikeAnyList() {
        List<SystemEventType> copy = new ArrayList<>(Arrays.asList(SystemEventType.values()));
        assertEquals(6, list.size());
        assertEquals(SystemEventType.DOFF, list.get(2));
        assertEquals(copy, list);
        assertEquals(list, copy);
        assertEquals(copy.hashCode(), list.hashCode());
        assertEquals(3, list.indexOf(SystemEventType.OUTPUT_CHANGE));
        assertEquals(3, list.lastIndexOf(SystemEventType.OUTPUT_CHANGE));
        assertEquals(-1, list.indexOf("DOFF"));
        assertTrue(list.contains(SystemEventType.BOOT));
        assertEquals("[BOOT, DON, DOFF, OUTPUT_CHANGE, HEADSET_VOLUME_BUTTON_PRESS, UI_SETTING_CHANGE]", list.toString());
        assertArrayEquals(SystemEventType.values(), list.toArray());
        assertArrayEquals(SystemEventType.values(), list.toArray(new SystemEventType[0]));
    }

    @Test
    public void subListsAndIteratorsReadThroughTheParent() {
        List<SystemEventType> sub = list.subList(1, 5).subList(1, 3);
        assertEquals(Arrays.asList(SystemEventType.DOFF, SystemEventType.OUTPUT_CHANGE), sub);
        assertEquals(1, sub.lastIndexOf(SystemEventType.OUTPUT_CHANGE));
        ListIterator<SystemEventType> it = list.listIterator(6);
        assertEquals(SystemEventType.UI_SETTING_CHANGE, it.previous());
        assertEquals(5, it.nextIndex());
        assertEquals(SystemEventType.UI_SETTING_CHANGE, it.next());
        assertFalse(it.hasNext());
    }

    @Test
    public void boundsAndMutatorsAreRefused() {
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(6));
        assertThrows(IndexOutOfBoundsException.class, () -> list.listIterator(7));
        assertThrows(IndexOutOfBoundsException.class, () -> list.subList(2, 7));
        assertThrows(IllegalArgumentException.class, () -> list.subList(3, 2));
        assertThrows(UnsupportedOperationException.class, () -> list.add(SystemEventType.BOOT));
        assertThrows(UnsupportedOperationException.class, () -> list.iterator().remove());
    }

    private static void assertThrows(Class<? extends Throwable> type, Runnable call) {
        try {
            call.run();
        } catch (Throwable t) {
            assertEquals(type, t.getClass());
            return;
        }
        throw new AssertionError("expected " + type.getSimpleName());
    }

    @Test
    public void observablePropertyReportsEveryChange() {
        List<Object> changes = new ArrayList<>();
        ObservableProperty property = new ObservableProperty("a") {
            @Override
            public void afterChange(KProperty<?> meta, Object oldValue, Object newValue) {
                changes.add(oldValue + "->" + newValue);
            }
        };
        KProperty<?> meta = (KProperty<?>) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {KProperty.class}, (proxy, method, args) -> null);
        property.setValue(this, meta, "b");
        property.setValue(this, meta, "b");
        assertEquals(Arrays.asList("a->b", "b->b"), changes);
        assertEquals("b", property.getValue(this, meta));
        assertEquals("ObservableProperty(value=b)", property.toString());

        ObservableProperty vetoing = new ObservableProperty("a") {
            @Override
            public boolean beforeChange(KProperty<?> meta, Object oldValue, Object newValue) {
                return !"x".equals(newValue);
            }

            @Override
            public void afterChange(KProperty<?> meta, Object oldValue, Object newValue) {
                changes.add(oldValue + "->" + newValue);
            }
        };
        vetoing.setValue(this, meta, "x");
        assertEquals("a", vetoing.getValue(this, meta));
        assertEquals(2, changes.size());
    }

    @Test
    public void memoryStatsComeFromTheRuntime() {
        MemoryStats stats = new MemoryStats();
        new MemoryStatsCollector(0).collect(stats);
        assertTrue(stats.freeMemory > 0);
        assertTrue(stats.freeMemory <= stats.totalMemory);
        assertTrue(stats.totalMemory <= stats.maxMemory);
    }
}
