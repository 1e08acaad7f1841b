/*
 * Binds the four views of a found-device row (name, address and version text views and the row
 * container) into a ServerListViewAdapter.ViewHolder. Each view is looked up by id in source with
 * ButterKnife's Finder and cast to its field's type, and the returned unbinder later nulls the
 * same four fields. The ViewHolder constructor reaches this code through ButterKnife.bind, so each
 * inflated row is bound once when its holder is made.
 */
package com.rennovex.andisplay.android;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ServerListViewAdapter$ViewHolder$$ViewBinder<T extends ServerListViewAdapter.ViewHolder> implements ViewBinder<T> {
    /**
     * A missing id or wrong view type stops binding with an error naming the field; fields
     * assigned before it stay set.
     */
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        target.nameTextView = finder.castView(finder.findRequiredView(source, R.id.listitem_device_name_textview, "field 'nameTextView'"), R.id.listitem_device_name_textview, "field 'nameTextView'");
        target.ipTextView = finder.castView(finder.findRequiredView(source, R.id.listitem_device_address_textview, "field 'ipTextView'"), R.id.listitem_device_address_textview, "field 'ipTextView'");
        target.versionTextView = finder.castView(finder.findRequiredView(source, R.id.listitem_device_version_textview, "field 'versionTextView'"), R.id.listitem_device_version_textview, "field 'versionTextView'");
        target.container = finder.castView(finder.findRequiredView(source, R.id.list_item_container, "field 'container'"), R.id.list_item_container, "field 'container'");
        return unbinder;
    }

    protected ViewHolderUnbinder<T> createUnbinder(T target) {
        return new ViewHolderUnbinder<T>(target);
    }

    protected static class ViewHolderUnbinder<T extends ServerListViewAdapter.ViewHolder> implements Unbinder {
        private T target;

        protected ViewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbinding twice throws, since target is cleared after the first call.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                clearViews(target);
            }
            target = null;
        }

        /**
         * Must mirror all four assignments in bind, so the holder keeps no views after unbinding.
         */
        protected void clearViews(T target) {
            target.nameTextView = null;
            target.ipTextView = null;
            target.versionTextView = null;
            target.container = null;
        }
    }
}
