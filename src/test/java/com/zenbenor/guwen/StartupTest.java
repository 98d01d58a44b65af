/*
 * Tests MainActivity's startup gates: privacy consent, the phone-state permission prompt, the
 * WeChat login requirement and font-scale clamping. Each test launches through AppStart, then
 * drives the looper, dialogs and SharedPreferences with Robolectric shadows and reads
 * MainActivity's static handler and fields. openPrivacy launches with the device ID and a false
 * flag. It waits for the started PrivacyActivity and builds it from the captured intent.
 * latestAlert and message read the newest dialog and its text.
 */
package com.zenbenor.guwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Preferences written through this application stay visible to later launches within the same
     * test.
     */
    final Application app = RuntimeEnvironment.getApplication();

    PrivacyActivity openPrivacy() {
        AppStart.launch(AppStart.ANDROID_ID, false);
        // Advances the main looper clock by 500 ms so that work posted with up to that delay runs.
        // Otherwise no started intent is recorded and next is null.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent keeps its extras, and setup takes the activity through
        // create, start, resume and visible.
        return Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
    }

    boolean privacyStored() {
        // The file name and key are the same string. A missing value reads as false.
        return app.getSharedPreferences("s_bPrivacyAgreed", 0).getBoolean("s_bPrivacyAgreed", false);
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void privacyOkIsStoredAndNotShownAgain() {
        PrivacyActivity privacy = openPrivacy();
        assertTrue(MainActivity.s_this.m_progressBar.isShowing());
        WebView web = privacy.findViewById(R.id.webPrivacy);
        assertEquals("http://www.reader-site.example/guwen/Privacy.aspx", shadowOf(web).getLastLoadedUrl());

        privacy.findViewById(R.id.button_OK).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(privacyStored());
        // Accepting queues the ID check on MainActivity's handler.
        assertTrue(MainActivity.s_handler.hasMessages(MainActivity.M_Handler_CheckID));

        AppStart.launch(AppStart.ANDROID_ID, false);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // With consent stored, a relaunch starts no activity even after 600 ms.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void privacyCancelIsStoredAndQueuesAppExit() {
        PrivacyActivity privacy = openPrivacy();
        privacy.findViewById(R.id.button_Cancel).performClick();
        assertTrue(privacy.isFinishing());
        assertFalse(privacyStored());
        // contains separates a stored refusal from never having been asked, since both read as
        // false above.
        assertTrue(app.getSharedPreferences("s_bPrivacyAgreed", 0).contains("s_bPrivacyAgreed"));
        assertTrue(MainActivity.s_handler.hasMessages(MainActivity.M_Handler_AppExit));
        assertFalse(MainActivity.s_handler.hasMessages(MainActivity.M_Handler_CheckID));
    }

    @Test
    public void startUpAsksForPhonePermissionAndDenialIsToasted() {
        MainActivity main = AppStart.launch();
        AlertDialog prompt = latestAlert();
        assertTrue(prompt.isShowing());
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Code 11 must match the request code passed to onRequestPermissionsResult below.
        assertEquals(11, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        main.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("因本机识别码权限被禁止，无法正常使用本软件！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startUpWithoutDeviceIdRequiresWeChatLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Permission is granted but the ID is empty, so the login prompt appears.
        MainActivity main = AppStart.launch("", true);
        AlertDialog prompt = latestAlert();
        assertEquals("本软件需要使用微信登录才能正常使用!", message(prompt));

        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // No WeChat app is installed in the test environment, so accepting the prompt only shows a
        // toast.
        assertEquals("你还没有安装微信！\n必须安装微信后才能使用本软件。", ShadowToast.getTextOfLatestToast());

        main = AppStart.launch("", true);
        // Declining the prompt finishes MainActivity.
        latestAlert().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void weChatLoginIsRequiredOnlyWithoutIdOrWhenEnabledForAnInvalidSerial() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppStart.launch();
        assertNull(ShadowDialog.getLatestDialog());

        // commit writes synchronously, so the next launch already sees the setting.
        app.getSharedPreferences("EnableWXLogin", 0).edit().putInt("EnableWXLogin", 1).commit();
        AppStart.launch();
        assertEquals("本软件需要使用微信登录才能正常使用!", message(latestAlert()));

        // Clearing the recorded dialogs makes the null check below reflect only the third launch.
        ShadowDialog.reset();
        UserManager.SaveWXOpenID("oW3x_openid");
        // A saved open ID lifts the login requirement even when the ID is empty.
        AppStart.launch("", true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fontScaleIsClampedForMainActivity() {
        // Each pair is a requested scale and the expected scale: 1.3 is cut to 1.1, 0.85 is raised
        // to 1.0, and 1.1 stays as it is.
        float[][] cases = {{1.3f, 1.1f}, {0.85f, 1.0f}, {1.1f, 1.1f}};
        for (float[] scale : cases) {
            RuntimeEnvironment.setFontScale(scale[0]);
            MainActivity main = AppStart.launch();
            assertEquals(scale[1], main.getResources().getConfiguration().fontScale, 0.001f);
        }
    }
}
