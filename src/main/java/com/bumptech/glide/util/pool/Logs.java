package com.bumptech.glide.util.pool;

/** Empty tracing hooks. */
public final class Logs {

  /**
   * Tracing hooks that do nothing; calls cost only the argument evaluation.
   */
  public static void trace(String tag) {
  }

  public static void traceWith(String tag, Object param1) {
  }

  public static void traceWithArgs(String tag, Object param1, Object param2, Object param3) {
  }

  public static void noop() {
  }
}
