// Stand-in for the status bar helper library (kept under its shipped class name): colours the status bar and switches it to dark icons.
package com.b.a;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class b {

    /** Paints the activity's status bar in the given colour. */
    public static void a(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Light mode: dark status bar icons and text, for a light status bar. */
    public static void b(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
