/*
 * Caches values by key behind soft references, so the garbage collector can reclaim them when
 * memory runs low. get returns a live cached value, or else calls fetch outside the lock, times it
 * and stores the result. Null values are wrapped in a Null marker so that a cached null differs
 * from a cleared reference. Cleared references are queued on refq and dropped by reap on the next
 * miss, and rmStats takes back each dropped entry's counts.
 */
package coldfusion.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class SoftCache extends AbstractCache {
  
  private final HashMap map;

  private final ReferenceQueue refq = new ReferenceQueue();

  public SoftCache() {
    this(100);
  }

  public SoftCache(int size) {
    this.map = new HashMap(size);
  }

  public Object get(Object key) {
    Object value = null;
    synchronized(this) {
      ValueRef oldref;
      // Reading the referent into value keeps a strong reference, so the value can't be cleared
      // between the check and the return.
      if(((oldref = (ValueRef)(map.get(key))) != null) && ((value = oldref.get()) != null)) {
        hits++;
        oldref.hits++;
        return (value instanceof Null)?(null):value;
      }
      misses++;
      reap();
    }
    long stime = System.currentTimeMillis();
    // This runs unlocked, so two threads that miss on one key may both fetch; the later put
    // replaces the earlier entry and rmStats takes back its counts.
    value = fetch(key);
    int penalty = (int)(System.currentTimeMillis()-stime);
    synchronized(this) {
      missPenalty += penalty;
      ValueRef oldref2;
      oldref2 = (ValueRef)(map.put(key, new ValueRef(
              key,
              (value == null) ? (new Null()) : value,
              refq,
              penalty
          )));
      rmStats(oldref2);
    }
    return value;
  }

  public void remove(Object key) {
    synchronized(this) {
      rmStats((ValueRef) (map.remove(key)));
    }
  }

  public final void put(Object key, Object value) {
    synchronized(this) {
      ValueRef oldref = (ValueRef) (map.put(key, new ValueRef(
          key,
          (value == null) ? (new Null()) : value,
          refq,
          -1
      )));
      rmStats(oldref);
    }
  }

  public void setSize(int size) {
    //do nothing
  }

  private void reap() {
    ValueRef ref;
    if((ref = (ValueRef)(refq.poll())) != null) {
      report();
      do {
        // A replaced entry was already taken out, with its stats; only the current one goes.
        if(map.remove(ref.key, ref)) {
          rmStats(ref);
        }
      } while((ref = (ValueRef)(refq.poll())) != null);
    }
  }

  private void rmStats(ValueRef old) {
    if(old != null) {
      hits -= old.hits;
      misses--;
      // A penalty of -1 marks an entry stored by put, which spent no fetch time.
      if(old.penalty != -1) {
        missPenalty -= old.penalty;
      }
    }
  }

  public synchronized void clear() {
    map.clear();
    while(refq.poll() != null) {
      //remove all elements
    }
  }

  private static final class ValueRef extends SoftReference {
    final Object key;
    int hits;
    final int penalty;

    ValueRef(Object key, Object value, ReferenceQueue rq, int penalty) {
      super(value, rq);
      this.key = key;
      this.penalty = penalty;
    }
  }

  private static final class Null {
    Null(){}
  }
}
