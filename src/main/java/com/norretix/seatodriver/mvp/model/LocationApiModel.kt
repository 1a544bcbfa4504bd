/*
 * Wraps three location-service requests as Observables for presenters: uploading one position
 * sample, fetching the positions stored for an id, and uploading a log event. Each method takes
 * the service from HttpManager's singleton and applies SchedulerUtils.ioToMain() before returning,
 * so callers subscribe directly. The class holds no state of its own.
 */
package com.norretix.seatodriver.mvp.model

import com.rx.transform.SchedulerUtils
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.manager.HttpManager
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.model.entity.LocationEntity
import com.norretix.seatodriver.mvp.model.entity.UploadLocationEntity
import io.reactivex.Observable

/**
 * API 数据 Model
 */
class LocationApiModel {

    /**
     * 上传位置信息
     */
    fun postLocation(latitude: Double, longitude: Double, speed: Float, bearing: Float, time: Long, orderId: String, driverId: String, stage: String): Observable<HttpResultEntity<UploadLocationEntity>> {
        // The first argument is a fixed string, so every sample sent from here carries the same
        // value.
        return HttpManager.getInstance()
            .locationService
            .uploadLocation("haidao_driver", latitude, longitude, speed, bearing, time, orderId, driverId, stage)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取位置列表
     */
    fun fetchLocations(id: String): Observable<HttpResultEntity<ListEntity<LocationEntity>>> {
        return HttpManager.getInstance()
            .locationService
            .getOrderLocations(id)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 上传日志事件
     */
    fun uploadLogEvent(stage: String, title: String): Observable<HttpResultEntity<String>> {
        // With no login entity or a null mobile, an empty string is sent instead of failing;
        // AppManager is read at call time.
        val mobile = AppManager.getInstance().loginEntity?.mobile ?: ""
        val truckId = AppManager.getInstance().token
        val driverId = AppManager.getInstance().deviceId
        return HttpManager.getInstance()
            .locationService
            .uploadLogEvent(stage, mobile, truckId, driverId, 1, "truck", title, "", "")
            .compose(SchedulerUtils.ioToMain())
    }

}
