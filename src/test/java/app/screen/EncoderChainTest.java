/*
 * Exercises the screen capture chain with a 2×2 encoder and surface that setUp wires by hand. A
 * frame read by the surface reaches the mirror, and buffers written by the encoder reach the
 * mirror's senders. Tests drive the chain from two ends: the surface's flip task for captures, and
 * the encoder's writeBuffer and the mirror's sendData for the output side. TextInfo events posted
 * on the default EventBus are collected in posted.
 */
package app.screen;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Looper;

import com.jalnetor.intelligentclass.AppTestSupport;
import com.jalnetor.intelligentclass.application.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.encoder.EncoderFrameListener;
import app.encoder.ScreenEncoder;
import app.model.TextInfo;
import egl.render.EncodeDecodeSurface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What runs here of the screen capture chain: the captured frame's flip and colour swap, the
 * capture handed on as text, the encoder's output layout and the mirror's orientation rule.
 */
@RunWith(RobolectricTestRunner.class)
public class EncoderChainTest {
    ScreenMirror mirror;
    ScreenEncoder encoder;
    EncodeDecodeSurface surface;
    /**
     * Every TextInfo the receiver gets from the default EventBus, in arrival order.
     */
    final List<TextInfo> posted = new ArrayList<>();
    final List<byte[]> sent = new ArrayList<>();
    /**
     * Copy of the last bitmap handed to the mirror's sendBitmap; null until a capture reaches the
     * mirror.
     */
    Bitmap captured;

    /**
     * Subscriber registered on the default EventBus in setUp; its onEvent adds each posted
     * TextInfo to posted.
     */
    public class Receiver {
        @Subscribe
        public void onEvent(TextInfo info) {
            posted.add(info);
        }
    }

    Receiver receiver = new Receiver();

    @Before
    public void setUp() {
        AppTestSupport.resetSingletons();
        // Copies the bitmap before passing it on, so the asserts read the pixels as delivered,
        // whatever the mirror does with the original afterwards.
        mirror = new ScreenMirror(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendBitmap(Bitmap bitmap) {
                captured = bitmap.copy(bitmap.getConfig(), false);
                super.sendBitmap(bitmap);
            }
        };
        encoder = new ScreenEncoder(null, 2, 2, 160);
        surface = new EncodeDecodeSurface(null, 2, 2, 15);
        // The surface's frames go to a listener bound to the encoder, the encoder renders through
        // the surface and reports to the mirror, and the mirror drives this encoder.
        surface.callback = new EncoderFrameListener(encoder);
        encoder.renderer = surface;
        encoder.callback = mirror;
        mirror.encoder = encoder;
        // Paired with the unregister in tearDown, since the default EventBus outlives the test and
        // would keep delivering to an old receiver.
        EventBus.getDefault().register(receiver);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(receiver);
    }

