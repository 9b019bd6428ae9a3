/*
 * Keeps one shared registry of TCP connections keyed by device IP address, with a parallel list of
 * ids in insertion order. addConnection creates connections, getConnection looks them up, and
 * removeConnection or closeAll tears them down. Teardown closes the socket, clears the link
 * thread's loop flag and closes its streams. Every registry method except firstConnectionId is
 * synchronized on the single instance.
 */
package app.passive;

import app.projection.frame.DispatchThread;
import app.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * TCP通信管理器
 *
 */
public class TcpCommMgr {

    public static TcpCommMgr    instance = null;
    /**
     * MsgHandler shows its connect toast only when this equals 1.
     */
    public int                   state = 0;
    public HashMap<String, TcpConnection> connections;
    public  List<String>         connectionIds;
    public DispatchThread dispatcher;

    public TcpCommMgr() {
        this.connections = new HashMap<String, TcpConnection>();
        this.connectionIds = new ArrayList<String>();

        dispatcher = new DispatchThread(NetUtils.appContext);
    }

    public static synchronized TcpCommMgr getInstance() {
        if (instance == null) {
            instance = new TcpCommMgr();
        }
        return instance;
    }

    /**
     * Returns null both for an invalid IP string and for a host that has not been added.
     */
    public synchronized TcpConnection getConnection(String host) {
        if (!NetUtils.isValidIp(host)) {
            return null;
        }

        return connections.get(host);
    }

    public synchronized void removeConnection(String host) {
        TcpConnection conn = connections.get(host);
        if (conn != null) {
            TcpSocket socket = conn.socket;
            if (socket != null) {
                socket.close();

                TcpLink linkThread = conn.linkThread;
                linkThread.running = false;
                linkThread.closeStreams();
            }
        }
        connections.remove(host);
        connectionIds.remove(host);
    }

    /**
     * Returns null when the host is invalid or already registered, so a caller cannot tell a
     * duplicate from a bad address. Only a fresh, valid host gets a new connection, created with
     * the application context.
     */
    public synchronized TcpConnection addConnection(String host) {
        if (!NetUtils.isValidIp(host)) {
            return null;
        }

        TcpConnection conn = connections.get(host);
        if (conn != null) {
            return null;
        }

        conn = new TcpConnection(NetUtils.appContext);
        connections.put(host, conn);
        connectionIds.add(host);

        return conn;
    }

    public synchronized void closeAll() {
        for (Map.Entry<String, TcpConnection> entry : connections.entrySet()) {
            TcpConnection conn = entry.getValue();
            TcpSocket socket = conn.socket;
            if (socket != null) {
                socket.close();

                TcpLink linkThread = conn.linkThread;
                linkThread.running = false;
                linkThread.closeStreams();
            }
        }
        connections.clear();
        connectionIds.clear();
    }

    /**
     * Returns the first key in HashMap iteration order, which need not be insertion order, or an
     * empty string when no connection exists.
     */
    public String firstConnectionId() {
        for (Iterator<String> iter = connections.keySet().iterator(); iter.hasNext();) {
            return iter.next();
        }
        return "";
    }
}
