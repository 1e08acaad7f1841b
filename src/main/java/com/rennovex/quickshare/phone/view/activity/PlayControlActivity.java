/*
 * Shows two tabs in a custom action bar, a remote file-management fragment and an on-demand
 * fragment, swapped in fl_play_control_fragment. Each tab click unchecks the other tab, swaps the
 * fragment and posts BusEvent codes 511 and then 539 on the default EventBus. The activity also
 * listens on that bus and finishes on code 200 or 206. Its options menu opens UploadFileActivity.
 * The bus registration made in onCreate, before the content is built, is removed in onDestroy.
 */
package com.rennovex.quickshare.phone.view.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.NonNull;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennovex.quickshare.phone.R;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import unnamed.OnDemandFragment;
import unnamed.RemoteFileManagementFragment;

public class PlayControlActivity extends BaseActivity {
    public ActionBar actionBar;
    public RemoteFileManagementFragment fileManagerFragment;
    public OnDemandFragment onDemandFragment;

    /**
     * Gets the shared fragment instances and shows the file manager, then inflates
     * custom_view_actionbar_play_control and wires its back arrow and two radio tabs.
     */
    private void setupCustomActionBar() {
        fileManagerFragment = new RemoteFileManagementFragment();
        // The getInstance result replaces the new object, so tab switches reuse the same fragment.
        this.fileManagerFragment = RemoteFileManagementFragment.getInstance();
        this.onDemandFragment = new OnDemandFragment();
        // Same here: the on-demand tab always swaps in this shared instance.
        this.onDemandFragment = OnDemandFragment.getInstance();
        // The file manager fragment is shown first, before any tab is clicked.
        this.changeFragment(this.fileManagerFragment);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater)this.getSystemService("layout_inflater");
        View customView = inflater.inflate(R.layout.custom_view_actionbar_play_control, null);
        ImageView backView = (ImageView)customView.findViewById(R.id.actionbar_back);
        // Declared final so each tab's click listener can reach the other tab.
        final RadioButton fileManagerTab = (RadioButton)customView.findViewById(R.id.actionbar_tab_file_manager);
        final RadioButton onDemandTab = (RadioButton)customView.findViewById(R.id.actionbar_tab_on_demand);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayControlActivity.this.finish();
            }
        });
        fileManagerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View v) {
                // Each tab clears the other's checked state itself before swapping the fragment.
                onDemandTab.setChecked(false);
                PlayControlActivity.this.changeFragment(PlayControlActivity.this.fileManagerFragment);
                // Posted on every tab click, even when that tab is already showing, with 511
                // always before 539.
                EventBus.getDefault().post(new BusEvent(511));
                EventBus.getDefault().post(new BusEvent(539));
            }
        });
        onDemandTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View v) {
                fileManagerTab.setChecked(false);
                PlayControlActivity.this.changeFragment(PlayControlActivity.this.onDemandFragment);
                EventBus.getDefault().post(new BusEvent(511));
                EventBus.getDefault().post(new BusEvent(539));
            }
        });
        this.actionBar = this.getSupportActionBar();
        // 16 is DISPLAY_SHOW_CUSTOM. The mask 26 (2|8|16) covers SHOW_HOME, SHOW_TITLE and
        // SHOW_CUSTOM, so the custom view is turned on and home and title are turned off.
        this.actionBar.setDisplayOptions(16, 26);
        // -1 is MATCH_PARENT in both directions, so the custom view fills the bar.
        this.actionBar.setCustomView(customView, new ActionBar.LayoutParams(-1, -1));
    }

    private void initContent() {
        this.setupCustomActionBar();
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // No back stack entry is added. The custom back arrow finishes the activity instead of
        // undoing a swap.
        transaction.replace(R.id.fl_play_control_fragment, fragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 locks portrait orientation, and 128 keeps the screen on.
        this.setRequestedOrientation(1);
        this.getWindow().setFlags(128, 128);
        this.setContentView(R.layout.activity_play_control);
        this.getSupportActionBar().setElevation(0.0F);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // Runs after setContentView, so fl_play_control_fragment exists for the first transaction.
        this.initContent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_play_control_activity, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_upload_file) {
            // Opens the upload screen, then falls through to super just as any other item does.
            this.startActivity(new Intent(this, UploadFileActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        int what = event.getCode();
        // Codes 200 and 206 close this screen, and other codes are ignored.
        if(what == 200 || what == 206) {
            this.finish();
        }

    }
}
