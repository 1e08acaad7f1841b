/*
 * Shows the settings screen: a toolbar used as the action bar with a back arrow, and a
 * SettingsFragment placed in R.id.content. onCreate must set the content view and find the toolbar
 * before setupToolbar runs, since that method uses the field directly.
 */
package com.rennovex.andisplay.android;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

public class SettingActivity extends BaseActivity {
    Toolbar toolbar;

    /**
     * The background and up indicator are set only when an action bar exists after
     * setSupportActionBar.
     */
    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.title_activity_setting));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));
            actionBar.setHomeAsUpIndicator(R.drawable.return_white_72);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_common);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();
        // Uses the framework fragment manager, so SettingsFragment must be a framework Fragment.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        // Other menu items return false without calling super, leaving them unhandled here.
        return false;
    }
}
