/*
 * Opens one TCP socket to a screen receiver and keeps it open while connected is true, checking
 * every 10 ms. The FrameSender created by addClient writes through send from its own thread.
 * Clearing connected, as ScreenMirror.removeClient and stopAll do, lets run close the socket and
 * exit.
 */
package app.screen;

import android.util.Log;

import app.util.NetUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 *
 * 投屏客户端线程
 *
 */
public class ScreenClientThread extends Thread {

    public Socket socket;
    public BufferedOutputStream output;

    /**
     * Default host and port; MsgHandler sets both before start.
     */
    public int port = 6111;

    public String host = "192.168.0.132";

    public volatile boolean connected;

    public MirrorListener owner;

    public int linkErrors = 0;
    public int frameCount = 0;

    public ScreenClientThread(MirrorListener owner) {
        this.owner = owner;
    }

    public void setHost(String h) {
        this.host = h;
    }

    public void setPort(int p) {
        this.port = p;
    }

    @Override
    public void run() {
        super.run();

        try {
            linkErrors = 0;
            frameCount = 0;

            // If connecting throws an IOException, addClient is never called, so no sender is
            // created for this host.
            socket = new Socket(host, port);
            socket.setKeepAlive(false);
            // Nagle's algorithm stays enabled, so small writes may be combined before sending.
            socket.setTcpNoDelay(false);

            BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());

            ((ScreenMirror) owner).addClient(host, this);

            connected = true;

            while(connected) {
                try {
                    sleep(10);
                }catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 断开后关闭连接
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        connected = false;
    }

    /**
     * Writes and flushes one chunk. More than 20 failures in a row, each followed by a 20 ms
     * pause, post message 101 for this host and reset the error count and the frame count.
     */
    public void send(byte[] msg) {
        try{
            output.write(msg, 0, msg.length);
            output.flush();

            linkErrors=0;
        }catch (Exception e){
            e.printStackTrace();

            linkErrors++;
            NetUtils.sleep(20L);
            Log.e("PrjScreen","sendMessageSub mLinkErrNum=" + linkErrors);

            if (linkErrors > 20) {
                linkErrors = 0;
                frameCount = 0;
                Log.e("PrjScreen", "sendMessageSub onConnLose");
                if (owner != null) {
                    ((ScreenMirror) owner).handler.obtainMessage(101, host).sendToTarget();
                }
            }
        }
    }

    public interface MirrorListener {
    }

    // int按小端序转为4个字节
    public static byte[] intToBytes(int i){
        byte[] bs = new byte[4];
        // Stores the low byte first. For example, 0x01020304 becomes 04 03 02 01; each cast keeps
        // only the low 8 bits of the shifted value.
        bs[3] = (byte) ((i & 0xFF000000) >> 24);
        bs[2] = (byte) ((i & 0xFF0000) >> 16);
        bs[1] = (byte) ((i & 0xFF00) >> 8);
        bs[0] = (byte) (i & 0xFF);
        return bs;
    }
}
