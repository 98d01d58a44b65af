package com.zenbenor.guwen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher. It keeps itself in s_this and starts MainActivity, which finishes it.
 */
public class StartActivity extends Activity {
    public static StartActivity s_this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_this = this;
        startActivity(new Intent(this, MainActivity.class));
    }
}
