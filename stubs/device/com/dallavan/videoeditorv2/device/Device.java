// Stand-in for the device around the app under Robolectric: its media provider and its storage permissions.
// The media decoder stand-ins (ShadowRetriever, ShadowPlayer, ShadowVideo) are registered for every test by
// src/test/resources/robolectric.properties.
package com.dallavan.videoeditorv2.device;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.util.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    /**
     * Registers the media store provider; call it in each test before the app queries the media store. Puts the
     * app's own external folders (Android/data/...) under the external storage root, as on a device. Each test is
     * a new app process: the app's process-wide singletons start empty, not bound to an earlier test's application.
     */
    public static void install() {
        ReflectionHelpers.setStaticField(MediaDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Grants the storage permissions, as the user does when the app asks for them. */
    public static void grantStoragePermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
