/*
 * Binds the eight view fields of LocalContentActivity by resource id and hands back an unbinder
 * that clears them again. bind creates the unbinder first, then looks up each required view in
 * source and casts it to the field's type. The unbinder keeps the target until unbind, which nulls
 * the same eight fields and then drops the target. A second unbind call throws.
 */
package com.rennovex.andisplay.dlna.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.andisplay.R;

public class LocalContentActivity$$ViewBinder<T extends LocalContentActivity> implements ViewBinder<T> {

    /**
     * Subclasses can override this to return an unbinder whose clearFields also resets their own
     * fields.
     */
    protected ViewUnbinder<T> createUnbinder(T target){
        return new ViewUnbinder<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        // The quoted field text is what the required lookup reports when the id is absent from the
        // inflated layout.
        target.mContentLv = finder.castView(finder.findRequiredView(source, R.id.dlna_foundDevice_lv, "field 'mContentLv'"), R.id.dlna_foundDevice_lv, "field 'mContentLv'");
        target.mTitleView = finder.castView(finder.findRequiredView(source, R.id.title, "field 'mTitleView'"), R.id.title, "field 'mTitleView'");
        target.mProgressBarPreparing = finder.castView(finder.findRequiredView(source, R.id.load, "field 'mProgressBarPreparing'"), R.id.load, "field 'mProgressBarPreparing'");
        target.imageRadioBtn = finder.castView(finder.findRequiredView(source, R.id.rd_image, "field 'imageRadioBtn'"), R.id.rd_image, "field 'imageRadioBtn'");
        target.audioRadioBtn = finder.castView(finder.findRequiredView(source, R.id.rd_audio, "field 'audioRadioBtn'"), R.id.rd_audio, "field 'audioRadioBtn'");
        target.videoRadioBtn = finder.castView(finder.findRequiredView(source, R.id.rd_video, "field 'videoRadioBtn'"), R.id.rd_video, "field 'videoRadioBtn'");
        target.docRadioBtn = finder.castView(finder.findRequiredView(source, R.id.rd_doc, "field 'docRadioBtn'"), R.id.rd_doc, "field 'docRadioBtn'");
        target.contentRadioGroup = finder.castView(finder.findRequiredView(source, R.id.rg_content, "field 'contentRadioGroup'"), R.id.rg_content, "field 'contentRadioGroup'");
        return unbinder;
    }

    protected static class ViewUnbinder<T extends LocalContentActivity> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target){
            this.target = target;
        }

        /**
         * This must cover exactly the fields that bind assigns, or views outlive the unbind.
         */
        protected void clearFields(T target){
            target.mContentLv = null;
            target.mTitleView = null;
            target.mProgressBarPreparing = null;
            target.imageRadioBtn = null;
            target.audioRadioBtn = null;
            target.videoRadioBtn = null;
            target.docRadioBtn = null;
            target.contentRadioGroup = null;
        }

        @Override
        public final void unbind() {

            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            clearFields(target);

            // The target is dropped only after clearing, so the null check above turns a repeated
            // unbind into an IllegalStateException.
            this.target = null;
        }

    }
}
