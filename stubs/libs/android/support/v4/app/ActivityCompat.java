// Stand-in for the Android support library (v4 ActivityCompat): only the members this app calls.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    /** Asks the user through the platform; the result reaches the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Always calls the platform method, which only exists on API 23 and up; the real class
        // answers older versions itself with the current grants.
        activity.requestPermissions(permissions, requestCode);
    }
}
