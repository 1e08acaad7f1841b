package com.rennovex.quickshare.phone.view.activity;

/**
 * The upload screen the play-control screens open (menu and upload buttons). Created only as far
 * as those callers need; its upload tabs come with the upload issue.
 */
public class UploadFileActivity extends BaseActivity {
}
