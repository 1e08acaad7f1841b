/*
 * Binds the send-files screen's status text view and file-list recycler view into a
 * SendFilesActivity using ButterKnife's Finder, and returns an Unbinder that later nulls the same
 * two fields. bind must run before the activity reads either field.
 */
package com.rennovex.andisplay.android;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SendFilesActivity$$ViewBinder<T extends SendFilesActivity> implements ViewBinder<T> {
    /**
     * Each lookup takes the view from source by id and casts it to the field's type; a missing id
     * stops binding with an error naming the field.
     */
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        SendFilesUnbinder<T> unbinder = createUnbinder(target);
        target.tvStatus = finder.castView(finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'"), R.id.tv_status, "field 'tvStatus'");
        target.mSendFileRecyclerView = finder.castView(finder.findRequiredView(source, R.id.send_file_list_view, "field 'mSendFileRecyclerView'"), R.id.send_file_list_view, "field 'mSendFileRecyclerView'");
        return unbinder;
    }

    protected SendFilesUnbinder<T> createUnbinder(T target) {
        return new SendFilesUnbinder<T>(target);
    }

    protected static class SendFilesUnbinder<T extends SendFilesActivity> implements Unbinder {
        private T target;

        protected SendFilesUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind call finds target already null and throws, so each unbinder clears
            // its views only once.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                clearViews(target);
            }
            target = null;
        }

        /**
         * Must null exactly the fields bind assigns, so no bound view stays reachable from the
         * activity.
         */
        protected void clearViews(T target) {
            target.tvStatus = null;
            target.mSendFileRecyclerView = null;
        }
    }
}
