// Stand-in for the plugin-game runtime: a plain screen that "runs" the game, showing its name.
package com.uc108.mobile.runtime;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PlatformActivity extends Activity {
    private static PlatformActivity activity;

    /** The running game screen, or null. */
    public static PlatformActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        TextView tvGame = new TextView(this);
        String gameName = getIntent().getStringExtra("gameName");
        if (gameName != null) {
            tvGame.setText(gameName);
        }
        setContentView(tvGame);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    public void terminateRuntime() {
        finish();
    }
}
