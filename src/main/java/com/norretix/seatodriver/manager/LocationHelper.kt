/*
 * A single shared helper that builds the ongoing notification for background location and starts
 * AMap location clients. buildNotification registers the notification channel once per instance,
 * caching the NotificationManager and a created flag so later calls only assemble a notification.
 * Each start method makes a new client, sets high accuracy with address lookup, attaches the
 * listener and starts it at once. The client is handed back to the caller, who must stop it; this
 * helper keeps no reference.
 */
package com.norretix.seatodriver.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.norretix.seatodriver.R

class LocationHelper private constructor() {

    /**
     * Fetched on the first call on Android 8.0 or later and reused after that; it stays null on
     * older versions.
     */
    private var notificationManager: NotificationManager? = null


    //默认经纬度
    val longitude: Double = 120.382935
    /**
     * Fixed fallback coordinates. Nothing in this class reads them, so callers decide when to use
     * them.
     */
    val latitude: Double = 36.066469

    /**
     * 用户可以看到的通知渠道的名字.
     */
    private val channelName = "BackgroundLocation"

    /**
     * Set once the channel is registered, so later calls skip creating it again. It lives in the
     * singleton and lasts as long as the process.
     */
    private var channelCreated: Boolean = false


    companion object {

        @Volatile
        private var instance: LocationHelper? = null

        /**
         * Synchronizing the whole method makes the null check and the creation atomic, so threads
         * racing on the first call still share one instance.
         */
        @Synchronized
        fun getInstance(): LocationHelper {

            if (instance == null) {
                instance = LocationHelper()
            }

            return instance!!
        }
    }

    /**
     * 初始化Notification Channel
     * 并获取通知
     *
     * @param context
     * @return
     */
    fun buildNotification(context: Context): Notification {
        //适配Android 8.0
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                //获取 NotificationManager
                notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            // The package name is the channel id, and the Notification.Builder below must get the
            // same id so notifications land in this channel.
            val channelId = context.packageName
            if (!channelCreated) {
                //构建 NotificationChannel
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel(channelId, channelName, importance)
                notificationChannel.enableLights(true)//设置提示灯
                notificationChannel.lightColor = ContextCompat.getColor(context, R.color.blue)//设置提示灯颜色
                notificationChannel.setShowBadge(true)//显示标志
                // A null sound makes the channel silent; on 8.0 and later the channel's settings
                // take precedence over the builder's setSound(null).
                notificationChannel.setSound(null, null)
                //通过 NotificationManager 创建 Channel
                notificationManager!!.createNotificationChannel(notificationChannel)
                channelCreated = true
            }
            Notification.Builder(context.applicationContext, channelId)
        } else {
            Notification.Builder(context.applicationContext)
        }
        builder.setSmallIcon(R.mipmap.icon)
                .setContentTitle(context.getString(R.string.app_name))     //用于显示的标题
                .setContentText("正在后台运行")    //用于显示通知的内容
                .setWhen(System.currentTimeMillis())   //指定通知被创建的时间，以毫秒为单位
                .setSound(null)
        // Before API 16, build() is unavailable, so the older notification property is read
        // instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.build()
        } else {
            builder.notification
        }
    }

    /**
     * 开始定时定位
     *
     * @param interval 毫秒
     */
    fun startIntervalLocation(context: Context, interval: Long, listener: AMapLocationListener): AMapLocationClient {

        // Each call creates a separate client, so calling again without stopping the previous one
        // leaves both running and reporting to their listeners.
        val locationClient = AMapLocationClient(context)
        val locationOption = AMapLocationClientOption()
        //获取更丰富的定位信息
        locationOption.isNeedAddress = true
        //高精度定位模式
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //持续定位
        locationOption.isOnceLocation = false
        //设置自动定位间隔
        locationOption.interval = interval

        //设置定位参数
        locationClient.setLocationOption(locationOption)
        //设置定位回调监听
        locationClient.setLocationListener(listener)
        // Started only after the options and listener are set, so the first fix already uses these
        // settings and reaches the listener. An interval of 2000 asks for a fix about every two
        // seconds.
        locationClient.startLocation()

        // The caller owns the returned client and must stop and destroy it to end the periodic
        // updates.
        return locationClient
    }

    /**
     * 开始单次定位
     */
    fun startSingleLocation(context: Context, listener: AMapLocationListener): AMapLocationClient {

        val locationClient = AMapLocationClient(context)
        val locationOption = AMapLocationClientOption()
        //获取更丰富的定位信息
        locationOption.isNeedAddress = true
        //高精度定位模式
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //获取一次定位结果
        locationOption.isOnceLocation = true
        //设置定位参数
        locationClient.setLocationOption(locationOption)
        //设置定位回调监听
        locationClient.setLocationListener(listener)
        // With isOnceLocation true a single result is requested. The client is still returned so
        // the caller can release it.
        locationClient.startLocation()

        return locationClient
    }


}
