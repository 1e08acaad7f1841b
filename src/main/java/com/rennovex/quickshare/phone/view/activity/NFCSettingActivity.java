/*
 * Lets the user enter five fields (ssid, spwd, dip, dname, dpwd), saves them to shared
 * preferences, joins them into a slash-separated payload and writes that payload to an NFC tag. In
 * onCreate it loads the saved values into the edit texts, checks for an enabled NFC adapter and
 * builds a PendingIntent that points back to this activity. onResume and onPause turn foreground
 * dispatch on and off, so tags found while the screen is in front come back through onNewIntent.
 * The sure button builds the payload and tries the current intent first. Each later tag is written
 * with the stored payload. writeNfc builds a three-record NDEF message and either writes it to an
 * NDEF tag or formats an NdefFormatable tag with it.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.annotation.RequiresApi;
import androidx.annotation.Nullable;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import androidx.appcompat.app.ActionBar;

import com.rennovex.quickshare.phone.R;


public class NFCSettingActivity extends BaseActivity {
    public static final String TAG = "NFCSettingActivity";
    public ActionBar actionBar;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public EditText ssidEdit;
    public EditText spwdEdit;
    public EditText dipEdit;
    public EditText dnameEdit;
    public EditText dpwdEdit;
    public Button sureButton;
    public NfcAdapter nfcAdapter;
    /**
     * Set by the sure button. onNewIntent writes only while this is non-empty, so tags scanned
     * before the first valid click are ignored.
     */
    public String payload;
    /**
     * Handed to enableForegroundDispatch in onResume, so discovered-tag intents are sent back to
     * this activity.
     */
    public PendingIntent pendingIntent;

    private void initViews() {
        // 128 is FLAG_KEEP_SCREEN_ON, which keeps the display on while this activity is shown.
        this.getWindow().setFlags(128, 128);
        this.setContentView(R.layout.activity_nfc_setting);
        this.getSupportActionBar().setElevation(0.0F);
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayShowCustomEnabled(true);
        TextView customView = new TextView(this);
        customView.setText(R.string.nfc_setting_activity_label_text);
        customView.setTextSize(18.0F);
        // -16777216 is opaque black (0xFF000000).
        customView.setTextColor(-16777216);
        LinearLayout titleLayout = new LinearLayout(this);
        // The view is set once with WRAP_CONTENT (-2) params so it gets ActionBar.LayoutParams
        // that can be read back and adjusted below.
        this.actionBar.setCustomView(titleLayout, new ActionBar.LayoutParams(-2, -2));
        ActionBar.LayoutParams params = (ActionBar.LayoutParams)titleLayout.getLayoutParams();
        // center the title horizontally
        params.gravity = 1 | params.gravity & ~7;
        titleLayout.addView(customView);
        // The custom view is set again with the edited params so the new gravity takes effect.
        this.actionBar.setCustomView(titleLayout, params);
        // Mode 0 is MODE_PRIVATE. The sure button writes the same five keys back, so saved values
        // reappear on the next launch.
        this.prefs = this.getSharedPreferences("app_nfc_setting_info.xml", 0);
        this.prefsEditor = this.prefs.edit();
        this.ssidEdit = (EditText)this.findViewById(R.id.nfc_setting_ssid_edittext);
        // Keys that were never saved load as empty strings.
        this.ssidEdit.setText(this.prefs.getString("nfc_setting_ssid", ""));
        this.spwdEdit = (EditText)this.findViewById(R.id.nfc_setting_spwd_edittext);
        this.spwdEdit.setText(this.prefs.getString("nfc_setting_spwd", ""));
        this.dipEdit = (EditText)this.findViewById(R.id.nfc_setting_dip_edittext);
        this.dipEdit.setText(this.prefs.getString("nfc_setting_dip", ""));
        this.dnameEdit = (EditText)this.findViewById(R.id.nfc_setting_dname_edittext);
        this.dnameEdit.setText(this.prefs.getString("nfc_setting_dname", ""));
        this.dpwdEdit = (EditText)this.findViewById(R.id.nfc_setting_dpwd_edittext);
        this.dpwdEdit.setText(this.prefs.getString("nfc_setting_dpwd", ""));
    }

    @RequiresApi(
            api = 21
    )
    public final void writeNfc(Tag tag, String payload) {
        Log.e("NFCSettingActivity", "writeNFC");
        // External-type record that carries the payload as bytes in the platform default charset.
        NdefRecord nr = NdefRecord.createExternal("vndcn.com", "nfc",payload.getBytes());
        // Android Application Record naming this package, so a phone that reads the tag is
        // directed to this app.
        NdefRecord nr1 = NdefRecord.createApplicationRecord(this.getPackageName());
        NdefRecord nr2 =  NdefRecord.createUri("https://app.example");
        NdefMessage message = new NdefMessage(new NdefRecord[]{nr, nr1, nr2});
        // Encoded length of the whole message, checked against the tag's capacity before writing.
        int size = message.toByteArray().length;

        try {
            // Ndef.get returns null for a tag that is not already NDEF-formatted, which sends it
            // to the formatting branch.
            Ndef mifareUltralight = Ndef.get(tag);
            if(mifareUltralight != null) {
                mifareUltralight.connect();
                try {
                    // A read-only tag, or one smaller than the message, returns without writing or
                    // showing a toast. The finally block still closes the connection.
                    if(!mifareUltralight.isWritable()) {
                        return;
                    }
                    if(mifareUltralight.getMaxSize() < size) {
                        return;
                    }

                    // A FormatException is only logged, so it shows no toast. An IOException from
                    // the write passes through the finally block to the outer catch, which shows
                    // the failure toast.
                    try {
                        mifareUltralight.writeNdefMessage(message);
                        Toast.makeText(this, this.getString(R.string.nfc_setting_write_successful_toast_label_text), Toast.LENGTH_LONG).show();
                    } catch (FormatException e) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        mifareUltralight.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // tag is not NDEF formatted yet: format it with the message
                NdefFormatable ndefFormatable = NdefFormatable.get(tag);
                ndefFormatable.connect();
                try {
                    // format both formats the tag and writes the message, so no separate write
                    // follows.
                    ndefFormatable.format(message);
                } finally {
                    if(ndefFormatable.isConnected()) {
                        ndefFormatable.close();
                    }
                }

                Toast.makeText(this, this.getString(R.string.nfc_setting_write_successful_toast_label_text), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, this.getString(R.string.nfc_setting_write_failed_toast_label_text), Toast.LENGTH_LONG).show();
        }

    }

    @RequiresApi(
            api = 21
    )
    public final void processIntent(Intent intent, String payload) {
        // The key is NfcAdapter.EXTRA_TAG. An intent that did not come from tag discovery has no
        // tag, and the call only logs.
        Tag tag = (Tag)intent.getParcelableExtra("android.nfc.extra.TAG");
        if(tag == null) {
            Log.e("NfcWriteActivity", "doSomethingWithIntent:tag is null");
        } else {
            this.writeNfc(tag, payload);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int version = Build.VERSION.SDK_INT;
        this.initViews();
        // Without an adapter, or with NFC switched off, the activity finishes at once, before the
        // PendingIntent and the button are set up.
        if(this.nfcAdapter == null) {
            this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if(this.nfcAdapter == null) {
                Toast.makeText(this, R.string.nfc_no_adapter_label_text, Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }

            if(!this.nfcAdapter.isEnabled()) {
                Toast.makeText(this, R.string.nfc_close_label_text, Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }
        }

        // FLAG_MUTABLE on Android 12+, no flags before
        if(version >= 31) {
            this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NFCSettingActivity.class), 33554432);
        } else {
            this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NFCSettingActivity.class), 0);
        }

        // The button is wired only after the adapter checks pass.
        this.sureButton = (Button)this.findViewById(R.id.btn_sure_edit_nfc_setting);
        this.sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = NFCSettingActivity.this.ssidEdit.getText().toString();
                String spwd = NFCSettingActivity.this.spwdEdit.getText().toString();
                String dip = NFCSettingActivity.this.dipEdit.getText().toString();
                String dname = NFCSettingActivity.this.dnameEdit.getText().toString();
                String dpwd = NFCSettingActivity.this.dpwdEdit.getText().toString();
                // dip and dname are required. ssid, spwd and dpwd may be empty, and nothing is
                // saved when a required field is blank.
                if(!dip.equals("") && !dname.equals("")) {
                    NFCSettingActivity.this.prefsEditor.putString("nfc_setting_ssid", ssid);
                    NFCSettingActivity.this.prefsEditor.putString("nfc_setting_spwd", spwd);
                    NFCSettingActivity.this.prefsEditor.putString("nfc_setting_dip", dip);
                    NFCSettingActivity.this.prefsEditor.putString("nfc_setting_dname", dname);
                    NFCSettingActivity.this.prefsEditor.putString("nfc_setting_dpwd", dpwd);
                    // commit writes synchronously, so the values are stored before the write
                    // attempt starts.
                    NFCSettingActivity.this.prefsEditor.commit();
                    // "#" stands for an empty optional field in the payload
                    if(ssid.equals("")) {
                        ssid = "#";
                    }

                    if(spwd.equals("")) {
                        spwd = "#";
                    }

                    if(dpwd.equals("")) {
                        dpwd = "#";
                    }

                    // Example: ssid "", spwd "a", dip "d1", dname "n1", dpwd "" gives
                    // "#/a/d1/n1/#".
                    NFCSettingActivity.this.payload = ssid + "/" + spwd + "/" + dip + "/" + dname + "/" + dpwd;
                    Toast.makeText(NFCSettingActivity.this, NFCSettingActivity.this.getString(R.string.nfc_setting_start_write_toast_label_text), Toast.LENGTH_LONG).show();
                    // Tries the intent that started the activity. If that intent holds no tag,
                    // nothing is written now, and the stored payload waits for the next tag
                    // delivered to onNewIntent.
                    NFCSettingActivity.this.processIntent(NFCSettingActivity.this.getIntent(), NFCSettingActivity.this.payload);
                } else {
                    Toast.makeText(NFCSettingActivity.this, NFCSettingActivity.this.getString(R.string.nfc_setting_null_toast_label_text), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground dispatch is allowed only while resumed, so it is turned off here and turned
        // on again in onResume.
        this.nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null filters and tech lists make every discovered tag come to this activity while it is
        // resumed.
        this.nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, null, null);
    }

    @Override
    @RequiresApi(
            api = 21
    )
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Once a payload exists, each new tag gets that same payload, so several tags can be
        // written in a row without pressing the button again.
        if(!TextUtils.isEmpty(this.payload)) {
            this.processIntent(intent, this.payload);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish runs before super, so up navigation simply closes this screen.
        this.finish();
        return super.onSupportNavigateUp();
    }
}
