/*
 * Tests what HomeActivity shows once the signed-in user is loaded: the mobile, a title for the
 * online state, an OnlineDialog for an offline fleet driver, and a VersionUpdateDialog when the
 * store offers a version. home grants permissions, signs in, starts the screen and waits until
 * AppManager holds the user entity. It then settles so dialogs raised after loading are up before
 * the checks. shown returns the first dialog of a type that is still showing, or null.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.dialog.OnlineDialog;
import com.norretix.seatodriver.ui.dialog.VersionUpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Home loads the user, shows its state and offers a newer version. */
public class HomeJobTest extends JobSupport {

    static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed stay in Robolectric's list, so isShowing is checked as
            // well as the type.
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        return null;
    }

    private HomeActivity home() throws Exception {
        allowPermissions();
        signIn();
        HomeActivity a = start(HomeActivity.class);
        waitUntil("user loaded", () -> AppManager.getInstance().getUserEntity() != null);
        // Dialogs appear after the user loads, so the settle gives them time to show.
        settle(300);
        return a;
    }

    @Test
    public void onlineDriverSeesMobileStateAndUpdateOffer() throws Exception {
        store.driver(Store.DEFAULT_MOBILE).online = 1;
        store.setAppVersion("9.9.9", false, "新版本说明");
        // The installed versionName is set to 1.10.0, and the offer of 9.9.9 is still expected to
        // show.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        HomeActivity a = home();
        assertEquals(Store.DEFAULT_MOBILE, text(a, R.id.mTvMobile));
        assertEquals("在线中", text(a, R.id.mTvTitle));
        assertNull(shown(OnlineDialog.class));
        VersionUpdateDialog dialog = shown(VersionUpdateDialog.class);
        assertNotNull(dialog);
        assertEquals("版本号v9.9.9", ((TextView) dialog.findViewById(R.id.mTvCode)).getText().toString());
        assertEquals("新版本说明", ((TextView) dialog.findViewById(R.id.mTvContent)).getText().toString());
        // A non-forced offer hides the force notice, and its button reads 取消 and closes the
        // dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.mTvForceUpdate).getVisibility());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.mBtnCancel)).getText().toString());
        dialog.findViewById(R.id.mBtnCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        store.driver(Store.DEFAULT_MOBILE).online = 1;
        store.setAppVersion("1.0.1", true, "必须更新");
        home();
        VersionUpdateDialog dialog = shown(VersionUpdateDialog.class);
        assertNotNull(dialog);
        // A forced offer cannot be cancelled and shows the force notice, with the button reading
        // 退出.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mTvForceUpdate).getVisibility());
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.mBtnCancel)).getText().toString());
    }

    @Test
    public void offlineFleetDriverIsAskedToGoOnlineAndSameVersionOffersNothing() throws Exception {
        // Only the fleet is set here. online is not set, and no app version is set in the store,
        // so no update dialog is expected.
        store.driver(Store.DEFAULT_MOBILE).fleetId = "7";
        HomeActivity a = home();
        assertEquals(View.GONE, a.findViewById(R.id.mLayoutDispatch).getVisibility());
        assertEquals("待上线", text(a, R.id.mTvTitle));
        // Besides the dialog, the driver gets this toast and the dispatch layout stays hidden.
        assertEquals("请先上线", toast());
        assertNotNull(shown(OnlineDialog.class));
        assertNull(shown(VersionUpdateDialog.class));
        assertTrue(AppManager.getInstance().getUserEntity().isOnline() == 0);
    }
}
