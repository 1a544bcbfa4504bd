/*
 * Holds one shared instance, built when the companion is first loaded and returned by every
 * getInstance call. Reading context before BaseApplication assigns it throws, as it is lateinit.
 */
package com.norretix.seatodriver.manager

import android.content.Context
import com.norretix.seatodriver.mvp.model.entity.LoginEntity
import com.norretix.seatodriver.mvp.model.entity.UserEntity

/**
 * Process-wide holder of the signed-in driver and the application context.
 */
class AppManager {
    var loginEntity: LoginEntity? = null
    var userEntity: UserEntity? = null
    var token: String = ""
    var deviceId: String = ""
    lateinit var context: Context

    companion object {
        private val manager = AppManager()

        @JvmStatic
        fun getInstance(): AppManager = manager
    }
}
