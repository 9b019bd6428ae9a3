/*
 * Loops while the fragment reports itself alive. Each round sleeps 3000 ms and then sends user
 * info through the shared CommandSender to every ID in TcpCommMgr.connectionIds.
 */
package app.listener;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

import app.projection.command.CommandSender;
import app.passive.TcpCommMgr;

/**
 * 连接存活期间每3秒向所有已连接的投屏端发送用户信息
 */
public class ScreenPollTask implements Runnable {

    public final PrjScreenFragment fragment;

    public ScreenPollTask(PrjScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The flag is checked before the sleep, not after it, so one more round of sends can
        // happen after alive turns false.
        while (PrjScreenFragment.isAlive(fragment)) {
            try {
                Thread.sleep(3000);
                boolean hasConnections = TcpCommMgr.getInstance().connections.size() > 0;
                if (hasConnections) {//有连接，尝试通信
                    for (String connection : TcpCommMgr.getInstance().connectionIds) {
                        // The shared CommandSender is created the first time it is needed and
                        // reused after that.
                        if (CommandSender.instance == null) {
                            CommandSender.instance = new CommandSender();
                        }
                        CommandSender.instance.sendUserInfo(connection);
                    }
                }
            } catch (Exception e) {
                // Any exception, interruption included, is logged, and the loop keeps running as
                // long as alive stays true.
                e.printStackTrace();
            }
        }
    }
}
