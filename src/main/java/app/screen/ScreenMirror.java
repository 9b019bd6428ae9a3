/*
 * Coordinates screen mirroring. run turns this thread into a looper whose MsgHandler starts client
 * threads. Each client that connects calls addClient, which starts a FrameSender for it and starts
 * the screen encoder if capture is not running. Encoded data passed to sendData is queued on every
 * sender, and a change in screen orientation restarts the encoder at the size for the new
 * orientation. removeClient and stopAll stop senders and clients, and stop rendering when no
 * client is left. sendBitmap instead turns a bitmap into an encoded string and posts it as an
 * event.
 */
package app.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jalnetor.intelligentclass.application.MyApplication;

import app.util.NetUtils;

import app.encoder.ScreenEncoder;
import app.model.TextInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 投屏镜像
 *
 */
public class ScreenMirror extends Thread implements ScreenClientThread.MirrorListener, ScreenEncoder.EncodedDataListener {

    public int orientation;
    public static ScreenMirror instance;

    public Context context;

    public HashMap<String, ScreenClientThread> clients;

    public  List<FrameSender>   senders;

    /**
     * Set in run, so this thread must be started before a client calls addClient.
     */
    public Handler handler;

    public ScreenEncoder encoder;

    public int frameFailures = 0;

    public int port = 6111;

    public boolean capturing = false;

    /**
     * Built on first use with the application context held by NetUtils.
     */
    public static ScreenMirror getInstance() {
        if (instance == null) {
            Context context = NetUtils.appContext;
            instance = new ScreenMirror(context);
        }
        return instance;
    }

    public ScreenMirror(Context context) {
        this.context = context;
        clients = new HashMap<>();
        senders = new ArrayList<>();
    }

    public static Context getContext(ScreenMirror mirror) {
        return mirror.context;
    }

    public static int getPort(ScreenMirror mirror) {
        return mirror.port;
    }

    public static HashMap<String, ScreenClientThread> getClients(ScreenMirror mirror) {
        return mirror.clients;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void run() {
        // Looper.prepare must come before the handler is created, so MsgHandler binds to this
        // thread's queue. Looper.loop then blocks this thread while it handles messages.
        Looper.prepare();

        handler = new MsgHandler(this );

        Looper.loop();
    }

    /**
     * 发送位图
     * 位图 --》 字节数组 --》 字符串，再作为事件发布
     */
    public void sendBitmap(Bitmap bitmap) {
        byte[] frame = NetUtils.bitmapToBytes(bitmap);
        String imageString = NetUtils.encodeBytes(frame);
        bitmap.recycle();

        // An encoded string under 10000 characters counts as a failed capture. The first five in a
        // row mark the renderer ready to try again; the sixth shows a toast, posts an empty text
        // event and resets the count.
        if (imageString.length() < 10000) {
            frameFailures++;
            if (frameFailures > 5) {
                frameFailures = 0;
                Toast.makeText(MyApplication.instance.getBaseContext(), "\u622a\u5c4f\u5931\u8d25\uff0c\u518d\u6b21\u5c1d\u8bd5", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new TextInfo(""));
            } else {
                encoder.renderer.ready = true;
            }
        }else {
            frameFailures = 0;

            EventBus.getDefault().post(new TextInfo(imageString));
        }
    }

    public final void startEncoder() {
        // The capturing flag stops a second encoder from starting. removeClient, stopAll and an
        // orientation change clear it.
        if (capturing) {
            return;
        }

        capturing = true;

        orientation = MyApplication.instance.getResources().getConfiguration().orientation;

        MediaProjection mp = MyApplication.instance.getMediaProjection();
        if (mp != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Landscape encodes at 1280x720 and portrait at 640x720, both at 1.5 Mbit/s and 15
                // frames per second.
                encoder = new ScreenEncoder(mp,1280,720, NetUtils.screenDensity);
                encoder.bitrate = 1500000;
                encoder.renderFps = 15;
                Log.i("TcpSendMgr", "横屏");
            }
            else
            {
                encoder = new ScreenEncoder(mp,640,720, NetUtils.screenDensity);
                encoder.bitrate = 1500000;
                encoder.renderFps = 15;
                Log.i("TcpSendMgr", "竖屏");
            }
        }

        if (encoder != null){
            encoder.callback = this;
            encoder.start();
            Log.i("TcpSendMgr", "横竖屏切换了");
        }
    }

    public synchronized void removeClient(String id) {
        for (Iterator<FrameSender> iter = senders.iterator(); iter.hasNext();) {
            FrameSender sender = iter.next();
            // Senders are matched by their client's host, so every sender for that host is stopped
            // and removed.
            if (sender.client.host.equals(id)) {
                sender.stopSending();
                iter.remove();
            }
        }
        ScreenClientThread client = clients.get(id);
        if (client != null) {

            client.connected = false;

            clients.remove(id);
        }

        // Rendering stops only when the last client is gone.
        if (clients.size()<1 && encoder != null) {
            capturing = false;
            encoder.stopRendering();
        }
    }

    public synchronized void stopAll() {
        for (Iterator<FrameSender> iter = senders.iterator(); iter.hasNext();) {
            FrameSender sender = iter.next();
            sender.running = false;
            sender.client.connected = false;
        }
        senders.clear();

        clients.clear();

        if (encoder != null) {
            capturing = false;
            encoder.stopRendering();
        }
    }

    public void onLinkLost(String id) {
    }

    /**
     * Called from the client's thread once its socket is open. Each call creates a new sender;
     * startEncoder returns at once if capture is already running, and message 100 triggers the
     * connect toast.
     */
    public synchronized void addClient(String id, ScreenClientThread client) {
        FrameSender sender = new FrameSender();
        sender.client = client;
        sender.start();
        senders.add(sender);

        startEncoder();

        handler.sendEmptyMessage(100);
    }

    public synchronized void sendData(byte[] data){

        int curOrient = MyApplication.instance.getResources().getConfiguration().orientation;
        // orientation is recorded when the encoder starts, and data is queued only while it still
        // matches. On a change, this chunk is dropped, rendering stops and a new encoder starts at
        // the size for the new orientation.
        if (orientation == curOrient) {
            for (FrameSender sender : senders) {
                sender.enqueue(data);
            }
        }else {
            if (encoder != null) {
                capturing = false;
                encoder.stopRendering();
            }

            startEncoder();
        }
    }

}
