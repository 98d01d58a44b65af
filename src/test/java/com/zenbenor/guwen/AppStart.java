package com.zenbenor.guwen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the app from its launcher intent, as Android does. */
final class AppStart {
    static final String ANDROID_ID = "8f2c1a9e4b7d3065";
    static ActivityController<MainActivity> controller;

    /** The device's ANDROID_ID ("" for none) and the stored privacy answer, then the launcher start. */
    static MainActivity launch(String androidId, boolean privacyAgreed) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        if (privacyAgreed) {
            app.getSharedPreferences("s_bPrivacyAgreed", 0).edit().putBoolean("s_bPrivacyAgreed", true).commit();
        }
        MainActivity.m_sBooks = null; // a new process reads the catalogue again and makes new handlers
        MainBookStudyFragment.s_handler = null;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static MainActivity launch() {
        return launch(ANDROID_ID, true);
    }
}
