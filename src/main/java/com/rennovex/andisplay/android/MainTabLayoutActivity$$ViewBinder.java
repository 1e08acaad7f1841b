/*
 * Binds the activity's views and click handlers: each required view is looked up by id in the
 * source, cast into the target's field, and, for clickable ones, given a debounced listener that
 * calls the matching handler on the target. The returned unbinder keeps the clickable views so
 * that unbind can detach their listeners and null the fields. createUnbinder is the overridable
 * hook that makes that unbinder. unbind works once, and a second call throws.
 */
package com.rennovex.andisplay.android;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class MainTabLayoutActivity$$ViewBinder<T extends MainTabLayoutActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be recorded on it
    // as soon as it is bound.
    ViewBinderUnbinder<T> viewBinderUnbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tablayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.ssid, "field 'mSsidName' and method 'onOpenWifiSettings'");
    target.mSsidName = finder.castView(view, R.id.ssid, "field 'mSsidName'");
    // The view is also kept here because releaseViews later detaches its listener after the target
    // field has been nulled.
    viewBinderUnbinder.ssidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenWifiSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.help, "field 'mHelpBtn' and method 'onOpenHelpPager'");
    target.mHelpBtn = finder.castView(view, R.id.help, "field 'mHelpBtn'");
    viewBinderUnbinder.helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenHelpPager();
      }
    });
    // Settings has no target field, so the unbinder's reference is the only handle used to clear
    // its listener.
    view = finder.findRequiredView(source, R.id.settings, "method 'onClickSettings'");
    viewBinderUnbinder.settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
    return viewBinderUnbinder;
  }

  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<T>(target);
  }

  protected static class ViewBinderUnbinder<T extends MainTabLayoutActivity> implements Unbinder {
    private T target;

    /* package */ View ssidView;

    /* package */ View helpView;

    /* package */ View settingsView;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clears fields and listeners in binding order, and expects all three views to have been
     * recorded by bind.
     */
    protected void releaseViews(T target) {
      target.mViewPager = null;
      target.mTabLayout = null;
      ssidView.setOnClickListener(null);
      target.mSsidName = null;
      helpView.setOnClickListener(null);
      target.mHelpBtn = null;
      settingsView.setOnClickListener(null);
    }

    @Override
    public final void unbind() {
      // target doubles as the "still bound" flag: it is nulled after release, so a repeat call
      // fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }
  }
}
