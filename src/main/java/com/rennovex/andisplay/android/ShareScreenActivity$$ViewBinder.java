/*
 * Fills ShareScreenActivity's view fields from its layout in one pass and returns an Unbinder that
 * nulls them again. Each assignment looks a view up by id in source with ButterKnife's Finder and,
 * for typed fields, casts it to the field's declared widget type. The twenty-eight fields cover
 * connection status, mode and tool buttons, content radio buttons and groups, a content list and a
 * preparing progress bar. bind must complete before the activity touches any of them, and after
 * unbind all of them are null.
 */
package com.rennovex.andisplay.android;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ShareScreenActivity$$ViewBinder<T extends ShareScreenActivity> implements ViewBinder<T> {
    /**
     * Fields are assigned in order; if one lookup throws partway, the fields before it stay set
     * and no unbinder is returned.
     */
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        ShareScreenUnbinder<T> unbinder = createUnbinder(target);
        // The description string only appears in the error message, so it should name the field it
        // fills.
        target.mStatusTextView = finder.castView(finder.findRequiredView(source, R.id.connect_status_textview, "field 'mStatusTextView'"), R.id.connect_status_textview, "field 'mStatusTextView'");
        target.mDeviceNameTextView = finder.castView(finder.findRequiredView(source, R.id.connect_device_name, "field 'mDeviceNameTextView'"), R.id.connect_device_name, "field 'mDeviceNameTextView'");
        target.mDeviceIpTextView = finder.castView(finder.findRequiredView(source, R.id.connect_device_ip, "field 'mDeviceIpTextView'"), R.id.connect_device_ip, "field 'mDeviceIpTextView'");
        target.mActionButton = finder.castView(finder.findRequiredView(source, R.id.connect_button, "field 'mActionButton'"), R.id.connect_button, "field 'mActionButton'");
        target.mMirrorButton = finder.castView(finder.findRequiredView(source, R.id.mirror_button, "field 'mMirrorButton'"), R.id.mirror_button, "field 'mMirrorButton'");
        target.mCaptureButton = finder.castView(finder.findRequiredView(source, R.id.capture_button, "field 'mCaptureButton'"), R.id.capture_button, "field 'mCaptureButton'");
        target.mRemoteButton = finder.castView(finder.findRequiredView(source, R.id.remote_button, "field 'mRemoteButton'"), R.id.remote_button, "field 'mRemoteButton'");
        target.mRefreshButton = finder.castView(finder.findRequiredView(source, R.id.refresh_button, "field 'mRefreshButton'"), R.id.refresh_button, "field 'mRefreshButton'");
        target.mStarMirrorButton = finder.castView(finder.findRequiredView(source, R.id.start_mirror_button, "field 'mStarMirrorButton'"), R.id.start_mirror_button, "field 'mStarMirrorButton'");
        target.mDocumentButton = finder.castView(finder.findRequiredView(source, R.id.share_file_button, "field 'mDocumentButton'"), R.id.share_file_button, "field 'mDocumentButton'");
        target.mAudioButton = finder.castView(finder.findRequiredView(source, R.id.audio_button, "field 'mAudioButton'"), R.id.audio_button, "field 'mAudioButton'");
        target.mVideoButton = finder.castView(finder.findRequiredView(source, R.id.video_button, "field 'mVideoButton'"), R.id.video_button, "field 'mVideoButton'");
        target.mPictureButton = finder.castView(finder.findRequiredView(source, R.id.picture_button, "field 'mPictureButton'"), R.id.picture_button, "field 'mPictureButton'");
        target.mToolRemoteButton = finder.castView(finder.findRequiredView(source, R.id.remote_control_button, "field 'mToolRemoteButton'"), R.id.remote_control_button, "field 'mToolRemoteButton'");
        target.mToolSnapButton = finder.castView(finder.findRequiredView(source, R.id.snap_button, "field 'mToolSnapButton'"), R.id.snap_button, "field 'mToolSnapButton'");
        // mSnapContainer, mMediaLayout, mModuleView and mOperationView are plain View fields, so
        // they skip castView and take the found view as is.
        target.mSnapContainer = finder.findRequiredView(source, R.id.snap_container, "field 'mSnapContainer'");
        target.mMediaLayout = finder.findRequiredView(source, R.id.layout_mode_media, "field 'mMediaLayout'");
        target.mContentLv = finder.castView(finder.findRequiredView(source, R.id.content_listview, "field 'mContentLv'"), R.id.content_listview, "field 'mContentLv'");
        target.mTitleView = finder.castView(finder.findRequiredView(source, R.id.content_title, "field 'mTitleView'"), R.id.content_title, "field 'mTitleView'");
        target.mProgressBarPreparing = finder.castView(finder.findRequiredView(source, R.id.progress_bar_preparing, "field 'mProgressBarPreparing'"), R.id.progress_bar_preparing, "field 'mProgressBarPreparing'");
        // The four content radio buttons and the two radio groups are separate fields, each group
        // looked up by its own id rather than taken from a button.
        target.imageRadioBtn = finder.castView(finder.findRequiredView(source, R.id.radio_btn_image, "field 'imageRadioBtn'"), R.id.radio_btn_image, "field 'imageRadioBtn'");
        target.audioRadioBtn = finder.castView(finder.findRequiredView(source, R.id.radio_btn_audio, "field 'audioRadioBtn'"), R.id.radio_btn_audio, "field 'audioRadioBtn'");
        target.videoRadioBtn = finder.castView(finder.findRequiredView(source, R.id.radio_btn_video, "field 'videoRadioBtn'"), R.id.radio_btn_video, "field 'videoRadioBtn'");
        target.docRadioBtn = finder.castView(finder.findRequiredView(source, R.id.radio_doc, "field 'docRadioBtn'"), R.id.radio_doc, "field 'docRadioBtn'");
        target.contentRadioGroup = finder.castView(finder.findRequiredView(source, R.id.radioGroup_content, "field 'contentRadioGroup'"), R.id.radioGroup_content, "field 'contentRadioGroup'");
        target.modeRadioGroup = finder.castView(finder.findRequiredView(source, R.id.radioGroup_mode, "field 'modeRadioGroup'"), R.id.radioGroup_mode, "field 'modeRadioGroup'");
        target.mModuleView = finder.findRequiredView(source, R.id.LinearLayout_mode, "field 'mModuleView'");
        target.mOperationView = finder.findRequiredView(source, R.id.LinearLayout_content, "field 'mOperationView'");
        return unbinder;
    }

    /**
     * Protected hook: a subclass of this binder can return an unbinder that clears more fields.
     */
    protected ShareScreenUnbinder<T> createUnbinder(T target) {
        return new ShareScreenUnbinder<T>(target);
    }

    /**
     * Holds the activity only until unbind, which clears the reference so the unbinder no longer
     * keeps the activity reachable.
     */
    protected static class ShareScreenUnbinder<T extends ShareScreenActivity> implements Unbinder {
        private T target;

        protected ShareScreenUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds target null and throws, so the bindings are cleared once.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                clearViews(target);
            }
            target = null;
        }

        /**
         * Must null every field bind assigns; one added to bind but not here keeps its view
         * reachable from the activity after unbind.
         */
        protected void clearViews(T target) {
            target.mStatusTextView = null;
            target.mDeviceNameTextView = null;
            target.mDeviceIpTextView = null;
            target.mActionButton = null;
            target.mMirrorButton = null;
            target.mCaptureButton = null;
            target.mRemoteButton = null;
            target.mRefreshButton = null;
            target.mStarMirrorButton = null;
            target.mDocumentButton = null;
            target.mAudioButton = null;
            target.mVideoButton = null;
            target.mPictureButton = null;
            target.mToolRemoteButton = null;
            target.mToolSnapButton = null;
            target.mSnapContainer = null;
            target.mMediaLayout = null;
            target.mContentLv = null;
            target.mTitleView = null;
            target.mProgressBarPreparing = null;
            target.imageRadioBtn = null;
            target.audioRadioBtn = null;
            target.videoRadioBtn = null;
            target.docRadioBtn = null;
            target.contentRadioGroup = null;
            target.modeRadioGroup = null;
            target.mModuleView = null;
            target.mOperationView = null;
        }
    }
}
