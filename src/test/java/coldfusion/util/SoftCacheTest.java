/*
 * Drives SoftCache through a subclass whose fetch counts its calls, sleeps so that each fetch
 * takes time, and returns null for "none". The tests check that null results are cached, that put,
 * remove and clear change later gets, and how the counters move.
 */
package coldfusion.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SoftCacheTest {

    static class CountingCache extends SoftCache {
        int fetches;

        protected Object fetch(Object key) {
            fetches++;
            try {
                Thread.sleep(5);
            } catch(InterruptedException e) {
            }
            // The 5 ms sleep means two misses add at least 10 ms to missPenalty.
            return key.equals("none") ? null : key + "!";
        }
    }

    @Test
    void fetchesOnceThenHits() {
        CountingCache cache = new CountingCache();
        assertEquals("a!", cache.get("a"));
        assertEquals("a!", cache.get("a"));
        assertNull(cache.get("none"));
        assertNull(cache.get("none"));
        // "none" is fetched only once, so a cached null counts as a hit rather than a new fetch.
        assertEquals(2, cache.fetches);
        assertEquals(2, cache.hits);
        assertEquals(2, cache.misses);
        assertTrue(cache.missPenalty >= 10);
    }

    @Test
    void putRemoveAndClearActOnGet() {
        CountingCache cache = new CountingCache();
        cache.put("b", "x");
        assertEquals("x", cache.get("b"));
        cache.put("n", null);
        assertNull(cache.get("n"));
        assertEquals(0, cache.fetches);

        cache.get("a");
        cache.get("a");
        cache.remove("a");
        // the dropped entry's hit, miss and fetch time are taken back
        assertEquals(2, cache.hits);
        assertEquals(0, cache.misses);
        assertEquals(0, cache.missPenalty);
        // After the remove, "a" is fetched again, so fetches reaches 2: the first get of "a" plus
        // this one.
        assertEquals("a!", cache.get("a"));
        assertEquals(2, cache.fetches);

        // clear also drops the entries added with put, so "b" now comes from fetch as "b!" instead
        // of "x", and fetches reaches 4.
        cache.clear();
        assertEquals("x!", cache.get("x"));
        assertEquals("b!", cache.get("b"));
        assertEquals(4, cache.fetches);
    }
}
