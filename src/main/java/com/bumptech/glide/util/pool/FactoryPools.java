package com.bumptech.glide.util.pool;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a backing pool so acquire never returns null: an empty pool falls back to the factory, and
 * release resets the instance before handing it back.
 */
public final class FactoryPools {

  /**
   * A factory capable of creating new instances and managing the state of instances it creates.
   *
   * @param <T> The type of object this factory can create.
   */
  public interface Factory<T> {
    /** Creates a new instance. */
    T create();
  }

  /**
   * An interface that allows an object to reset the state of instances of a class it knows about to
   * re-use instances in a pool safely.
   *
   * @param <T> The type of object this resetter can reset.
   */
  public interface Resetter<T> {
    /** Resets the state of the given object so the object can be re-used. */
    void reset(@NonNull T object);
  }

  /**
   * An interface that allows a class to implement logic to verify that an instance has been
   * released for reuse.
   */
  public interface Poolable {
    /** Returns a StateVerifier instance tied to the lifecycle of this object. */
    @NonNull
    StateVerifier getStateVerifier();
  }

  /**
   * One shared stateless instance serves every element type, because reset ignores its argument.
   */
  private static final Resetter<Object> NOOP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
          // Do nothing.
        }
      };

  /** Returns a new non-thread safe pool of the given size that produces Poolable objects. */
  @NonNull
  public static <T extends Poolable> Pools.Pool<T> createSimplePool(int size, @NonNull Factory<T> factory) {
    // Capacity caps how many released instances are kept; acquire still succeeds past it by
    // creating new ones.
    return createPool(new Pools.SimplePool<T>(size), factory);
  }

  /** Returns a new thread safe pool of the given size that produces Poolable objects. */
  @NonNull
  public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(
      int size, @NonNull Factory<T> factory) {
    return createPool(new Pools.SynchronizedPool<T>(size), factory);
  }

  /** Returns a new thread safe pool list of the given size. */
  @NonNull
  public static <T> Pools.Pool<List<T>> createListPool(int size) {
    // List pools are synchronized, so any thread may acquire and release.
    Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<>(size);

    FactoryPools.Factory<List<T>> factory =
        new FactoryPools.Factory<List<T>>() {
          @NonNull
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        };

    FactoryPools.Resetter<List<T>> resetter =
        new FactoryPools.Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> object) {
            // Clearing on release means a list acquired later starts empty and holds no references
            // from its last user.
            object.clear();
          }
        };

    return buildPool(pool, factory, resetter);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> createDefaultListPool() {
    // Keeps at most 20 idle lists; further released lists are not kept.
    return createListPool(20);
  }

  @NonNull
  private static <T extends Poolable> Pools.Pool<T> createPool(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
    return buildPool(pool, factory, FactoryPools.<T>getNoOpResetter());
  }

  @NonNull
  private static <T> Pools.Pool<T> buildPool(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @NonNull
  private static <T> Resetter<T> getNoOpResetter() {
    // This unchecked cast holds because the no-op resetter never reads or casts its argument.
    return (Resetter<T>) NOOP_RESETTER;
  }

  @SuppressWarnings({"unused", "WeakerAccess"})
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final Pools.Pool<T> pool;

    FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // The backing pool returns null when it is empty, which triggers creation through the
      // factory.
      T result = pool.acquire();

      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          // The message is built only when verbose logging is on and is never written.
          String message = "Created new " + result.getClass();
        }
      }

      // Marks the instance in use on every acquire, pooled or new, so a stale released flag never
      // survives reuse.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setReleased(false /*isReleased*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The released flag is set before the reset and before the backing release, so the object
      // counts as released even if the backing pool declines it.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setReleased(true /*isReleased*/);
      }
      resetter.reset(instance);
      // Returns false when the backing pool is full; the instance is then dropped but stays
      // flagged released and reset.
      return pool.release(instance);
    }
  }

  private static final String TAG = "FactoryPools";
}
