/*
 * Gives each caller a new IoToMainTransformer, typed to its stream.
 */
package com.rx.transform

/**
 * 方法描述：线程切换工具
 */
object SchedulerUtils {
    fun <T> ioToMain(): IoToMainTransformer<T> {
        return IoToMainTransformer()
    }
}
