/*
 * Begin and end hooks for trace sections; every body is empty, so calls to them record nothing.
 */
package com.bumptech.glide.util.pool;

/** Empty tracing hooks. */
public final class GlideTrace {

  public static void beginSection(String tag) {
  }

  public static void beginSectionFormat(String format, Object arg1) {
  }

  public static void beginSectionFormat(String format, Object arg1, Object arg2, Object arg3) {
  }

  public static void endSection() {
  }
}
