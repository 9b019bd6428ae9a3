/*
 * Checks one launch of MainActivity. The main frame holds the projection panel, and the web view
 * loads the bundled page with the JsBridge registered as "Android". The floating window service is
 * started and a screen capture is requested. The activity is then taken through pause, stop and
 * destroy.
 */
package com.jalnetor.intelligentclass;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.jalnetor.intelligentclass.Service.FloatingWindowServer;
import com.jalnetor.intelligentclass.activity.MainActivity;
import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import web.bridge.JsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherOpensMainScreen() {
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        MainActivity activity = controller.get();

        assertEquals(R.id.fl_main, ((android.view.View) activity.fl_main).getId());
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals("file:///android_asset/dist/index.html", page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("Android") instanceof JsBridge);

        Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertTrue(panel instanceof PrjScreenFragment);

        Intent service = shadowOf(activity).getNextStartedService();
        assertNotNull(service);
        assertEquals(FloatingWindowServer.class.getName(), service.getComponent().getClassName());

        // Drains every request for a result, since the screen capture request, code 17, need not
        // be the first one made at start.
        ShadowActivity shadow = shadowOf(activity);
        boolean askedCapture = false;
        ShadowActivity.IntentForResult request;
        while ((request = shadow.getNextStartedActivityForResult()) != null) {
            askedCapture |= request.requestCode == 17;
        }
        assertTrue("screen capture requested", askedCapture);
        // Prints the opened activity and page to the test output.
        System.out.println("MainActivity opened: " + activity.getComponentName().getClassName()
                + " showing " + page.getLastLoadedUrl());
        controller.pause().stop().destroy();
    }
}
