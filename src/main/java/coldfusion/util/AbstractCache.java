package coldfusion.util;

/**
 * Base of the caches: keeps the hit and miss counters and leaves loading a value to fetch.
 */
public abstract class AbstractCache {

    /** Lookups answered from the cache. */
    protected long hits;

    /** Lookups that had to fetch. */
    protected long misses;

    /** Milliseconds spent in fetch. */
    protected long missPenalty;

    /**
     * Loads the value for a key that the cache does not hold; null is a value like any other.
     */
    protected abstract Object fetch(Object key);

    /**
     * Prints the counters, for example when entries the collector cleared are dropped.
     */
    protected void report() {
        System.err.println(getClass().getName() + ": hits=" + hits + ", misses=" + misses
                           + ", missPenalty=" + missPenalty + "ms");
    }
}
