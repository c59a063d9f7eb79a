package com.bumptech.glide.util.pool;

import android.support.annotation.NonNull;

/**
 * Verifies against illegal states.
 */
public abstract class StateVerifier {

  /**
   * @return A new {@link StateVerifier.DefaultStateVerifier}.
   */
  @NonNull
  public static StateVerifier create() {
    return new DefaultStateVerifier();
  }

  /**
   * A private constructor limits subclasses to nested classes here, so create gives the only
   * implementation.
   */
  private StateVerifier() {
    // Prevents external subclassing.
  }

  /**
   * Throws if the object has been released.
   */
  public abstract void throwIfReleased();

  /**
   * Override this method to add verification logic.
   *
   * @param isReleased If {@code true} an object has been returned to a pool but not yet removed.
   *                   If {@code false}, the object is either pre-pooled or in-use.
   */
  @SuppressWarnings("unused")
  abstract void setReleased(boolean isReleased);

  private static class DefaultStateVerifier extends StateVerifier {
    /**
     * Volatile, so a release on one thread is seen by a throwIfReleased check on another.
     */
    private volatile boolean isReleased;

    DefaultStateVerifier() {
      super();
    }

    @Override
    public void throwIfReleased() {
      // Throws only between release and the next acquire; a fresh or in-use object passes.
      if (isReleased) {
        throw new IllegalStateException("Already released");
      }
    }

    @Override
    public void setReleased(boolean released) {
      isReleased = released;
    }
  }
}
