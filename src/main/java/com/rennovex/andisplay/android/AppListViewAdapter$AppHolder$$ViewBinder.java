/*
 * Fills the three view fields of an AppListViewAdapter.AppHolder from a source by looking each
 * view up by resource id and casting it to the field's type. bind returns an unbinder that later
 * nulls the same three fields. bind has to run before unbind, and each unbinder clears its target
 * only once.
 */
package com.rennovex.andisplay.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class AppListViewAdapter$AppHolder$$ViewBinder<T extends AppListViewAdapter.AppHolder> implements ViewBinder<T> {

    /**
     * Protected so a subclass can supply its own unbinder, for example one that clears extra
     * fields.
     */
    protected AppHolderUnbinder<T> createUnbinder(T target) {
        return new AppHolderUnbinder<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        AppHolderUnbinder<T> unbinder = createUnbinder(target);
        // The description string names the field in the error raised when the required view is
        // missing or its cast fails.
        View view2131296291 = (View) finder.findRequiredView(source, 2131296291, "field 'appVersionTextView'");
        target.appVersionTextView = (TextView) finder.castView(view2131296291, 2131296291, "field 'appVersionTextView'");
        View view2131296290 = (View) finder.findRequiredView(source, 2131296290, "field 'appNameTextView'");
        target.appNameTextView = (TextView) finder.castView(view2131296290, 2131296290, "field 'appNameTextView'");
        View view2131296288 = (View) finder.findRequiredView(source, 2131296288, "field 'iconImageView'");
        target.iconImageView = (ImageView) finder.castView(view2131296288, 2131296288, "field 'iconImageView'");
        return unbinder;
    }

    /**
     * Holds the target between bind and unbind; a null target marks the bindings as already
     * cleared.
     */
    protected static class AppHolderUnbinder<T extends AppListViewAdapter.AppHolder> implements Unbinder {
        private T target;

        protected AppHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            T target = this.target;
            // A second unbind call fails here instead of silently clearing nothing.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            clearFields(target);
            this.target = null;
        }

        /**
         * Must clear exactly the fields that bind assigns, so that no view outlives the holder's
         * binding.
         */
        protected void clearFields(T target) {
            target.appVersionTextView = null;
            target.appNameTextView = null;
            target.iconImageView = null;
        }
    }
}
