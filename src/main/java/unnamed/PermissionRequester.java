package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rennovex.quickshare.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions the app's way: while the system permission dialog is up, a card at
 * the top of the screen says what the asked-for permissions are used for (location, microphone,
 * camera, nearby devices, phone). The screen removes the card with {@link #clear} when the result
 * arrives and when it is destroyed.
 */
public final class PermissionRequester {

    /** Tag of the purpose card in the activity's content view. */
    private static final String PURPOSE_CARD_TAG = "unnamed.PermissionRequester.purposeCard";

    private PermissionRequester() {
    }

    /**
     * Shows the purpose card for the permissions not granted yet, then asks for all of them. The
     * result arrives in the activity's onRequestPermissionsResult under requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        clear(activity);
        // Before API 23 there is no dialog: permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.isFinishing()) {
            showPurposeCard(activity, permissions);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Removes the purpose card, if one is showing. */
    public static void clear(Activity activity) {
        // peekDecorView does not create a window decor that is not there yet.
        View decor = activity.getWindow() != null ? activity.getWindow().peekDecorView() : null;
        if (decor == null) {
            return;
        }
        View card = decor.findViewWithTag(PURPOSE_CARD_TAG);
        if (card != null) {
            ViewParent parent = card.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(card);
            }
        }
    }

    private static void showPurposeCard(Activity activity, String[] permissions) {
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        card.setBackground(background);
        card.setElevation(8 * density);

        // One title and message per purpose, each shown once.
        List<Integer> shown = new ArrayList<>();
        for (String permission : permissions) {
            int[] purpose = purposeOf(permission);
            if (purpose == null || shown.contains(purpose[0])
                    || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            shown.add(purpose[0]);
            card.addView(textView(activity, purpose[0], 16, true, padding / 4));
            card.addView(textView(activity, purpose[1], 14, false, padding / 2));
        }
        if (shown.isEmpty()) {
            return;
        }
        card.setTag(PURPOSE_CARD_TAG);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        params.setMargins(padding, padding, padding, 0);
        ((FrameLayout) content).addView(card, params);
    }

    /**
     * Title and message strings of the purpose of a permission, or null for one without a stated
     * purpose (storage, Wi-Fi state, notifications, foreground service).
     */
    private static int[] purposeOf(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                return new int[]{R.string.permission_purpose_location_title, R.string.permission_purpose_location_message};
            case Manifest.permission.RECORD_AUDIO:
                return new int[]{R.string.permission_purpose_microphone_title, R.string.permission_purpose_microphone_message};
            case Manifest.permission.CAMERA:
                return new int[]{R.string.permission_purpose_camera_title, R.string.permission_purpose_camera_message};
            case Manifest.permission.NEARBY_WIFI_DEVICES:
            case Manifest.permission.BLUETOOTH_SCAN:
            case Manifest.permission.BLUETOOTH_CONNECT:
            case Manifest.permission.BLUETOOTH_ADVERTISE:
                return new int[]{R.string.permission_purpose_nearby_title, R.string.permission_purpose_nearby_message};
            case Manifest.permission.READ_PHONE_STATE:
                return new int[]{R.string.permission_purpose_phone_title, R.string.permission_purpose_phone_message};
            default:
                return null;
        }
    }

    private static TextView textView(Activity activity, int textRes, int sizeSp, boolean bold, int bottomPadding) {
        TextView view = new TextView(activity);
        view.setText(textRes);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(bold ? 0xFF222222 : 0xFF666666);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setPadding(0, 0, 0, bottomPadding);
        return view;
    }
}
