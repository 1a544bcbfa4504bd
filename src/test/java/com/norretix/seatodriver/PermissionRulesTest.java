/*
 * Checks PermissionUtil's rules through AboutUsActivity: a permission missing from the manifest
 * denies the request without asking, permissions already held are left out of the system request,
 * and the answer given to the activity's onRequestPermissionsResult reaches the callback once. ask
 * builds and sends one request whose callback appends to heard, so each assertion reads the whole
 * sequence of callbacks so far.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.norretix.seatodriver.ui.activity.AboutUsActivity;
import com.norretix.seatodriver.util.PermissionUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** PermissionUtil as a screen uses it: manifest check, grant check, and the forwarded result. */
public class PermissionRulesTest extends JobSupport {

    /**
     * One "granted;" or "denied;" per callback, in the order they fire.
     */
    private final StringBuilder heard = new StringBuilder();

    private void ask(AboutUsActivity screen, String... permissions) {
        PermissionUtil.Companion.from(screen).setPermissions(permissions).setCallback(new PermissionUtil.PermissionCallback() {
            public void onGranted() { heard.append("granted;"); }
            public void onDenied() { heard.append("denied;"); }
        }).request();
    }

    @Test
    public void undeclaredIsDeniedDeclaredIsAskedForAndTheAnswerDecides() {
        // SEND_SMS is granted yet the first ask is denied with no system request, so the manifest
        // check comes before the grant check.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.INTERNET);
        AboutUsActivity screen = start(AboutUsActivity.class);
        ShadowActivity shadow = shadowOf(screen);

        ask(screen, Manifest.permission.INTERNET, Manifest.permission.SEND_SMS);
        assertEquals("denied;", heard.toString());
        assertEquals(null, shadow.getLastRequestedPermission());

        // Everything asked for is already held, so the callback fires at once and nothing is sent
        // to the system.
        ask(screen, Manifest.permission.INTERNET);
        assertEquals("denied;granted;", heard.toString());

        // Only the ungranted CAMERA and ACCESS_FINE_LOCATION reach the request, in the order
        // asked; no callback fires until an answer comes in.
        ask(screen, Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, first.requestedPermissions);
        // A second pending request gets its own request code, so the two answers below are matched
        // to the right callbacks.
        ask(screen, Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        assertEquals("denied;granted;", heard.toString());

        // One denied permission in the set makes the whole answer denied.
        screen.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("denied;granted;denied;", heard.toString());
        screen.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("denied;granted;denied;granted;", heard.toString());
        // A second answer for an already answered request code adds nothing.
        screen.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("an answer is heard once", "denied;granted;denied;granted;", heard.toString());

        ask(screen, Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest cancelled = shadow.getLastRequestedPermission();
        // An empty results array, as a cancelled request delivers, counts as denied.
        screen.onRequestPermissionsResult(cancelled.requestCode, cancelled.requestedPermissions, new int[0]);
        assertEquals("a cancelled request is denied", "denied;granted;denied;granted;denied;", heard.toString());
    }
}
