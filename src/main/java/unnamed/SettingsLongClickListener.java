/*
 * Opens SettingActivity on a long press of any view it is set on, starting it through the given
 * FindDeviceFragment, and returns true so the long press is consumed.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.rennovex.quickshare.phone.view.activity.SettingActivity;

public class SettingsLongClickListener implements View.OnLongClickListener {
    private final FindDeviceFragment fragment;

    public SettingsLongClickListener(FindDeviceFragment findDeviceFragment) {
        this.fragment = findDeviceFragment;
    }

    @Override
    public boolean onLongClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
        fragment.startActivity(intent);
        return true;
    }
}
