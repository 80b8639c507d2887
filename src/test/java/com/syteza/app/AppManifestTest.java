/*
 * Checks the app's manifest through Robolectric's package manager. It verifies that the WeChat
 * callback activity is exported and single-top and finishes right after being started with a
 * command extra. It also verifies that each custom permission in the app's generated Manifest
 * class belongs to com.syteza.app and is requested by the app.
 */
package com.syteza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.syteza.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManifestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void weChatStartsTheCallbackScreenWhichFinishes() throws Exception {
        ActivityInfo info = context.getPackageManager()
                .getActivityInfo(new ComponentName(context, WXEntryActivity.class), 0);
        assertTrue(info.exported);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);

        Intent intent = new Intent(context, WXEntryActivity.class).putExtra("_wxapi_command_type", 1);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertEquals(1, activity.getIntent().getIntExtra("_wxapi_command_type", 0));
        // The screen is expected to finish itself during setup, without doing any sign-in work.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyCustomPermissionIsDeclaredAndUsedByTheApp() throws Exception {
        PackageManager pm = context.getPackageManager();
        List<String> used = List.of(pm.getPackageInfo("com.syteza.app", PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        assertTrue(used.contains(android.Manifest.permission.CAMERA));
        // This Manifest is the app's generated com.syteza.app.Manifest, unlike android.Manifest
        // just above. Its count of five permissions must change whenever a permission is added or
        // removed.
        Field[] names = Manifest.permission.class.getFields();
        assertEquals(5, names.length);
        for (Field field : names) {
            String name = (String) field.get(null);
            // The permission name is the assertion message, so a failure reports which permission
            // went wrong.
            assertEquals(name, "com.syteza.app", pm.getPermissionInfo(name, 0).packageName);
            assertTrue(name, used.contains(name));
        }
    }
}
