/*
 * Binds RemoteControlActivity's pager field to its view and returns an object that clears the
 * field again. bind finds the view in the source through the Finder, casts it to NoSlideViewPager
 * and stores it on the target. The returned ViewUnbinder keeps the target until unbind is called,
 * and a second unbind throws.
 */
package com.rennovex.andisplay.android;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.andisplay.android.fragments.NoSlideViewPager;

public class RemoteControlActivity$$ViewBinder<T extends RemoteControlActivity> implements ViewBinder<T> {

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    @Override
    public Unbinder bind(final Finder finder, final T target, final Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView throws when the id is absent from the layout, so the field is set
        // whenever bind returns.
        target.viewPager = (NoSlideViewPager) finder.castView((View) finder.findRequiredView(source, 2131296446, "field 'viewPager'"), 2131296446, "field 'viewPager'");
        return unbinder;
    }

    protected static class ViewUnbinder<T extends RemoteControlActivity> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        protected void releaseViews(T target) {
            target.viewPager = null;
        }

        @Override
        public final void unbind() {
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            releaseViews(target);
            target = null;
        }
    }
}
