/*
 * Handles projection connection messages on the handler's thread. Messages 0x21 and 0x22 stop the
 * projection to the IP carried in msg.obj; 0x22 also closes the progress dialog and shows a
 * failure toast. Message 0x23 reports the connected IPs to MainActivity, shows the projection
 * layout, marks the fragment alive and starts a heartbeat ClockTask on the fragment's Timer. When
 * TcpCommMgr's state is 2, every case returns early, except that 0x23 still sends the IP list
 * first. Any other message code does nothing.
 */
package app.listener;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

import app.passive.TcpCommMgr;
import app.core.main.util.ToastUtil;

import java.util.Timer;

/**
 * 投屏连接状态消息处理
 */
public class PrjScreenHandler extends Handler {

    public final PrjScreenFragment fragment;

    public PrjScreenHandler(PrjScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String netIp;
        switch (msg.what) {
            case 0x21:
                netIp = (String) msg.obj;
                // In state 2 the stop is skipped and the projection is left running.
                if (TcpCommMgr.getInstance().state == 2) {
                    return;
                }
                fragment.stopProjection(netIp);
                break;
            case 0x22://未连接到服务器
                // State 2 suppresses the stop, the dialog close and the toast alike.
                if (TcpCommMgr.getInstance().state == 2) {
                    return;
                }
                netIp = (String) msg.obj;
                fragment.dismissProgressDialog();
                fragment.stopProjection(netIp);
                // 未连接上
                ToastUtil.show(fragment.getContext(), "连接服务器失败！");
                break;
            case 0x23:
                // A collection's toString gives text such as "[x, y]"; removing the brackets and
                // spaces turns it into the comma list "x,y". An empty set gives "".
                String connectionIps = TcpCommMgr.getInstance().connectionIds.toString();
                connectionIps = connectionIps.replace("[", "");
                connectionIps = connectionIps.replace("]", "");
                connectionIps = connectionIps.replace(" ", "");
                // 将当前连接的ip通知主界面
                PrjScreenFragment.getMainActivity(fragment).notifyActiveScreenIp(connectionIps);
                // The list is sent before this check, so MainActivity is told the IPs even in
                // state 2.
                if (TcpCommMgr.getInstance().state == 2) {
                    return;
                }
                // 显示投屏布局
                fragment.layout_prjscreen.setVisibility(View.VISIBLE);
                // 标记连接存活
                PrjScreenFragment.setAlive(fragment, true);
                fragment.dismissProgressDialog();
                // A new heartbeat task is created on every 0x23 message and the previous one is
                // cancelled. One Timer is reused, and the task runs at once, then every 1000 ms.
                if (PrjScreenFragment.getHeartbeatTask(fragment) != null) {
                    PrjScreenFragment.getHeartbeatTask(fragment).cancel();
                }
                // A TimerTask cannot be scheduled a second time, which is why a fresh ClockTask is
                // built for each message instead of reusing the cancelled one.
                PrjScreenFragment.setHeartbeatTask(fragment, new ClockTask(PrjScreenHandler.this));
                //定时1S钟
                if (PrjScreenFragment.getTimer(fragment) == null) {
                    // The Timer is created once, on first need, and then shared by every later
                    // heartbeat.
                    PrjScreenFragment.setTimer(fragment, new Timer());
                }
                // Timer.schedule throws IllegalStateException if this Timer has already been
                // cancelled.
                PrjScreenFragment.getTimer(fragment).schedule(PrjScreenFragment.getHeartbeatTask(fragment), 0, 1000);
                break;
        }
    }
}
