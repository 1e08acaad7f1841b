/*
 * Shows a form for five saved values, read by field as Wi-Fi SSID and password plus device IP,
 * name and password, kept in a private SharedPreferences file. onCreate fills each field from its
 * key, with an empty string when the key is missing. The save button checks that the required
 * fields are filled, then writes all five back with commit and shows a toast.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.annotation.Nullable;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rennovex.quickshare.phone.R;


public class EditOneStepShareScreenActivity extends AppCompatActivity {
    public ActionBar mActionBar;
    public EditText ssidEdit;
    public EditText wifiPasswordEdit;
    public EditText deviceIpEdit;
    public EditText deviceNameEdit;
    public EditText devicePasswordEdit;
    public Button saveButton;
    public SharedPreferences prefs;
    /**
     * The editor is taken once in onCreate and reused for every save, and each click rewrites all
     * five keys.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_one_step_share_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //DEL the shadow of ActionBar
        getSupportActionBar().setElevation(0);
        //Init ActionBar
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        TextView title = new TextView(this);
        title.setText(R.string.widget_edit_one_step_label_text);
        title.setTextSize(18.0f);
        title.setTextColor(Color.BLACK);
        RelativeLayout layout = new RelativeLayout(this);
        mActionBar.setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ActionBar.LayoutParams params = (ActionBar.LayoutParams) layout.getLayoutParams();
        // Keeps the vertical gravity bits and sets the horizontal part to center, so the title
        // sits in the middle of the bar.
        params.gravity = Gravity.CENTER_HORIZONTAL | (params.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK);
        layout.addView(title);
        mActionBar.setCustomView(layout, params);

        //Init view
        prefs = getSharedPreferences("app_widget_one_step_info.xml", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        ssidEdit = (EditText) findViewById(R.id.one_step_info_ssid_edittext);
        // A missing key yields an empty string, so a first visit shows blank fields.
        ssidEdit.setText(prefs.getString("one_step_ssid", ""));
        wifiPasswordEdit = (EditText) findViewById(R.id.one_step_info_spwd_edittext);
        wifiPasswordEdit.setText(prefs.getString("one_step_spwd", ""));
        deviceIpEdit = (EditText) findViewById(R.id.one_step_info_dip_edittext);
        deviceIpEdit.setText(prefs.getString("one_step_dip", ""));
        deviceNameEdit = (EditText) findViewById(R.id.one_step_info_dname_edittext);
        deviceNameEdit.setText(prefs.getString("one_step_dname", ""));
        devicePasswordEdit = (EditText) findViewById(R.id.one_step_info_dpwd_edittext);
        devicePasswordEdit.setText(prefs.getString("one_step_dpwd", ""));
        saveButton = (Button) findViewById(R.id.btn_sure_edit_one_step);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ssid = ssidEdit.getText().toString();
                String wifiPassword = wifiPasswordEdit.getText().toString();
                String deviceIp = deviceIpEdit.getText().toString();
                String deviceName = deviceNameEdit.getText().toString();
                String devicePassword = devicePasswordEdit.getText().toString();

                // SSID, Wi-Fi password, device IP and device name must be non-empty, while the
                // device password may be empty. For example, a blank IP shows the failure toast
                // and writes nothing, leaving earlier saved values in place.
                if (ssid.equals("") || wifiPassword.equals("") || deviceIp.equals("") || deviceName.equals("")) {
                    Toast.makeText(
                            EditOneStepShareScreenActivity.this,
                            getString(R.string.widget_edit_one_step_failed_label_text),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                prefsEditor.putString("one_step_ssid", ssid);
                prefsEditor.putString("one_step_spwd", wifiPassword);
                prefsEditor.putString("one_step_dip", deviceIp);
                prefsEditor.putString("one_step_dname", deviceName);
                prefsEditor.putString("one_step_dpwd", devicePassword);
                // commit writes synchronously on the main thread, and the success toast follows
                // whatever it returns.
                prefsEditor.commit();
                Toast.makeText(EditOneStepShareScreenActivity.this,
                        getString(R.string.widget_edit_one_step_ok_label_text),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Only the save button writes, so leaving through up navigation drops unsaved edits.
        finish();
        return super.onSupportNavigateUp();
    }
}
