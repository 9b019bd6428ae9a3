/*
 * Wraps one client socket and the link thread that reads and writes it. connect sets the socket
 * options and connects with a 3-second timeout. On success it hands the listener and device id to
 * the link thread, starts the thread and calls onConnected; on an IOException it calls
 * onConnectFailed with the host.
 */
package app.passive;

import android.content.Context;

import app.config.ConfigManager;
import app.model.ConfigHolder;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 *
 * TCP连接
 *
 */
public class TcpConnection  {

    public String    host;
    public int       port;
    public TcpSocket socket;
    public TcpLink     linkThread;

    public TcpCommListener listener;
    public TcpConnection(Context context) {
        this.host = "";
        this.port = 0;
        // The socket and link thread are built with an empty host and port zero; connect fills in
        // the real address later.
        this.socket = new TcpSocket(host, port);
        this.linkThread = new TcpLink(context, socket.socket);
    }

    /**
     * 连接
     */
    public void connect(String host, int port) {
        socket.host = host;
        socket.port = port;

        boolean res = false;
        try {
            // Reads block for at most 8 seconds; TcpLink treats the resulting timeout as a lost
            // link.
            socket.socket.setSoTimeout(8000);
            socket.socket.setKeepAlive(false);
            socket.socket.setTcpNoDelay(true);
            socket.socket.setSendBufferSize(1024 * 1024);
            socket.socket.setReceiveBufferSize(1024 * 1024);
            socket.socket.connect(new InetSocketAddress(socket.host, socket.port), 3000);
            res = true;
        } catch (IOException e) {
            res = false;
        }

        if (res) {
            // The listener and id must be set before start, so that the running thread reports
            // losses for the right device.
            linkThread.listener = listener;
            linkThread.deviceId=host;
            linkThread.start();

            ConfigHolder config = ConfigManager.getInstance().config;
            if (listener != null) {
                listener.onConnected();
            }
        } else {	// 连接失败
            if (listener != null) {
                listener.onConnectFailed(host);
            }
        }
    }

    /**
     * 发送字节数组
     */
    public synchronized boolean send(byte[] message) {
        return linkThread.sendBytes(message);
    }

    public interface TcpCommListener {
        void onConnected();
        void onConnectFailed(String ip);

        void onLinkLost(String deviceId);
    }
}
