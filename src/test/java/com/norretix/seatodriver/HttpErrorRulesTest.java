/*
 * Checks HttpExceptionUtil's mapping from a failed request's throwable to a message and code. A
 * Retrofit HttpException gives network_error with its HTTP status. Timeouts, refused connections
 * and unknown hosts give network_error with -1. Gson and org.json parse errors give data_error.
 * IllegalArgumentException gives server_error. A NullPointerException gives unknown_error, and
 * every case other than the HTTP one expects -1.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParseException;
import com.norretix.seatodriver.util.HttpExceptionUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import retrofit2.Response;

/** What a presenter's showError gets for each kind of failed request. */
@RunWith(RobolectricTestRunner.class)
public class HttpErrorRulesTest {

    private static void check(Throwable error, int message, int code) {
        // The throwable's toString is used as the assertion message, so a failure names the case.
        assertEquals(error.toString(), RuntimeEnvironment.getApplication().getString(message), HttpExceptionUtil.INSTANCE.getErrorMessage(error));
        assertEquals(error.toString(), code, HttpExceptionUtil.INSTANCE.getErrorCode(error));
    }

    @Test
    public void errorsMapToNetworkDataServerOrUnknownWithHttpCodeOrMinusOne() {
        // The exception wraps a 502 error response, so the expected code is that status and not
        // -1.
        check(new HttpException(Response.error(502, ResponseBody.create(MediaType.get("text/plain"), "bad gateway"))), R.string.network_error, 502);
        check(new SocketTimeoutException(), R.string.network_error, -1);
        check(new ConnectException(), R.string.network_error, -1);
        check(new UnknownHostException(), R.string.network_error, -1);
        check(new JsonParseException("x"), R.string.data_error, -1);
        check(new JSONException("x"), R.string.data_error, -1);
        check(new IllegalArgumentException(), R.string.server_error, -1);
        check(new NullPointerException(), R.string.unknown_error, -1);
    }
}
