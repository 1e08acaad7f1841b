/*
 * A countdown latch that can be released early. abort() sets a flag and counts down to zero so
 * every waiter wakes, and both await overloads then throw AbortedException instead of returning
 * normally. AbortedException extends InterruptedException, so code that already catches
 * interruption also handles an abort.
 */
package com.rennovex.andisplay.android.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AbortableCountDownLatch extends CountDownLatch{

  public static class AbortedException extends InterruptedException {

    private static final long serialVersionUID = -6402201587892909694L;

    public AbortedException() {
    }

    public AbortedException(String detailMessage) {
      super(detailMessage);
    }

  }


  protected boolean aborted = false;

  public AbortableCountDownLatch(int count) {
    super(count);
  }

  /**
   * 抛开当前的等待
   */
  public void abort() {
    if (getCount() == 0) {
      return;
    }
    // The flag is set before counting down so that a waiter released by the countdown sees it and
    // throws.
    aborted = true;
    while (getCount() > 0) {
      this.countDown();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
    // If abort() has run, this throws even when the timed wait ran out and ret is false.
    boolean ret = super.await(timeout, unit);
    if (aborted) throw new AbortedException();
    return ret;
  }

  /**
   * 当前是否中断
   * @return 是否中断
   */
  public boolean isAborted() {
    return aborted;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void await() throws InterruptedException {
    super.await();
    if (aborted) throw new AbortedException();
  }

}
