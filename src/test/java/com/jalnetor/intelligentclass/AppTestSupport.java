/*
 * Resets the app's static state between Robolectric tests and offers helpers to launch
 * MainActivity, run the main looper, wait on a condition and build a granted screen capture.
 * launch calls resetSingletons first, so a test that starts the activity sees nothing left from an
 * earlier test. waitFor mixes looper time with real sleeps so that work on other threads can
 * finish.
 */
package com.jalnetor.intelligentclass;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Looper;

import com.jalnetor.intelligentclass.activity.MainActivity;
import com.screen.client.state.AppState;
import com.screen.client.state.ClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import app.config.ConfigManager;
import app.core.main.util.ProjectionHelper;
import app.message.MessageClient;
import app.passive.TcpCommMgr;
import app.projection.command.CommandSender;
import app.projection.frame.FrameQueues;
import app.screen.ScreenMirror;
import app.state.ProjectionState;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the app keeps its state in static singletons, so each test starts them afresh.
 */
public class AppTestSupport {

    /**
     * Every field touched here is static, so without this a test would see connections, queues and
     * flags left by the one before it; the frame queues are cleared rather than replaced.
     */
    public static void resetSingletons() {
        // The frame dispatcher of an earlier test stops polling.
        if (TcpCommMgr.instance != null && TcpCommMgr.instance.dispatcher.handler != null) {
            TcpCommMgr.instance.dispatcher.handler.getLooper().quit();
        }
        TcpCommMgr.instance = null;
        ScreenMirror.instance = null;
        AppState.started = false;
        CommandSender.instance = null;
        ConfigManager.instance = null;
        ProjectionHelper.instance = null;
        ProjectionState.instance = null;
        // Reassigned after ProjectionState.instance is nulled, so the app's reference is the
        // instance getInstance returns now, not one from an earlier test.
        com.jalnetor.intelligentclass.application.MyApplication.screen = ProjectionState.getInstance();
        MessageClient.instance = null;
        FrameQueues.inbound.clear();
        FrameQueues.outbound.clear();
        // Zero, so a click time stored by an earlier test does not carry over.
        ClickGuard.lastClickTime = 0L;
        // The camera's file provider keeps the folders of the app that first used it.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    /**
     * Starts MainActivity as the launcher does, with overlays allowed.
     */
    public static ActivityController<MainActivity> launch() {
        resetSingletons();
        ShadowSettings.setCanDrawOverlays(true);
        // setup() runs create, start and resume; the idle after it runs what those posted to the
        // main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 s of real time. Each round advances the main looper by 50 ms, checks
        // the condition, then sleeps 20 ms so background threads can progress. The final assert
        // calls the condition once more, so one that turned true at the deadline still passes;
        // otherwise the message names what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /**
     * A granted screen capture; its service side does nothing.
     */
    public static MediaProjection grantedProjection() throws Exception {
        // The MediaProjection is built by reflection from the application context and an instance
        // of the interface's generated Default class.
        Object impl = Class.forName("android.media.projection.IMediaProjection$Default").newInstance();
        Context context = RuntimeEnvironment.getApplication();
        return ReflectionHelpers.callConstructor(MediaProjection.class,
                ReflectionHelpers.ClassParameter.from(Context.class, context),
                ReflectionHelpers.ClassParameter.from(Class.forName("android.media.projection.IMediaProjection"), impl));
    }
}
