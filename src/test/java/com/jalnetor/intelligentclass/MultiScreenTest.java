/*
 * Projects to several screens through the page's openMultiPointPrj and closeMultiPointPrj calls
 * and watches the connection manager, the screen side's links and texts, and the panel. The page,
 * screen, panel, activity and controller come from PanelTestBase. Screen capture is granted before
 * each test so opening does not stop to ask for it; one test removes it to see that request. The
 * connection state reads 2 while any screen is linked and 0 once none is.
 */
package com.jalnetor.intelligentclass;

import android.view.View;

import com.jalnetor.intelligentclass.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.passive.TcpCommMgr;
import app.util.NetUtils;

import static com.jalnetor.intelligentclass.AppTestSupport.idle;
import static com.jalnetor.intelligentclass.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Projection to several screens and to a group, driven by the page; the screens are the stand-in,
 * reached on two loopback addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest extends PanelTestBase {

    @Before
    public void grantScreenCapture() throws Exception {
        MyApplication.instance.setMediaProjection(AppTestSupport.grantedProjection());
    }

    @Test
    public void severalScreensConnectAndClose() throws Exception {
        page.sendSystemInfo("{\"MainBroadcast\":\"rtsp://main\",\"ViceBroadcast\":\"rtsp://vice\",\"ViceScreenIP\":\"127.0.0.2\"}");
        assertTrue(page.openMultiPointPrj("127.0.0.1,127.0.0.2"));
        // Waits for both links and for the page to be told the active addresses, comma-joined in
        // the order given.
        waitFor("two links", () -> screen.links.size() == 2
                && "javascript:window.setActiveScreenIp('127.0.0.1,127.0.0.2')".equals(lastScript()));
        assertEquals(2, TcpCommMgr.getInstance().state);
        assertTrue(MyApplication.instance.isViceScreenPresenting());
        // Multi-screen mode keeps the single-projection layout hidden.
        assertEquals(View.GONE, panel.layout_prjscreen.getVisibility());

        // Closing one screen keeps the other link and the state; only the vice flag follows the
        // closed address.
        page.closeMultiPointPrj("127.0.0.2");
        assertEquals(Arrays.asList("127.0.0.1"), TcpCommMgr.getInstance().connectionIds);
        assertFalse(MyApplication.instance.isViceScreenPresenting());
        assertEquals(2, TcpCommMgr.getInstance().state);

        page.closeMultiPointPrj("127.0.0.1");
        // Idled so that work the last close posted to the main looper has run before the map is
        // checked.
        idle();
        assertTrue(TcpCommMgr.getInstance().connections.isEmpty());
        assertEquals(0, TcpCommMgr.getInstance().state);
    }

    @Test
    public void closeAllWithMinusOne() throws Exception {
        page.sendSystemInfo("{\"MainBroadcast\":\"rtsp://main\",\"ViceBroadcast\":\"rtsp://vice\",\"ViceScreenIP\":\"127.0.0.1\"}");
        page.openMultiPointPrj("127.0.0.1,127.0.0.2");
        // Filters a copy, since screen threads may still be adding texts while the condition runs;
        // each screen's answer starts with "1 ".
        waitFor("both reports answered", () -> new ArrayList<>(screen.texts).stream().filter(t -> t.startsWith("1 ")).count() == 2);
        page.closeMultiPointPrj("-1");
        idle();
        assertTrue(TcpCommMgr.getInstance().connections.isEmpty());
        assertEquals(0, TcpCommMgr.getInstance().state);
        assertFalse(MyApplication.instance.isViceScreenPresenting());
        assertEquals(View.GONE, panel.passiveLayout.getVisibility());

        // Opened again, the panel shows its code and scan area, and a projection by code still
        // gets the user info sent every 3 s.
        page.openPrjScreen();
        idle();
        assertEquals(View.VISIBLE, panel.passiveLayout.getVisibility());
        assertTrue(panel.alive);
        // Cleared so that the wait below matches only texts sent after this projection.
        screen.texts.clear();
        page.sendPrjScreenIP("127.0.0.1");
        waitFor("user info", () -> screen.texts.toString().contains("2 {\"num\":0"));
        assertEquals(View.VISIBLE, panel.layout_prjscreen.getVisibility());
    }

    @Test
    public void ownAddressAndConnectedScreensAreSkipped() throws Exception {
        page.sendPrjScreenIP("127.0.0.1");
        waitFor("single projection", () -> panel.layout_prjscreen.getVisibility() == View.VISIBLE);
        String own = NetUtils.getLocalIp();
        page.openMultiPointPrj("127.0.0.1," + own + ",127.0.0.2");
        waitFor("second screen", () -> TcpCommMgr.getInstance().connectionIds.size() == 2 && screen.links.size() == 2);
        // Gives background threads time to open any further link before the counts are checked, so
        // a late extra link would show up here.
        Thread.sleep(500);
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), TcpCommMgr.getInstance().connectionIds);
        assertEquals(2, screen.links.size());
        assertEquals("127.0.0.1", panel.currentScreen);
        assertEquals(2, TcpCommMgr.getInstance().state);
    }

    /**
     * Without a projection, the call asks for one with request code 17 and opens no connection.
     */
    @Test
    public void withoutScreenCaptureItAsksForOne() {
        MyApplication.instance.setMediaProjection(null);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drop the requests made at start
        }
        page.openMultiPointPrj("127.0.0.1");
        assertEquals(17, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(TcpCommMgr.getInstance().connections.isEmpty());
    }

    @Test
    public void lastFailedLinkInGroupModeIsDropped() throws Exception {
        // With connections refused, the only link fails and is removed, and the state returns to
        // 0.
        refuseConnections();
        page.openMultiPointPrj("127.0.0.1");
        waitFor("failed link dropped", () -> TcpCommMgr.getInstance().connections.isEmpty()
                && TcpCommMgr.getInstance().state == 0);
    }

    /**
     * Group info lacking address, name and counts is refused and stores nothing. A full one shows
     * the group panel with members as connected/maximum (3/5). The projection button connects to
     * the group address, and leaving the group hides the panel. Group info stored directly shows
     * again after pause and resume: 2/4 for StreamParams with maximum 4 and 2 connected.
     */
    @Test
    public void groupPanelAndGroupProjection() throws Exception {
        assertFalse(page.sendGroupMsg("{\"isJoin\":true}"));
        assertNull(MyApplication.instance.getGroupParams());

        assertTrue(page.sendGroupMsg("{\"isJoin\":true,\"groupIp\":\"127.0.0.1\",\"groupName\":\"一组\",\"maxUser\":5,\"connectUser\":3}"));
        assertEquals(View.VISIBLE, panel.rl_group_layout.getVisibility());
        assertEquals("一组", panel.tv_group_name.getText().toString());
        assertEquals("成员：3/5", panel.tv_group_member.getText().toString());

        click(R.id.tv_group_tp);
        waitFor("group projection", () -> panel.layout_prjscreen.getVisibility() == View.VISIBLE);
        assertTrue(TcpCommMgr.getInstance().connections.containsKey("127.0.0.1"));

        page.sendGroupMsg("{\"isJoin\":false,\"groupIp\":\"\",\"groupName\":\"\",\"maxUser\":0,\"connectUser\":0}");
        assertEquals(View.GONE, panel.rl_group_layout.getVisibility());
        assertNull(MyApplication.instance.getGroupParams());

        MyApplication.instance.setGroupInfo(new app.model.StreamParams("127.0.0.1", "二组", 4, 2));
        controller.pause().resume();
        assertEquals(View.VISIBLE, panel.rl_group_layout.getVisibility());
        assertEquals("成员：2/4", panel.tv_group_member.getText().toString());
    }
}
