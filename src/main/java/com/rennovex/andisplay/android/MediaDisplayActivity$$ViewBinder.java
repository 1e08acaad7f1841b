/*
 * Binds the activity's recycler list and mode radio group to their layout views through the
 * ButterKnife Finder, and returns an unbinder that later nulls those same two fields.
 * findRequiredView fails when a view is missing, so the layout must already be set when bind runs.
 */
package com.rennovex.andisplay.android;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class MediaDisplayActivity$$ViewBinder<T extends MediaDisplayActivity> implements ViewBinder<T> {
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<>(target);
  }
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    target.mContentLv = ((RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mContentLv'"), R.id.recycler_view, "field 'mContentLv'"));
    target.mModeRadioGroup = ((RadioGroup) finder.castView((View) finder.findRequiredView(source, R.id.media_mode_btn_group, "field 'mModeRadioGroup'"), R.id.media_mode_btn_group, "field 'mModeRadioGroup'"));
    return unbinder;
  }

  protected static class ActivityUnbinder<T extends MediaDisplayActivity> implements Unbinder {
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    protected void releaseViews(T target) {
      target.mContentLv = null;
      target.mModeRadioGroup = null;
    }

    @SuppressWarnings("ConstantConditions")
    @Override public final void unbind() {
      T target = this.target;
      // A second call finds target already cleared below and throws, so each bind releases its
      // views once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      releaseViews(target);
      this.target = null;
    }
  }
}
