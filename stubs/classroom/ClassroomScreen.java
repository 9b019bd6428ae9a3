/*
 * Stand-in for the classroom screen, the host program that receives projections (not part of the
 * app). It listens for the app's control links, answers each with a Report frame (channel 3) and a
 * Port frame (channel 4, {"Port": N}) in the app's frame format, prints the text frames it gets
 * back, accepts the media connections on port N and prints how many bytes arrive. It can also send
 * Close (5), Heartbeat (6) and TeacherScreen (8) frames.
 *
 * Run: java -cp target/classes classroom.ClassroomScreen [controlPort=9111] [mediaPort=6111]
 */
package classroom;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassroomScreen {
    public static final Charset GBK = Charset.forName("GBK");

    public final ServerSocket control;
    public final ServerSocket media;
    public final int deviceId;
    /**
     * The control links, in the order the app opened them.
     */
    public final List<Socket> links = Collections.synchronizedList(new ArrayList<Socket>());
    /**
     * Each text frame received, as "channel text".
     */
    public final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Everything received on the media connections.
     */
    public final ByteArrayOutputStream mediaBytes = new ByteArrayOutputStream();
    public volatile int mediaLinks = 0;

    /**
     * Ports of 0 take any free port; the screen answers with device id {@code deviceId}.
     */
    public ClassroomScreen(int controlPort, int mediaPort, int deviceId) throws IOException {
        control = new ServerSocket(controlPort);
        media = new ServerSocket(mediaPort);
        this.deviceId = deviceId;
    }

    public static void main(String[] args) throws Exception {
        int controlPort = args.length > 0 ? Integer.parseInt(args[0]) : 9111;
        int mediaPort = args.length > 1 ? Integer.parseInt(args[1]) : 6111;
        ClassroomScreen screen = new ClassroomScreen(controlPort, mediaPort, 1).start();
        System.out.println("classroom screen: control " + screen.control.getLocalPort()
                + ", media " + screen.media.getLocalPort());
        Thread.currentThread().join();
    }

    public ClassroomScreen start() {
        daemon(new Runnable() {
            public void run() {
                acceptControl();
            }
        });
        daemon(new Runnable() {
            public void run() {
                acceptMedia();
            }
        });
        return this;
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    void acceptControl() {
        while (!control.isClosed()) {
            try {
                final Socket link = control.accept();
                links.add(link);
                System.out.println("control link from " + link.getInetAddress().getHostAddress());
                send(link, 3, "{}");
                send(link, 4, "{\"Port\":" + media.getLocalPort() + "}");
                daemon(new Runnable() {
                    public void run() {
                        readFrames(link);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    void readFrames(Socket link) {
        try {
            DataInputStream in = new DataInputStream(link.getInputStream());
            byte[] header = new byte[10];
            while (true) {
                in.readFully(header);
                if (header[0] != 0x12 || header[1] != 0x34 || header[2] != 0x56 || header[3] != 0x78) {
                    throw new IOException("bad frame header");
                }
                byte[] body = new byte[u16(header, 8)];
                in.readFully(body);
                String text = new String(body, 6, u16(body, 4), GBK);
                String entry = u16(body, 2) + " " + text;
                texts.add(entry);
                System.out.println("text frame from device " + u16(body, 0) + ": channel " + entry);
            }
        } catch (IOException e) {
            System.out.println("control link closed");
        }
    }

    void acceptMedia() {
        while (!media.isClosed()) {
            try {
                final Socket link = media.accept();
                mediaLinks++;
                daemon(new Runnable() {
                    public void run() {
                        readMedia(link);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    void readMedia(Socket link) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = link.getInputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                synchronized (mediaBytes) {
                    mediaBytes.write(buffer, 0, n);
                }
                System.out.println("media: " + n + " bytes");
            }
        } catch (IOException e) {
            System.out.println("media link closed");
        }
    }

    public byte[] media() {
        synchronized (mediaBytes) {
            return mediaBytes.toByteArray();
        }
    }

    static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    /**
     * One text frame: header 0x12 0x34 0x56 0x78, type 1, sequence, body length (little-endian),
     * then the device id, channel, text length and GBK text.
     */
    public byte[] frame(int channel, String text) {
        byte[] content = text.getBytes(GBK);
        int bodyLength = 6 + content.length;
        byte[] frame = new byte[10 + bodyLength];
        frame[0] = 0x12;
        frame[1] = 0x34;
        frame[2] = 0x56;
        frame[3] = 0x78;
        put16(frame, 4, 1);
        put16(frame, 6, deviceId);
        put16(frame, 8, bodyLength);
        put16(frame, 10, deviceId);
        put16(frame, 12, channel);
        put16(frame, 14, content.length);
        System.arraycopy(content, 0, frame, 16, content.length);
        return frame;
    }

    static void put16(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    public void send(Socket link, int channel, String text) throws IOException {
        OutputStream out = link.getOutputStream();
        synchronized (link) {
            out.write(frame(channel, text));
            out.flush();
        }
    }

    /**
     * Sends a frame on every control link: 5 Close, 6 Heartbeat, 8 TeacherScreen
     * ({"screenTeacher": true}).
     */
    public void sendAll(int channel, String text) throws IOException {
        synchronized (links) {
            for (Socket link : links) {
                send(link, channel, text);
            }
        }
    }

    public void close() throws IOException {
        control.close();
        media.close();
        synchronized (links) {
            for (Socket link : links) {
                link.close();
            }
        }
    }
}
