/*
 * Sends queued byte frames to one screen client on its own thread. enqueue copies each frame into
 * a synchronized list, and the run loop polls that list every 50 ms. Each frame is wrapped in an
 * 8-byte head, a 4-byte frame counter, a 4-byte length and a 2-byte tail, then written in chunks
 * of at most 1480 bytes. stopSending ends the loop once the current pass finishes.
 */
package app.screen;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 帧发送器
 *
 */
public class FrameSender extends Thread {

    public volatile boolean running;

    public ScreenClientThread client;

    public List<Frame> queue = Collections.synchronizedList(new ArrayList<Frame>());    // 发送队列

    public void enqueue(byte[] frame){
        Frame data = new Frame();
        data.data = new byte[frame.length];
        // The copy lets the caller reuse its array after enqueue returns.
        System.arraycopy(frame, 0, data.data, 0, frame.length);
        queue.add(data);
    }

    @Override
    public void run() {
        super.run();

        running = true;

        while(running) {
            if (queue.size() == 0) {
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                Frame p = queue.remove(0);

                // A frame is dropped without being sent if it is empty or no client has been set.
                if (p == null || p.data == null || client == null) {
                    continue;
                }

                // This only logs; the frame is still sent.
                if (!client.connected) {
                    Log.e("prjscreen","isRuning = false");
                }

                byte[] head = new byte[]{0x10,0x11,0x12,0x13,0x14,0x15,0x16,0x17};
                byte[] tail = new byte[]{(byte)0x18,(byte)0x19};
                byte[] counterBytes = ScreenClientThread.intToBytes(client.frameCount);
                // The counter bytes are summed as signed bytes and truncated into the last head
                // byte. For example, frameCount 300 gives bytes 44, 1, 0, 0 and a head byte of 45.
                int counterSum=counterBytes[0]+counterBytes[1]+counterBytes[2]+counterBytes[3];

                head[7]=(byte)counterSum;
                // The length field counts the payload plus the 2-byte tail, so a 100-byte payload
                // gives 102 in an 118-byte packet.
                byte[] lenArr = ScreenClientThread.intToBytes(p.data.length + 2);

                byte[] result = new byte[p.data.length+18];
                System.arraycopy(head, 0, result, 0, 8);
                System.arraycopy(counterBytes, 0, result, 8, 4);
                System.arraycopy(lenArr, 0, result, 12, 4);
                System.arraycopy(p.data, 0, result, 16, p.data.length);
                System.arraycopy(tail, 0, result, result.length-2, 2);

                int offset=0;
                // The frame counter grows on every frame sent.
                client.frameCount++;

                // A 3000-byte packet goes out as 1480, 1480 and 40 bytes. An exact multiple such
                // as 2960 sends two full chunks and skips the remainder step.
                if (result.length > 1480) {
                    byte[] tmp;
                    int remain=result.length;

                    while (remain >= 1480){
                        tmp = new byte[1480];
                        System.arraycopy(result, offset, tmp, 0, tmp.length);
                        client.send(tmp);
                        offset += 1480;
                        remain = result.length-offset;
                        if(remain <= 0){break;}
                    }
                    if(remain <= 0) {continue;}

                    tmp = new byte[remain];
                    System.arraycopy(result, offset, tmp, 0, remain);
                    client.send(tmp);
                } else {
                    client.send(result);
                }
            }
        }
    }

    public void stopSending() {
        running = false;
    }

    class Frame {
        public byte[] data=null;
    }
}
