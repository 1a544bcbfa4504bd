/*
 * At start the app context goes into AppManager, and any login saved under LoginPrefs' key is
 * parsed back into AppManager.loginEntity before the logger starts. SdkHelper takes a subscriber
 * off EventBus.
 */
package com.norretix.seatodriver.app

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.model.entity.LoginEntity
import com.norretix.seatodriver.prefs.LoginPrefs
import com.norretix.seatodriver.util.LogUtil
import org.greenrobot.eventbus.EventBus

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // HttpManager reads this context when it is first built, so it is set before anything
        // else.
        AppManager.getInstance().context = applicationContext
        // The login saved by the last session, if any
        val json = PreferenceManager.getDefaultSharedPreferences(this).getString(LoginPrefs.INSTANCE.loginKey, null)
        // With no saved value loginEntity stays null, and requests carry no token header.
        if (json != null) {
            AppManager.getInstance().loginEntity = Gson().fromJson(json, LoginEntity::class.java)
        }
        LogUtil.initLogger()
    }

    /**
     * Releases what a component left registered with the app's SDKs.
     */
    object SdkHelper {
        fun unregister(subscriber: Any) {
            // The check turns a call for a subscriber that is not registered into a no-op.
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber)
            }
        }
    }

    companion object {
        @JvmStatic
        fun getSdkHelper(context: Context): SdkHelper = SdkHelper
    }
}
