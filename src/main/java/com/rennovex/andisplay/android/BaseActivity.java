package com.rennovex.andisplay.android;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the andisplay client's screens: an AppCompat activity, so they have the support
 * action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
