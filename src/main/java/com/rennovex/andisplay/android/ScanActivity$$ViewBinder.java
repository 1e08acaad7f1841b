/*
 * Binds four view fields of a ScanActivity by finding each view in the given source and casting it
 * to the field's type, then returns an unbinder that nulls those same fields. bind must run before
 * the activity reads the fields.
 */
package com.rennovex.andisplay.android;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ScanActivity$$ViewBinder<T extends com.rennovex.andisplay.android.ScanActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first but returned only after all four lookups and casts have run.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, 2131296331, "field 'mConfigTitleTextView'");
    target.mConfigTitleTextView = finder.castView(view, 2131296331, "field 'mConfigTitleTextView'");
    view = finder.findRequiredView(source, 2131296333, "field 'mConfigStateTextView'");
    target.mConfigStateTextView = finder.castView(view, 2131296333, "field 'mConfigStateTextView'");
    view = finder.findRequiredView(source, 2131296332, "field 'mConfigProgressBar'");
    target.mConfigProgressBar = finder.castView(view, 2131296332, "field 'mConfigProgressBar'");
    view = finder.findRequiredView(source, 2131296445, "field 'mConfigFinishedImageView'");
    target.mConfigFinishedImageView = finder.castView(view, 2131296445, "field 'mConfigFinishedImageView'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends com.rennovex.andisplay.android.ScanActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Each unbinder clears its fields once; a second unbind call throws because target is nulled
      // after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      this.target = null;
    }

    /**
     * The fields nulled here must match the four assigned in bind; an override receives the target
     * before it is dropped.
     */
    protected void clearFields(T target) {
      target.mConfigTitleTextView = null;
      target.mConfigStateTextView = null;
      target.mConfigProgressBar = null;
      target.mConfigFinishedImageView = null;
    }
  }
}
