package com.jalnetor.intelligentclass;

import android.os.Looper;

import com.jalnetor.intelligentclass.activity.MainActivity;
import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;

import classroom.ClassroomScreen;
import web.bridge.JsBridge;

import static org.robolectric.Shadows.shadowOf;

/**
 * A running MainActivity whose projection panel points at the classroom-screen stand-in on loopback.
 */
public abstract class PanelTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    PrjScreenFragment panel;
    JsBridge page;
    ClassroomScreen screen;

    @Before
    public void startPanel() throws Exception {
        controller = AppTestSupport.launch();
        activity = controller.get();
        panel = activity.prjScreenFragment;
        page = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        // The last argument, 7, comes back as the link thread's channelId in ProjectionTest.
        screen = new ClassroomScreen(0, 0, 7).start();
        // The port is read from the started screen, so the panel connects to where it actually
        // listens.
        panel.port = screen.control.getLocalPort();
    }

    @After
    public void stopPanel() throws Exception {
        // Some tests destroy the activity themselves; destroying it twice would fail, so it is
        // checked first.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        screen.close();
    }

    /**
     * A tap on a panel view, after the click guards' intervals have passed.
     */
    void click(int id) {
        // Advancing the main looper 600 ms lets any earlier tap's guard interval expire, so this
        // tap is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        panel.getView().findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /**
     * Points the panel at a port where nothing listens, so its connections are refused.
     */
    void refuseConnections() throws Exception {
        // Port 0 picks a free port; closing the socket leaves that port with nothing listening.
        ServerSocket free = new ServerSocket(0);
        panel.port = free.getLocalPort();
        free.close();
    }

    String lastScript() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }
}
