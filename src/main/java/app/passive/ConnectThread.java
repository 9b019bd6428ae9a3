package app.passive;

import android.util.Log;

/**
 *
 * 连接线程
 *
 */
public class ConnectThread extends Thread {
    public int port;

    public String[] hosts;

    public ConnectThread(int port, String[] hosts) {
        this.port = port;
        this.hosts = hosts;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(250);

            TcpCommMgr mgr;
            TcpConnection conn;
            for (int i = 0; i < hosts.length; i++) {
                mgr = TcpCommMgr.getInstance();
                conn = mgr.getConnection(hosts[i]);
                if (conn == null) {
                    Log.e("TcpCommConnectThread","tcpCommMgr获取为空");
                    continue;
                }
                TcpLink linkThread = conn.linkThread;
                // A TcpLink thread can be started only once, so reconnecting a host whose thread
                // already ran makes start throw; that host is reported failed and the rest go on.
                if (!linkThread.socket.isConnected() || !linkThread.running) {
                    try {
                        conn.connect(hosts[i], port);
                    } catch (IllegalThreadStateException e) {
                        if (conn.listener != null) {
                            conn.listener.onConnectFailed(hosts[i]);
                        }
                    }
                }

            }
        } catch (Exception e) {
            System.out.println("error occured");
        }
    }
}
