package com.norretix.seatodriver.prefs;

import com.norretix.seatodriver.manager.AppManager;

import java.io.File;

/**
 * Singleton holding the app's storage locations.
 */
public final class AppConfig {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    public final static AppConfig instance = new AppConfig();

    private AppConfig() {

    }

    /**
     * Folder for photos taken or compressed by the app, ending in "/" so a file name can be
     * appended.
     */
    public final String getPhotoCachePath() {
        // The folder itself is not created here.
        return AppManager.getInstance().context.getExternalCacheDir().getAbsolutePath() + File.separator + "photo" + File.separator;
    }
}
