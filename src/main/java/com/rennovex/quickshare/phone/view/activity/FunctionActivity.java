package com.rennovex.quickshare.phone.view.activity;

/**
 * Not finished yet: the main screen after a box is chosen; its issue writes it.
 */
public class FunctionActivity extends BaseActivity {
}
