/*
 * Hooks a view implements to show loading, hide it and report errors.
 */
package com.norretix.seatodriver.mvp.base;

/**
 * 基础View层接口
 */

public interface BaseView {

    void showLoading();

    void showError(String message, int code);

    void hideLoading();

}
