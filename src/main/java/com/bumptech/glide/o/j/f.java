package com.bumptech.glide.o.j;

import com.bumptech.glide.q.k;

/** A target that reports the fixed width and height given at construction. */
@Deprecated
public abstract class f<Z> extends a_2<Z> {
  private final int width;
  private final int height;

  /**
   * Integer.MIN_VALUE for both sides reaches the size check in h, so a target built this way must
   * not be asked for its size.
   */
  public f() {
    this(Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  public f(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public void a(g cb) {
    // Do nothing in the callback.
  }

  @Override
  public final void h(g cb) {
    // Both sides are checked together; one invalid side rejects the pair rather than passing a
    // partial size on.
    if (!k.r(width, height)) {
      throw new IllegalArgumentException(
          "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
              + " width: "
              + width
              + " and height: "
              + height
              + ", either provide dimensions in the constructor"
              + " or call override()");
    }

    // The callback gets the stored size synchronously, before h returns.
    cb.h(width, height);
  }
}
