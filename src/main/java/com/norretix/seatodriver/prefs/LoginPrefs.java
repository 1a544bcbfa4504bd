/*
 * An eagerly created singleton that hands out one fixed key string through getLoginKey.
 */
package com.norretix.seatodriver.prefs;

public final class LoginPrefs {

    public final static LoginPrefs INSTANCE = new LoginPrefs();

    private static String loginKey = "sp_login_entity";

    private LoginPrefs() {

    }

    public final String getLoginKey() {
        return loginKey;
    }
}
