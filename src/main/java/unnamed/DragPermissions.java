/*
 * Wraps the platform drag-and-drop permissions object behind an API-level check, so callers on
 * releases before API 24 get null instead of calling a method that does not exist there.
 * requestPermissions builds a wrapper only when the Activity returns permissions for the drag
 * event. release hands the held object back to the platform. The nested Api24Impl keeps the API 24
 * calls in their own class.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.app.Activity;
import android.os.Build;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;

public final class DragPermissions {

    @androidx.annotation.RestrictTo(androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    @Nullable
    public static DragPermissions requestPermissions(@NonNull Activity activity,
                                                    @NonNull DragEvent dragEvent) {
        // Below API 24 the request is skipped and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DragAndDropPermissions permissions = Api24Impl.requestPermissions(activity, dragEvent);
            // A null result from the Activity also gives null, so callers test the return value
            // for null.
            if (permissions != null) {
                return new DragPermissions(permissions);
            }
        }

        return null;
    }

    public final DragAndDropPermissions permissions;

    public DragPermissions(DragAndDropPermissions permissions) {
        this.permissions = permissions;
    }

    /**
     * Below API 24 this does nothing.
     */
    public void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Api24Impl.release(permissions);
        }
    }

    /**
     * With DoNotInline on each method, these calls stay out of callers that can run on older API
     * levels.
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.N)
    public static class Api24Impl {

        @androidx.annotation.DoNotInline
        public static void release(DragAndDropPermissions permissions) {
            permissions.release();
        }

        @androidx.annotation.DoNotInline
        public static DragAndDropPermissions requestPermissions(Activity activity,
                                                                DragEvent dragEvent) {
            return activity.requestDragAndDropPermissions(dragEvent);
        }
    }
}
