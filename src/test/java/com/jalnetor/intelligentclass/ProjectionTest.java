/*
 * Drives the panel's screen-projection flow end to end against a ClassroomScreen server on
 * loopback, which PanelTestBase starts and points the panel at. Each test starts projection in one
 * of three ways: by typing a screen code, by a scanned code, or by the page bridge calling
 * sendPrjScreenIP. It waits for the panel's projection layout, then checks several results: what
 * reached the server (text messages, media frames), the TcpCommMgr and ScreenMirror registries,
 * toasts, dialogs and the last script evaluated in the WebView. The link and media work finishes
 * after the triggering call returns, so checks that follow a network step poll with waitFor
 * instead of asserting at once.
 */
package com.jalnetor.intelligentclass;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.jalnetor.intelligentclass.application.MyApplication;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.ConfigManager;
import app.passive.TcpCommMgr;
import app.screen.ScreenClientThread;
import app.screen.ScreenMirror;

import static com.jalnetor.intelligentclass.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Projection to the classroom-screen stand-in on this machine's loopback, started from the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionTest extends PanelTestBase {

    /**
     * Replaces the hidden input's text with one character at a time, so the panel sees
     * single-character entries and moves each into the next code box, as projectByScreenCode's box
     * checks show.
     */
    void type(String characters) {
        for (char c : characters.toCharArray()) {
            panel.et_item_tou.setText(String.valueOf(c));
        }
    }

    /**
     * Appends a '|' after every box's text, so boxes holding a, b and two empties read "a|b|||".
     */
    String boxes() {
        StringBuilder text = new StringBuilder();
        for (android.widget.TextView box : panel.codeViews) {
            text.append(box.getText()).append('|');
        }
        return text.toString();
    }

    /**
     * Projection counts as started once this layout turns visible; the connection result comes
     * after sendPrjScreenIP returns, hence the polling.
     */
    void waitProjecting() throws Exception {
        waitFor("projection layout", () -> panel.layout_prjscreen.getVisibility() == View.VISIBLE);
    }

    @Test
    public void projectByScreenCode() throws Exception {
        click(R.id.btn_touping);
        assertEquals(View.VISIBLE, panel.prjscreen_toupingma_layout.getVisibility());
        // After "abx" fills three boxes, a DEL key on the input clears only the last filled box,
        // leaving a and b.
        type("abx");
        panel.et_item_tou.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("a|b|||", boxes());
        // With two boxes filled, "cde" fills the remaining two with c and d; there is no fifth
        // box, so e is not kept.
        type("cde");
        assertEquals("a|b|c|d|", boxes());

        // Submitting four characters opens a waiting dialog, clears the boxes and asks the page
        // for the screen's address with the code upper-cased, "abcd" becoming 'ABCD'.
        click(R.id.tv_touping_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("||||", boxes());
        assertEquals("javascript:window.getScreenIP('ABCD')", lastScript());

        // The page answers with a loopback address; the link connects, the dialog closes and the
        // page is told which screen is now active.
        page.sendPrjScreenIP("127.0.0.1");
        waitProjecting();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:window.setActiveScreenIp('127.0.0.1')", lastScript());
        // The panel's clock must reach one second, showing its timer runs once projection starts.
        waitFor("timer at one second", () -> "00:00:01".equals(panel.prjscreen_tv_main_time.getText().toString()));

        // A second address while a projection is active is turned away with a toast and opens no
        // further link.
        page.sendPrjScreenIP("127.0.0.1");
        assertEquals("已有投屏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortCodeIsIgnoredAndBadAddressRefused() {
        // Three characters are too few: submitting shows no dialog and evaluates no script.
        click(R.id.btn_touping);
        type("abc");
        click(R.id.tv_touping_btn);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(lastScript());

        // An octet above 255 makes the address invalid, so a toast is shown and no connection is
        // registered.
        page.sendPrjScreenIP("300.1.1.1");
        assertEquals("请确认投屏码", ShadowToast.getTextOfLatestToast());
        assertTrue(TcpCommMgr.getInstance().connections.isEmpty());
    }

    @Test
    public void projectByScanningTheScreensCode() throws Exception {
        // The scan icon first asks for permissions, with request code 49.
        click(R.id.iv_saoma);
        assertEquals(49, shadowOf(activity).getLastRequestedPermission().requestCode);
        // the calendar is declined: the scanner needs only the camera
        String[] scanPermissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Calling onRequestPermissionsResult directly stands for the system's answer; -1 and 0 are
        // PERMISSION_DENIED and PERMISSION_GRANTED, so only the camera is granted.
        activity.onRequestPermissionsResult(49, scanPermissions, new int[]{-1, 0});

        // Scanned text is split at '|' and its first field must be an IP address; "screen-7" is
        // not, so a toast reports the bad scan.
        scanResult("screen-7|room");
        assertEquals("扫码有误", ShadowToast.getTextOfLatestToast());

        // The camera is already granted, so a second tap must open the scanner without a new
        // request; the last recorded request stays the same object.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        click(R.id.iv_saoma);
        assertSame("no second permission request", asked, shadowOf(activity).getLastRequestedPermission());
        // A valid "ip|name" code connects at once, and the link is registered under the IP.
        scanResult("127.0.0.1|room");
        waitProjecting();
        assertTrue(TcpCommMgr.getInstance().connections.containsKey("127.0.0.1"));
    }

    /**
     * The scanner that the app opened answers with the code's text.
     */
    void scanResult(String codedContent) {
        // Drains started activities until the CaptureActivity intent, then answers it with
        // RESULT_OK and the text under extra "codedContent"; if no scanner was started, the
        // class-name lookup on a null intent throws and the test fails.
        ShadowActivity shadow = shadowOf(activity);
        Intent scan = shadow.getNextStartedActivity();
        while (scan != null && !CaptureActivity.class.getName().equals(scan.getComponent().getClassName())) {
            scan = shadow.getNextStartedActivity();
        }
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", codedContent));
    }

    @Test
    public void screenProtocolAndStreaming() throws Exception {
        // The name is set before connecting so that the info message sent on connect carries it.
        ConfigManager.getInstance().config.student.name = "张三";
        page.sendPrjScreenIP("127.0.0.1");
        waitProjecting();

        // The server records each text message as "<type> <json>"; the loop keeps the last one
        // starting with "1 ", reading a copy because the server keeps appending.
        waitFor("student info", () -> screen.texts.toString().contains("StudentName"));
        String studentInfo = "";
        for (String text : new java.util.ArrayList<>(screen.texts)) {
            studentInfo = text.startsWith("1 ") ? text : studentInfo;
        }
        assertTrue(studentInfo, studentInfo.contains("\"StudentName\":\"张三\"") && studentInfo.contains("\"Version\":\"1.0\""));
        // Channel id 7 matches the third argument given to ClassroomScreen in the base class
        // setup.
        assertEquals(7, TcpCommMgr.getInstance().getConnection("127.0.0.1").linkThread.channelId);

        // Projection also opens one media connection to the server, registered as a single
        // ScreenMirror sender.
        waitFor("media link", () -> screen.mediaLinks == 1 && ScreenMirror.getInstance().senders.size() == 1);
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 5);
        ScreenMirror.getInstance().sendData(data);
        // A 3000-byte payload arrives as 3018 bytes: a 16-byte header, the payload, then two
        // trailer bytes.
        waitFor("media frame", () -> screen.media().length == 3018);
        byte[] media = screen.media();
        assertEquals(0x10, media[0]);
        // Bytes 12 and 13 hold a little-endian length of 3002, which is the payload plus the two
        // trailer bytes; the payload begins at offset 16 and the trailers sit at 3016 and 3017.
        assertEquals(3002, (media[12] & 0xFF) | (media[13] & 0xFF) << 8);
        assertEquals(5, media[16]);
        assertEquals(0x18, media[3016]);
        assertEquals(0x19, media[3017]);

        // A type-2 message with the username is sent on a timer, so the wait has to span at least
        // one interval.
        waitFor("user info every 3 s", () -> screen.texts.contains("2 {\"num\":0,\"username\":\"张三\"}"));

        // Server messages of types 6, 8 and 5 are sent in that order; 8 with screenTeacher true
        // sets the app's teacher-screen flag, and 5 ends with the media client removed.
        screen.sendAll(6, "{}");
        screen.sendAll(8, "{\"screenTeacher\":true}");
        waitFor("teacher screen flag", () -> MyApplication.screen.teacherScreen);
        screen.sendAll(5, "{}");
        waitFor("media client closed", () -> ScreenMirror.getInstance().clients.isEmpty());
    }

    @Test
    public void exitButtonStopsTheProjection() throws Exception {
        page.sendPrjScreenIP("127.0.0.1");
        waitProjecting();
        waitFor("media client", () -> ScreenMirror.getInstance().senders.size() == 1);
        // The media client is captured before exit so that its socket can still be checked after
        // ScreenMirror drops it.
        ScreenClientThread media = ScreenMirror.getInstance().clients.get("127.0.0.1");
        // Exit takes effect at once: the page's active screen is cleared, the layout is hidden,
        // both registries are emptied and the state is reset to 0; only the socket close is
        // awaited.
        click(R.id.pjscreen_bt_main_exit);
        assertEquals("javascript:window.setActiveScreenIp('')", lastScript());
        assertEquals(View.GONE, panel.layout_prjscreen.getVisibility());
        assertTrue(TcpCommMgr.getInstance().connections.isEmpty());
        assertTrue(ScreenMirror.getInstance().clients.isEmpty());
        assertEquals(0, TcpCommMgr.getInstance().state);
        waitFor("media socket closed", () -> media.socket.isClosed());
    }

    int clockSeconds() {
        // Parses the clock's "hh:mm:ss" text into seconds, so "00:01:05" gives 65.
        String[] parts = panel.prjscreen_tv_main_time.getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    @Test
    public void clockKeepsOneTickASecondWhenTheGroupScreenJoins() throws Exception {
        page.sendPrjScreenIP("127.0.0.1");
        waitProjecting();
        page.sendGroupMsg("{\"isJoin\":true,\"groupIp\":\"127.0.0.2\",\"groupName\":\"一组\",\"maxUser\":5,\"connectUser\":3}");
        click(R.id.tv_group_tp);
        waitFor("group screen", () -> screen.links.size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        int start = clockSeconds();
        // Pumps the main looper every 50 ms for three seconds of wall time; one tick a second
        // gives 2 to 4 ticks once boundaries are allowed for, and more would mean extra ticks.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }
        AppTestSupport.idle();
        int ticks = clockSeconds() - start;
        assertTrue("ticks in 3 s: " + ticks, ticks >= 2 && ticks <= 4);
    }

    @Test
    public void closingTheAppWhileProjectingLeavesNoClockError() throws Exception {
        page.sendPrjScreenIP("127.0.0.1");
        waitProjecting();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught errors from any thread are collected while the activity is torn down; the 1.5 s
        // sleep leaves room for at least one more clock tick after destroy, and the old handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> errors.add(error));
        try {
            controller.pause().stop().destroy();
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void lostLinkStopsTheProjection() throws Exception {
        page.sendPrjScreenIP("127.0.0.1");
        waitProjecting();
        // Closing the server drops the link, so the panel must notice on its own and stop
        // projection.
        screen.close();
        waitFor("projection stopped", () -> panel.layout_prjscreen.getVisibility() == View.GONE
                && TcpCommMgr.getInstance().connections.isEmpty());
    }

    @Test
    public void refusedConnectionIsReported() throws Exception {
        // With the port refused, the failure toast appears, the waiting dialog is closed, and no
        // connection or non-zero state remains.
        refuseConnections();
        page.sendPrjScreenIP("127.0.0.1");
        waitFor("failure toast", () -> "连接服务器失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TcpCommMgr.getInstance().connections.isEmpty());
        assertEquals(0, TcpCommMgr.getInstance().state);
    }

    @Test
    public void unansweredCodeTimesOutAfterTenSeconds() throws Exception {
        click(R.id.btn_touping);
        type("abcd");
        // Nothing calls sendPrjScreenIP here, so only the panel's own timeout can close the dialog
        // and show the toast.
        click(R.id.tv_touping_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("no answer toast", () -> "服务器未响应".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
