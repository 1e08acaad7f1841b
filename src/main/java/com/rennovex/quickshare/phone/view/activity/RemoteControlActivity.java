package com.rennovex.quickshare.phone.view.activity;

/**
 * Not finished yet: the remote-control screen the document screen opens once a document plays
 * on the box; the remote-control issue joins it to andisplay's RemoteControlActivity.
 */
public class RemoteControlActivity extends BaseActivity {
}
