/*
 * Calls the JsBridge that the activity registers as "Android", as the page would, to control the
 * broadcast player. setUp launches the activity, clears the target connection, sets broadcast type
 * 2 with no URL, and loads main and vice URLs plus the vice screen address. Each test checks the
 * player fragment, the main frame's visibility and the URL the media player is playing.
 */
package com.jalnetor.intelligentclass;

import android.view.KeyEvent;
import android.view.View;

import com.jalnetor.intelligentclass.activity.GenPingFragment;
import com.jalnetor.intelligentclass.activity.MainActivity;
import com.jalnetor.intelligentclass.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VideoOutput;

import app.util.NetUtils;
import web.bridge.JsBridge;

import static com.jalnetor.intelligentclass.AppTestSupport.idle;
import static com.jalnetor.intelligentclass.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Follow screen: the page starts, switches and stops the teacher's broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowScreenTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    GenPingFragment player;
    JsBridge page;

    @Before
    public void setUp() {
        controller = AppTestSupport.launch();
        activity = controller.get();
        player = activity.genPingFragment;
        page = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        MyApplication.instance.setTargetConnected(false);
        MyApplication.instance.setBroadcastType(2);
        MyApplication.instance.setBroadcastUrl(null);
        // Returns true for this complete info object; the first test shows that a partial one is
        // refused.
        assertTrue(page.sendSystemInfo("{\"MainBroadcast\":\"rtsp://main\",\"ViceBroadcast\":\"rtsp://vice\",\"ViceScreenIP\":\"127.0.0.2\"}"));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * A stopped or idle player yields null, so "not playing" compares as null in the asserts.
     */
    String playing() {
        MediaPlayer mp = GenPingFragment.getMediaPlayer(player);
        return mp.isPlaying() ? mp.getMedia().getUri().toString() : null;
    }

    @Test
    public void pageStartsSwitchesAndStopsTheBroadcast() {
        // Info with only a main URL is refused and does not overwrite the stored one.
        assertFalse(page.sendSystemInfo("{\"MainBroadcast\":\"rtsp://other\"}"));
        assertEquals("rtsp://main", MyApplication.instance.getMainScreenUrl());

        // Type "1" picks the main URL. The player is added, the main frame shown, the projection
        // panel hidden and the video window sized to the screen.
        page.sendStartBroadcast("1");
        idle();
        assertTrue(player.isAdded());
        assertEquals(View.VISIBLE, activity.fl_main.getVisibility());
        assertTrue(activity.prjScreenFragment.isHidden());
        assertEquals("rtsp://main", playing());
        VideoOutput vout = (VideoOutput) GenPingFragment.getMediaPlayer(player).getVLCVout();
        assertEquals(NetUtils.screenWidth, vout.windowWidth);
        assertEquals(NetUtils.screenHeight, vout.windowHeight);

        // "0" picks the vice URL.
        page.sendStartBroadcast("0");
        idle();
        assertEquals("rtsp://vice", playing());

        page.sendStartBroadcastByUrl("rtsp://teacher");
        idle();
        assertEquals("rtsp://teacher", playing());
        // Checked without idling: a by-URL start leaves a broadcast type of 1 unchanged.
        MyApplication.instance.setBroadcastType(1);
        page.sendStartBroadcastByUrl("rtsp://teacher");
        assertEquals(1, MyApplication.instance.getBroadcastType());

        // Stopping removes the player, hides the main frame and restores type 2 and a null URL,
        // the values setUp starts from.
        page.sendStopBroadcast("");
        idle();
        assertFalse(player.isAdded());
        assertEquals(View.GONE, activity.fl_main.getVisibility());
        assertEquals(2, MyApplication.instance.getBroadcastType());
        assertNull(MyApplication.instance.getBroadcastUrl());

        // "10" is not a type of its own: after a stop it plays main, and after "0" it keeps vice.
        page.sendStartBroadcast("10");
        idle();
        assertEquals("10 after a stop plays the main screen", "rtsp://main", playing());
        page.sendStartBroadcast("0");
        idle();
        page.sendStartBroadcast("10");
        idle();
        assertEquals("10 keeps the current type", "rtsp://vice", playing());
        page.sendStartBroadcast("main");
        idle();
        assertEquals("a non-number counts as 1", "rtsp://main", playing());
    }

    /**
     * With a target connected, a vice start only shows a toast, keeps type 2 and adds no player; a
     * main start still plays.
     */
    @Test
    public void viceBroadcastIsRefusedWhilePresentingOnTheViceScreen() {
        MyApplication.instance.setTargetConnected(true);
        page.sendStartBroadcast("0");
        idle();
        assertEquals("当前在副屏演示中", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MyApplication.instance.getBroadcastType());
        assertFalse(player.isAdded());

        page.sendStartBroadcast("1");
        idle();
        assertEquals("rtsp://main", playing());
    }

    /**
     * The back button starts hidden, a tap on the video shows it, and it hides again only after
     * five seconds on the clock the test reads. Clicking it, pausing the activity or pressing the
     * back key each remove the player; resuming after the pause plays main again.
     */
    @Test
    public void backButtonHidesAfterFiveSecondsAndBackKeyCloses() throws Exception {
        page.sendStartBroadcast("1");
        idle();
        View back = GenPingFragment.getBackButton(player);
        assertEquals(View.GONE, back.getVisibility());
        player.videoView.performClick();
        assertEquals(View.VISIBLE, back.getVisibility());
        long shown = System.currentTimeMillis();
        waitFor("back button hidden", () -> back.getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - shown >= 5000);

        player.videoView.performClick();
        back.performClick();
        idle();
        assertFalse(player.isAdded());
        assertEquals(View.GONE, activity.fl_main.getVisibility());

        page.sendStartBroadcast("1");
        idle();
        controller.pause();
        idle();
        assertFalse("removed while paused", player.isAdded());
        controller.resume();
        idle();
        assertEquals("rtsp://main", playing());

        // onKeyDown returns true, so the back key is consumed by closing the player.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertFalse(player.isAdded());
        assertEquals(View.GONE, activity.fl_main.getVisibility());
    }
}
