package com.rx.transform

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 方法描述：在子线程中进行数据请求，在主线程中执行结果返回
 */
class IoToMainTransformer<T> : BaseSchedulerTransformer<T>(Schedulers.io(), AndroidSchedulers.mainThread())
