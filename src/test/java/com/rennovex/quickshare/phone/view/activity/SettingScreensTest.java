package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private final DisplayApplication app = ApplicationProvider.getApplicationContext();

    /** Scrolls the screen's list to the preference and taps its row. */
    static void tap(PreferenceFragmentCompat settings, int key) {
        RecyclerView list = settings.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(settings.getString(key));
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PreferenceFragmentCompat settingsOf(AppCompatActivity screen) {
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Renames the phone in the name dialog and flips automatic connect on a settings screen, starts
     * the app again and opens the screen again: both are kept.
     */
    private <T extends AppCompatActivity> void keepsNameAndAutoConnect(Class<T> screenClass) {
        ActivityController<T> screen = Robolectric.buildActivity(screenClass).setup();
        PreferenceFragmentCompat settings = settingsOf(screen.get());
        boolean autoConnect = DisplayApplication.autoConnect;

        tap(settings, R.string.key_base_label_text);
        DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((EditText) dialog.getDialog().findViewById(android.R.id.edit)).setText("Desk phone");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(settings, R.string.key_automatic_connect_switch_label_text);
        screen.pause().stop().destroy();

        DisplayApplication.autoConnect = autoConnect;
        PrefUtils.setDeviceName("");
        app.onCreate();
        assertEquals("Desk phone", PrefUtils.getDeviceName());
        assertEquals(!autoConnect, DisplayApplication.autoConnect);

        settings = settingsOf(Robolectric.buildActivity(screenClass).setup().get());
        assertEquals("Desk phone", ((EditTextPreference) settings.findPreference(app.getString(R.string.key_base_label_text))).getText());
        assertEquals(!autoConnect, ((SwitchPreferenceCompat) settings.findPreference(
                app.getString(R.string.key_automatic_connect_switch_label_text))).isChecked());
    }

    @Test
    public void settingKeepsItsChangesOverARestart() {
        keepsNameAndAutoConnect(SettingActivity.class);
    }

    @Test
    public void simpleFirstSettingKeepsItsChangesOverARestart() {
        keepsNameAndAutoConnect(SimpleFirstSettingActivity.class);
    }

    @Test
    public void simpleSecondSettingKeepsItsChangesOverARestart() {
        keepsNameAndAutoConnect(SimpleSecondSettingActivity.class);
    }

    @Test
    public void editOneStepKeepsWhatItSavesAndRefusesAnEmptyField() {
        ActivityController<EditOneStepShareScreenActivity> screen =
                Robolectric.buildActivity(EditOneStepShareScreenActivity.class).setup();
        EditOneStepShareScreenActivity edit = screen.get();
        edit.ssidEdit.setText("HomeNet");
        edit.saveButton.performClick();
        assertEquals(app.getString(R.string.widget_edit_one_step_failed_label_text), ShadowToast.getTextOfLatestToast());
        edit.wifiPasswordEdit.setText("secret");
        edit.deviceIpEdit.setText("127.0.0.1");
        edit.deviceNameEdit.setText("Box");
        edit.saveButton.performClick();
        assertEquals(app.getString(R.string.widget_edit_one_step_ok_label_text), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();

        edit = Robolectric.buildActivity(EditOneStepShareScreenActivity.class).setup().get();
        assertEquals("HomeNet", edit.ssidEdit.getText().toString());
        assertEquals("127.0.0.1", edit.deviceIpEdit.getText().toString());
    }

    @Test
    public void aboutUsCardsOpenTheirPages() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        String[] pages = {"http://vendor.example/?lang=en_US", "http://product.example/index_en.html",
                "http://product.example/index_help_en.html"};
        int[] cards = {R.id.cv_about_us_company_introduce, R.id.cv_about_us_app_download, R.id.cv_about_us_video_help};
        for (int i = 0; i < cards.length; i++) {
            View card = about.findViewById(cards[i]);
            assertTrue(card.isShown());
            card.performClick();
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(pages[i], opened.getDataString());
        }
    }

    @Test
    public void connectHelpShowsTheWaysToConnect() {
        ConnectHelpActivity help = Robolectric.buildActivity(ConnectHelpActivity.class).setup().get();
        TextView cast = help.findViewById(R.id.tv_two_way);
        assertTrue(cast.isShown());
        assertEquals(app.getString(R.string.connect_help_second_content2_title_label_text) + " "
                + app.getString(R.string.connect_help_second_content2_label_text), cast.getText().toString());
    }
}
