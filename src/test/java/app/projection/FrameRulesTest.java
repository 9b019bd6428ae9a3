/*
 * Pins down wire rules through the real classes. TextFrame bytes round-trip through ParsedFrame,
 * and text too long for a body goes out as a 16-byte frame. Malformed lengths are refused, TcpLink
 * passes on only type 1 frames, FrameSender cuts media frames into 1480-byte chunks, and isValidIp
 * accepts only dotted IPv4 addresses.
 */
package app.projection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.passive.TcpLink;
import app.projection.frame.ParsedFrame;
import app.projection.frame.TextFrame;
import app.screen.FrameSender;
import app.screen.ScreenClientThread;
import app.util.NetUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the projection rests on: the text frame format, the media framing and the address check.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    static byte[] encode(int deviceId, int channel, String text) {
        TextFrame frame = new TextFrame();
        frame.deviceId = (short) deviceId;
        frame.channel = (short) channel;
        frame.text = text;
        frame.fillBody();
        frame.encode();
        // A frame is its 10-byte header plus bodyLength body bytes; the buffer itself may be
        // longer.
        return Arrays.copyOf(frame.buffer, 10 + frame.bodyLength);
    }

    @Test
    public void textFrameRoundTrip() {
        byte[] bytes = encode(300, 1, "{\"StudentName\":\"张三\"}");
        // The header starts with four fixed bytes, then type 1 in byte 4; bytes 6 and 7 hold
        // deviceId 300 little-endian, 44 + 1 × 256.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78, 1, 0, 44, 1}, Arrays.copyOf(bytes, 8));

        ParsedFrame parsed = new ParsedFrame(null);
        assertTrue(parsed.parse(bytes));
        assertTrue(parsed.decode());
        assertEquals(1, parsed.type);
        assertEquals(300, parsed.deviceId);
        assertEquals(1, parsed.channel);
        assertEquals("{\"StudentName\":\"张三\"}", parsed.text);

        // text longer than the 4090 bytes a body holds is sent empty
        assertEquals(16, encode(1, 2, new String(new char[3000]).replace('\0', '字')).length);
    }

    @Test
    public void malformedFramesAreRejected() {
        byte[] bytes = encode(1, 4, "{\"Port\":6111}");
        ParsedFrame parsed = new ParsedFrame(null);
        assertFalse("trailing byte", parsed.parse(Arrays.copyOf(bytes, bytes.length + 1)));
        assertFalse("cut body", parsed.parse(Arrays.copyOf(bytes, bytes.length - 1)));
        assertFalse("short header", parsed.parse(Arrays.copyOf(bytes, 9)));
        byte[] tooLong = new byte[10 + 5000];
        // Bytes 8 and 9 carry the body length little-endian, 5000 as 0x88 then 0x13, and the array
        // really holds 5000 body bytes.
        tooLong[8] = (byte) (5000 & 0xFF);
        tooLong[9] = (byte) (5000 >> 8);
        assertFalse("body over 4096 bytes", parsed.parse(tooLong));

        TcpLink link = new TcpLink(null, new java.net.Socket());
        byte[] otherType = bytes.clone();
        otherType[4] = 2;
        assertFalse("only type 1 is dispatched", link.dispatchFrame(otherType, otherType.length));
    }

    @Test
    public void mediaFramesAreCutInto1480ByteChunks() throws Exception {
        // send runs on the sender's thread, so the list is synchronized for the reads made here.
        final List<byte[]> chunks = Collections.synchronizedList(new ArrayList<byte[]>());
        ScreenClientThread client = new ScreenClientThread(null) {
            @Override
            public void send(byte[] msg) {
                chunks.add(msg);
            }
        };
        client.connected = true;
        FrameSender sender = new FrameSender();
        sender.client = client;
        sender.start();
        sender.enqueue(new byte[3000]);
        sender.enqueue(new byte[2942]);
        long end = System.currentTimeMillis() + 5000;
        while (chunks.size() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        sender.stopSending();

        assertEquals(5, chunks.size());
        int[] sizes = new int[5];
        for (int i = 0; i < 5; i++) {
            sizes[i] = chunks.get(i).length;
        }
        // 3000 + 18 framing bytes, then exactly 2 x 1480 with no empty tail
        assertArrayEquals(new int[]{1480, 1480, 58, 1480, 1480}, sizes);
        byte[] first = chunks.get(0);
        // The first 16 bytes start with seven fixed bytes, bytes 7 and 8 are 0 for this first
        // frame, and bytes 12 to 15 hold 3002 little-endian (0xBA + 0x0B × 256), two more than the
        // payload.
        assertArrayEquals(new byte[]{0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0, 0, 0, 0, 0, (byte) 0xBA, 0x0B, 0, 0},
                Arrays.copyOf(first, 16));
        byte[] tail = chunks.get(2);
        // The frame ends with 0x18 and 0x19 in the last two places of the 58-byte chunk, so 16 +
        // 3000 + 2 gives 3018.
        assertEquals(0x18, tail[56]);
        assertEquals(0x19, tail[57]);
        byte[] second = chunks.get(3);
        // The second frame carries 1 in bytes 7 and 8, where the first had 0.
        assertEquals("counter sum", 1, second[7]);
        assertEquals("counter", 1, second[8]);
    }

    @Test
    public void addressCheck() {
        assertTrue(NetUtils.isValidIp("127.0.0.1"));
        assertTrue(NetUtils.isValidIp("255.255.255.0"));
        // 256 fails because each part of the pattern allows at most 255.
        assertFalse(NetUtils.isValidIp("256.1.1.1"));
        assertFalse(NetUtils.isValidIp("1.2.3"));
        // matches needs the whole string, so a fifth number fails.
        assertFalse(NetUtils.isValidIp("1.2.3.4.5"));
        assertFalse(NetUtils.isValidIp("screen-7"));
        assertFalse(NetUtils.isValidIp(""));
        assertFalse(NetUtils.isValidIp(null));
    }
}
