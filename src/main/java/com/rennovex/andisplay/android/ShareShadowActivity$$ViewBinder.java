/*
 * Binds the three views ShareShadowActivity uses, looked up by resource id in the given source,
 * into its fields, and returns an unbinder that nulls those fields again. bind must run before the
 * activity touches the views, and the returned unbinder can be used once.
 */
package com.rennovex.andisplay.android;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.andisplay.R;

public class ShareShadowActivity$$ViewBinder<T extends ShareShadowActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first and holds the target, so it can clear the same fields later.
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted description is used in the error ButterKnife raises when the id is missing or the
    // view has the wrong type.
    view = finder.findRequiredView(source, R.id.button_share, "field 'mShareScreenButton'");
    target.mShareScreenButton = (Button) finder.castView(view, R.id.button_share, "field 'mShareScreenButton'");
    view = finder.findRequiredView(source, R.id.imageview_share_state, "field 'mShareStateImageView'");
    target.mShareStateImageView = (ImageView) finder.castView(view, R.id.imageview_share_state, "field 'mShareStateImageView'");
    view = finder.findRequiredView(source, R.id.text_status, "field 'mStatusTextView'");
    target.mStatusTextView = (TextView) finder.castView(view, R.id.text_status, "field 'mStatusTextView'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply an unbinder that clears extra fields.
   */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<>(target);
  }

  protected static class ActivityUnbinder<T extends ShareShadowActivity> implements Unbinder {
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Nulling target after clearing makes a second unbind fail here instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.mShareScreenButton = null;
      target.mShareStateImageView = null;
      target.mStatusTextView = null;
    }
  }
}
