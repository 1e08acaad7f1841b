/*
 * Opens SettingActivity on a long press with flavorBoolean set to true, launched from the given
 * fragment's activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennovex.quickshare.phone.view.activity.SettingActivity;

public class SettingLongClickListener implements View.OnLongClickListener {
    public final CastScreenCodeFragment fragment;

    public SettingLongClickListener(final CastScreenCodeFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public boolean onLongClick(View view) {
        Intent setting = new Intent(this.fragment.getActivity(), SettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("flavorBoolean", true);
        setting.putExtras(bundle);
        this.fragment.startActivity(setting);
        // Returning true consumes the long press; the fragment's own side-bar click passes false
        // instead.
        return true;
    }
}
