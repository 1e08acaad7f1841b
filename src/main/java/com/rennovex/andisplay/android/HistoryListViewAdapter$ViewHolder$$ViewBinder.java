/*
 * Assigns the three view fields of a HistoryListViewAdapter.ViewHolder by finding each required
 * view by resource id in the source and casting it. The unbinder it returns later sets those same
 * fields back to null. Call bind first; the unbinder's unbind then works exactly once.
 */
package com.rennovex.andisplay.android;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class HistoryListViewAdapter$ViewHolder$$ViewBinder<T extends HistoryListViewAdapter.ViewHolder> implements ViewBinder<T> {

    /**
     * Overridable hook for supplying a different unbinder subclass.
     */
    protected HistoryHolderUnbinder<T> createUnbinder(T target) {
        return new HistoryHolderUnbinder<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        HistoryHolderUnbinder<T> unbinder = createUnbinder(target);
        // The field description goes into the error raised when the view is missing or the cast to
        // the field's type fails.
        View view2131296411 = (View) finder.findRequiredView(source, 2131296411, "field 'nameTextView'");
        target.nameTextView = (MarqueeTextView) finder.castView(view2131296411, 2131296411, "field 'nameTextView'");
        View view2131296410 = (View) finder.findRequiredView(source, 2131296410, "field 'connectButton'");
        target.connectButton = (Button) finder.castView(view2131296410, 2131296410, "field 'connectButton'");
        View view2131296412 = (View) finder.findRequiredView(source, 2131296412, "field 'container'");
        target.container = (LinearLayout) finder.castView(view2131296412, 2131296412, "field 'container'");
        return unbinder;
    }

    /**
     * Keeps the bound holder until unbind; after that the reference is null.
     */
    protected static class HistoryHolderUnbinder<T extends HistoryListViewAdapter.ViewHolder> implements Unbinder {
        private T target;

        protected HistoryHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            T target = this.target;
            // Calling unbind twice throws rather than clearing already-null fields.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            clearFields(target);
            this.target = null;
        }

        /**
         * Has to stay in step with the assignments in bind so that no bound view is left
         * referenced.
         */
        protected void clearFields(T target) {
            target.nameTextView = null;
            target.connectButton = null;
            target.container = null;
        }
    }
}
