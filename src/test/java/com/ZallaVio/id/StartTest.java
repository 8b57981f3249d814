/*
 * Checks what launching ZallaVioActivity sets up for Unity, and how activity results reach the
 * handlers registered for their request codes.
 */
package com.ZallaVio.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.Zallavio.UnityGameApplication;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class StartTest extends PluginTestBase {
    @Test
    public void launcherStartsTheActivityForUnity() {
        assertTrue(activity.getApplication() instanceof UnityGameApplication);
        // The launched activity must be the one that UnityPlayer exposes to Unity's scripts.
        assertSame(activity, UnityPlayer.currentActivity);
        // The window must carry the keep-screen-on flag.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(Locale.getDefault().getLanguage(), activity.GetLanguage());
        assertEquals(Locale.getDefault().getCountry(), activity.GetLocale());
    }

    @Test
    public void aResultGoesOnceToTheHandlerRegisteredForItsCode() {
        List<Integer> results = new ArrayList<>();
        // The handler is registered statically under request code 7 and records each result code
        // it receives.
        ZallaVioActivity.registerOnActivityResultCBFunc(7, (requestCode, resultCode, data) -> results.add(resultCode));
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(7, Activity.RESULT_CANCELED, new Intent());
        // The second result finds no handler for code 7, so only RESULT_OK is recorded.
        assertEquals("the handler ran once and was then removed", Collections.singletonList(Activity.RESULT_OK), results);
    }
}
