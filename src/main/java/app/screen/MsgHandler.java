/*
 * Handles three messages on ScreenMirror's looper thread. Message 100 shows a toast after a client
 * is added, when the TCP manager state is 1. Message 102 starts a screen client thread for the
 * host in msg.obj and records it. Message 101 reports a lost host to its TCP listener and removes
 * its screen client.
 */
package app.screen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.passive.TcpCommMgr;
import app.passive.TcpConnection;

/**
 *
 * 消息处理器
 *
 */
public class MsgHandler extends Handler {

    public final ScreenMirror owner;

    public MsgHandler(ScreenMirror owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what)
        {
            case 100:
            {
                TcpCommMgr connMgr = TcpCommMgr.getInstance();
                if (connMgr.state == 1) {
                    Context ctx = ScreenMirror.getContext(owner);
                    Toast.makeText(ctx, "连接成功,开始推流", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 102:
            {
                // The client connects on its own thread and registers itself through addClient
                // only once its socket is open.
                ScreenClientThread client = new ScreenClientThread(ScreenMirror.instance);
                client.host = (String)msg.obj;
                client.port = ScreenMirror.getPort(owner);
                client.start();
                // The map entry lets removeClient find this thread later and clear its connected
                // flag.
                ScreenMirror.getClients(owner).put((String)msg.obj, client);
                break;
            }
            case 101:
            {
                Log.e("PrjScreen","HANDLER_CONN_LOSE");
                TcpConnection tcpConn = TcpCommMgr.getInstance().getConnection((String)msg.obj);
                if (tcpConn != null){
                    TcpConnection.TcpCommListener l = tcpConn.listener;
                    if (l != null) {
                        // A lost screen host is reported to the TCP connection's listener as a
                        // connect failure for that address.
                        l.onConnectFailed((String)msg.obj);
                    }
                }

                owner.removeClient((String)msg.obj);
                //移除了一个设备,发指令停止推屏

                break;
            }

        }

    }
}