    /**
     * The size is set first because the task reads the pixel array as rows of that width. The main
     * looper is then drained so work the capture posted there has run before any assert.
     */
    void capture(int[] pixels, int width, int height) {
        surface.width = width;
        surface.height = height;
        surface.new FrameFlipTask(pixels).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Traces one 2×2 frame whose input rows are bottom-up with red in the low byte. 0xFFFF0000
     * from the top input row lands at (0,0) with red and blue swapped, giving 0xFF0000FF.
     * 0xFF0000FF from the bottom row lands at (0,1) as 0xFFFF0000. White and pure green keep their
     * value because their red and blue bytes are equal.
     */
    @Test
    public void capturedFrameIsFlippedAndColoursSwapped() {
        // glReadPixels order: bottom row first, each int holding R in its low byte
        capture(new int[]{0xFF0000FF, 0xFF00FF00, 0xFFFF0000, 0xFFFFFFFF}, 2, 2);
        assertNotNull(captured);
        assertEquals(0xFF0000FF, captured.getPixel(0, 0));
        assertEquals(0xFFFFFFFF, captured.getPixel(1, 0));
        assertEquals(0xFFFF0000, captured.getPixel(0, 1));
        assertEquals(0xFF00FF00, captured.getPixel(1, 1));
    }

    /**
     * A 300×300 noise frame posts one text of at least 10000 characters with no failure. Each
     * blank 2×2 frame then counts one failure and sets surface.ready to ask for another capture;
     * ready is cleared first, so the check proves this capture set it. The sixth blank frame,
     * after five failures, resets the count, posts an empty text and shows a toast.
     */
    @Test
    public void captureIsPostedAsTextOrRetriedThenGivenUp() {
        int[] noise = new int[300 * 300];
        // Seed 1 makes the noise, and so the posted text, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        capture(noise, 300, 300);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).text.length() >= 10000);
        assertEquals(0, mirror.frameFailures);

        for (int i = 1; i <= 5; i++) {
            surface.ready = false;
            capture(new int[4], 2, 2);
            assertEquals(i, mirror.frameFailures);
            assertTrue("another capture is asked for", surface.ready);
        }
        assertEquals(1, posted.size());
        capture(new int[4], 2, 2);
        assertEquals(0, mirror.frameFailures);
        assertEquals(2, posted.size());
        assertEquals("", posted.get(1).text);
        assertEquals("\u622a\u5c4f\u5931\u8d25\uff0c\u518d\u6b21\u5c1d\u8bd5", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds a sender whose queue collects what the mirror hands on. It also sets the mirror's
     * orientation to the current one, since sendData treats a different orientation as a change
     * and drops the frame.
     */
    FrameSender queueOnly() {
        FrameSender sender = new FrameSender();
        mirror.senders.add(sender);
        mirror.orientation = MyApplication.instance.getResources().getConfiguration().orientation;
        return sender;
    }

    /**
     * BufferInfo gets offset 0, the whole array as size, presentation time 0 and the given flags,
     * so writeBuffer sees the array as one complete output buffer.
     */
    void output(byte[] frame, int flags) {
        encoder.bufferInfo.set(0, frame.length, 0, flags);
        encoder.writeBuffer(ByteBuffer.wrap(frame));
    }

    /**
     * The 6-byte key frame (NAL type 0x65) is queued behind the 6-byte SPS from csd0 and the
     * 6-byte PPS from csd1, 18 bytes in all. The non-key frame goes out unchanged. The codec
     * config buffer and the empty buffer queue nothing, leaving 2 entries.
     */
    @Test
    public void keyFramesCarrySpsAndPpsAndConfigBuffersAreDropped() {
        FrameSender sender = queueOnly();
        encoder.csd0 = new byte[]{0, 0, 0, 1, 0x67, 1};
        encoder.csd1 = new byte[]{0, 0, 0, 1, 0x68, 2};
        output(new byte[]{0, 0, 0, 1, 0x65, 9}, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        output(new byte[]{0, 0, 0, 1, 0x41, 7}, 0);
        output(new byte[]{0, 0, 0, 1, 0x67, 1}, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        output(new byte[0], 0);

        assertEquals(2, sender.queue.size());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2, 0, 0, 0, 1, 0x65, 9},
                sender.queue.get(0).data);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x41, 7}, sender.queue.get(1).data);
    }

    /**
     * Each orientation change drops the frame that revealed it, stops the running surface and
     * starts an encoder sized for the new orientation: 1280×720 in landscape, 640×720 in portrait.
     * Frames {2} and {3} are both dropped, so the queue grows again only with {4}, once the
     * orientation matches.
     */
    @Test
    public void encoderFollowsTheOrientation() throws Exception {
        FrameSender sender = queueOnly();
        mirror.sendData(new byte[]{1});
        assertEquals(1, sender.queue.size());

        MyApplication.instance.setMediaProjection(AppTestSupport.grantedProjection());
        RuntimeEnvironment.setQualifiers("land");
        mirror.sendData(new byte[]{2});
        assertEquals("a frame of the old orientation is dropped", 1, sender.queue.size());
        assertFalse(surface.running);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, mirror.orientation);
        assertEquals(1280, mirror.encoder.width);
        assertEquals(720, mirror.encoder.height);
        // Stops the encoder the switch started before the next orientation is set.
        mirror.encoder.stopRendering();

        RuntimeEnvironment.setQualifiers("port");
        mirror.sendData(new byte[]{3});
        assertEquals(640, mirror.encoder.width);
        assertEquals(720, mirror.encoder.height);
        mirror.encoder.stopRendering();
        mirror.sendData(new byte[]{4});
        assertEquals(2, sender.queue.size());
    }
}
