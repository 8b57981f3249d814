/*
 * Drives PermissionCheck through checks, a request, and app lookups, each of which reports back to
 * Unity through the registered object and method.
 */
package com.ZallaVio.ExtendUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ZallaVio.id.PluginTestBase;

import org.junit.Test;

public class PermissionCheckTest extends PluginTestBase {
    @Test
    public void permissionsAreCheckedRequestedAndAppsFound() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionCheck check = new PermissionCheck();
        check.SetRequestCallBack("Obj", "Fn");
        check.OnCheck(Manifest.permission.CAMERA);
        check.OnCheck(Manifest.permission.RECORD_AUDIO);
        check.OnCall(Manifest.permission.RECORD_AUDIO);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        check.OnCheckapk(activity.getPackageName());
        check.OnCheckapk("no.such.app");
        // Each report is code|result. Code 0 answers the callback registration. Code 1 is a check,
        // true only for the granted CAMERA. Code 2 is the request for RECORD_AUDIO. Code 99 is the
        // app lookup, true for this package and false for the unknown one.
        assertEquals("[Obj.Fn(0|true|RequestCallBack OK), Obj.Fn(1|true), Obj.Fn(1|false), Obj.Fn(2|false), "
                + "Obj.Fn(99|true), Obj.Fn(99|false)]", unityMessages().toString());
    }
}
