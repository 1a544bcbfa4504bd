/*
 * Delivers a request's wrapped result; onSuccess may throw any Throwable, which callers must catch
 * or declare.
 */
package com.norretix.seatodriver.mvp.base;

import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity;

/**
 * 基础请求结果回调接口
 */

public interface ResultCallback<T> {

    void onSuccess(HttpResultEntity<T> t) throws Throwable;

    void onFailure(HttpResultEntity<T> httpResult);

}
