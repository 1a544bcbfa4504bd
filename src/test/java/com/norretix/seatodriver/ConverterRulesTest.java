/*
 * Checks, through SmsCodePresenter, how each kind of reply reaches the view. A fail status from
 * the server goes to onFailure with the server's message. A request with no server at all goes to
 * showError with the network_error text and code -1. RecordingView keeps whichever callback fired
 * and counts showLoading up and hideLoading down. answer waits for any callback and then requires
 * the count to be back at zero.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norretix.seatodriver.mvp.base.BaseView;
import com.norretix.seatodriver.mvp.base.ResultCallback;
import com.norretix.seatodriver.mvp.contract.ViewContracts;
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity;
import com.norretix.seatodriver.mvp.presenter.SmsCodePresenter;

import org.junit.Test;

import stubserver.StubServer;
import stubserver.Store;

/** The response converter's branches and how presenters pass each outcome to their view. */
public class ConverterRulesTest extends JobSupport {

    static class RecordingView<T> implements BaseView, ResultCallback<T> {
        HttpResultEntity<T> success, failure;
        String error;
        int errorCode, loading;

        public void showLoading() { loading++; }
        public void hideLoading() { loading--; }
        public void showError(String message, int code) { error = message; errorCode = code; }
        public void onSuccess(HttpResultEntity<T> t) { success = t; }
        public void onFailure(HttpResultEntity<T> r) { failure = r; }
        /**
         * Any one of the three outcomes counts as answered, so the test can then check which one
         * was left null.
         */
        boolean answered() { return success != null || failure != null || error != null; }
    }

    static class RecordingSmsView extends RecordingView<String> implements ViewContracts.SmsCodeView {}

    private <T extends RecordingView<?>> T answer(T rec) {
        waitUntil("an answer", rec::answered);
        assertEquals("loading is hidden again", 0, rec.loading);
        return rec;
    }

    @Test
    public void failureGoesToOnFailureAndNoServerToShowError() {
        SmsCodePresenter sms = new SmsCodePresenter();
        RecordingSmsView bad = new RecordingSmsView();
        sms.attachView(bad);
        // A malformed mobile gets a fail reply, and its msg reaches onFailure unchanged.
        sms.sendSmsCode("12345");
        answer(bad);
        assertNull(bad.success);
        assertEquals("fail", bad.failure.getStatus());
        assertEquals("请输入正确的手机号", bad.failure.getMsg());

        // With the stub server stopped, the next request fails before any reply. A fresh presenter
        // and view are used, so the first view's fields cannot satisfy answer.
        StubServer.stop();
        RecordingSmsView offline = new RecordingSmsView();
        SmsCodePresenter offlinePresenter = new SmsCodePresenter();
        offlinePresenter.attachView(offline);
        offlinePresenter.sendSmsCode(Store.DEFAULT_MOBILE);
        answer(offline);
        assertEquals(app.getString(R.string.network_error), offline.error);
        assertEquals(-1, offline.errorCode);
        assertNull(offline.failure);
    }
}
