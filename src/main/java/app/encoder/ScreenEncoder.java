/*
 * Captures the screen and encodes it to H.264 on a dedicated thread. run first calls
 * prepareEncoder, which builds the codec and its input surface and wraps them in an
 * EncodeDecodeSurface. It then creates a virtual display that draws into the renderer. The loop
 * binds EGL and latches new frames, and at each frame interval it draws a textured quad, drains
 * one encoder output, stamps a timestamp and swaps. writeBuffer puts the SPS/PPS captured at the
 * format change in front of key frames and passes every payload to the callback. stopRendering
 * ends the loop, and release then frees the codec, display and surfaces.
 */
package app.encoder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import egl.render.EncodeDecodeSurface;
import egl.render.ShaderProgram;
import app.screen.ScreenMirror;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * 屏幕编码器，用于硬编码采集到的屏幕
 */
public class ScreenEncoder extends Thread {
    /**
     * When this is non-null, run creates the virtual display through it; otherwise it uses
     * displayManager.
     */
    public MediaProjection mediaProjection;
    public int width;
    public int height;
    public int dpi;
    public EncodeDecodeSurface renderer;
    public Surface surface;
    /**
     * Must be set before start when mediaProjection is null, because run then creates the display
     * through it.
     */
    public DisplayManager displayManager;
    public MediaCodec codec;
    /**
     * Reused by every drainOutput call; writeBuffer reads its flags, offset and size for the
     * buffer just dequeued.
     */
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Bits per second. It, frameRate and iFrameInterval are read only in prepareEncoder, so any
     * change must come before start.
     */
    public int bitrate = 1500000;
    public int frameRate = 15;
    public int iFrameInterval = 1;
    /**
     * Passed to EncodeDecodeSurface; it is separate from frameRate, which only configures the
     * codec.
     */
    public int renderFps = 15;

    public int videoIndex;
    /**
     * Filled from the output format change and put in front of each key frame by writeBuffer.
     */
    public byte[] csd0 = null;
    public byte[] csd1 = null;

    /**
     * 编码数据回调接口
     */
    public interface EncodedDataListener {
    }

    /**
     * writeBuffer casts this to ScreenMirror, so it must be a ScreenMirror and be set before
     * frames are encoded.
     */
    public EncodedDataListener callback;
    public VirtualDisplay virtualDisplay;

    /**
     * 构造函数
     */
    public ScreenEncoder(MediaProjection mediaProjection, int width, int height, int dpi) {
        this.mediaProjection = mediaProjection;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    /**
     * 准备编码器
     */
    public final void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // The surface color format means frames arrive through the codec's input surface rather
        // than through queued input buffers.
        format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger("bitrate", bitrate);
        format.setInteger("frame-rate", frameRate);
        format.setInteger("i-frame-interval", iFrameInterval);
        format.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        format.setInteger("complexity", 2);

        codec = MediaCodec.createEncoderByType("video/avc");
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // MediaCodec requires createInputSurface after configure and before start.
        surface = codec.createInputSurface();
        renderer = new EncodeDecodeSurface(surface, width, height, renderFps);
        // Lets the render loop reach drainOutput through the renderer's callback.
        renderer.callback = new EncoderFrameListener(this);
        codec.start();
    }

    public void release() {
        // codec is set to null here, so a repeat call skips its stop and release.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (renderer != null) {
            renderer.release();
        }
        if (surface != null) {
            surface.release();
        }
    }

    public final void drainOutput() {
        // Before Lollipop, output buffers come from this array; from Lollipop on, the array stays
        // null and getOutputBuffer(index) is used instead.
        ByteBuffer[] buffers = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? codec.getOutputBuffers() : null;
        
        // Waits up to 10000 microseconds (10 ms) and takes at most one buffer per call.
        int index = codec.dequeueOutputBuffer(bufferInfo, 10000L);
        
        // csd-0 and csd-1 of the new format hold the H.264 SPS and PPS.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            Log.i("PrjScreen_MediaEncoder", "output format changed.\n new format: " + format.toString());
            csd0 = format.getByteBuffer("csd-0").array();
            csd1 = format.getByteBuffer("csd-1").array();
            Log.i("PrjScreen_MediaEncoder", "started media muxer, videoIndex=" + videoIndex);
            return;
        }
        
        // Other negative values, such as INFO_OUTPUT_BUFFERS_CHANGED, are skipped.
        if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index >= 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ByteBuffer byteBuffer = buffers[index];
                    writeBuffer(byteBuffer);
                } else {
                    ByteBuffer byteBuffer = codec.getOutputBuffer(index);
                    writeBuffer(byteBuffer);
                }
                // false means the buffer is returned to the codec without rendering it to a
                // surface.
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    /**
     * Only clears the flag; the loop in run exits at its next check and then releases resources.
     */
    public void stopRendering() {
        if (renderer != null) {
            renderer.running = false;
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because no Runnable was given to the thread.
        super.run();
        
        try {
            // If preparation fails there is nothing to render into, so the thread ends.
            prepareEncoder();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The display is created after prepareEncoder because it draws into renderer.surface,
        // which exists only from then on.
        if (mediaProjection != null) {
            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "screen", width, height, dpi,
                     DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, this.renderer.surface, null, null);
        } else {
            virtualDisplay = displayManager.createVirtualDisplay(
                    "screen", width, height, dpi,
                    this.renderer.surface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC);
        }

        EncodeDecodeSurface renderer = this.renderer;
        // stopRendering clears this from another thread to end the loop.
        renderer.running = true;
        while (renderer.running) {
            // Binds the renderer's EGL context to this thread on every pass; a failure throws and
            // ends the thread.
            if (!EGL14.eglMakeCurrent(
                    renderer.eglDisplay, renderer.windowSurface,
                    renderer.windowSurface, renderer.eglContextRecord)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }

            // The flag is cleared before updateTexImage latches the newest captured frame into the
            // texture. With no new frame, the previous texture is drawn again.
            if (renderer.frameAvailable) {
                renderer.frameAvailable = false;
                renderer.surfaceTexture.updateTexImage();
            }

            // Frames are throttled in milliseconds. If frameInterval were 66 and lastFrameTime
            // 1000, a pass at 1050 draws nothing and a pass at 1070 draws; the loop spins between
            // draws.
            renderer.frameTimestamp = System.currentTimeMillis();
            if (renderer.frameTimestamp - renderer.lastFrameTime >= renderer.frameInterval) {
                {
                    ShaderProgram program = renderer.renderer;

                    GLES20.glUseProgram(program.programHandle);

                    GLES20.glEnableVertexAttribArray(program.positionHandle);
                    // Three floats per vertex, so the stride is 3 * 4 = 12 bytes.
                    GLES20.glVertexAttribPointer(program.positionHandle, 3,
                            GLES20.GL_FLOAT, false,
                            3 * 4, ShaderProgram.vertexBuffer);

                    GLES20.glEnableVertexAttribArray(program.texCoordHandle);
                    // Four floats per texture coordinate, so the stride is 4 * 4 = 16 bytes.
                    GLES20.glVertexAttribPointer(program.texCoordHandle, 4,
                            GLES20.GL_FLOAT, false,
                            4 * 4, ShaderProgram.texCoordBuffer);

                    // The identity MVP leaves the quad as given; stMatrix is passed as stored on
                    // the program.
                    Matrix.setIdentityM(program.mvpMatrix, 0);
                    GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, program.mvpMatrix, 0);
                    GLES20.glUniformMatrix4fv(program.stMatrixHandle, 1, false, program.stMatrix, 0);

                    // Four strip vertices form two triangles that cover the quad.
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                    GLES20.glDisableVertexAttribArray(program.positionHandle);
                    GLES20.glDisableVertexAttribArray(program.texCoordHandle);

                    GLES20.glUseProgram(0);
                }

                ((EncoderFrameListener) renderer.callback).encoder.drainOutput();

                // Nanoseconds from the frame count, post-incremented: with frameCount 30 and
                // frameRate 15 this gives 30 * 1e9 / 15 = 2,000,000,000 ns, or 2 s.
                long pts = renderer.frameCount++ * 1000000000L / renderer.frameRate;
                EGLExt.eglPresentationTimeANDROID(renderer.eglDisplay, renderer.windowSurface, pts);
                renderer.checkEglError("eglPresentationTimeANDROID");
                // Presents the drawn frame on windowSurface with the timestamp set just above.
                EGL14.eglSwapBuffers(renderer.eglDisplay, renderer.windowSurface);
                renderer.checkEglError("eglSwapBuffers");

                // ready is set by requestCapture; the frame is read back on the first drawn pass
                // after the request.
                if (renderer.ready) {
                    // One int per pixel holds that pixel's four RGBA bytes.
                    IntBuffer pixels = IntBuffer.allocate(renderer.width * renderer.height);
                    pixels.position(0);
                    GLES20.glReadPixels(0, 0, renderer.width, renderer.height,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                    int[] array = pixels.array();
                    pixels.clear();
                    // The pixels are handled on the renderer's executor, off this render thread.
                    renderer.exec.execute(renderer.new FrameFlipTask(array));
                    // Cleared so that each requestCapture produces one readback.
                    renderer.ready = false;
                }
                // Updated only after a drawn frame, so passes that skip drawing don't restart the
                // interval.
                renderer.lastFrameTime = renderer.frameTimestamp;
            }
        }
        // After the loop ends, the encoder, display, renderer and surface are released on this
        // thread.
        release();
        release();
    }

    /**
     * Static accessor for an encoder's callback field.
     */
    public static EncodedDataListener getCallback(ScreenEncoder encoder) {
        return encoder.callback;
    }

    public final void writeBuffer(ByteBuffer buffer) {
        // A codec config buffer is dropped because the SPS/PPS are already held from the format
        // change.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.d("PrjScreen_MediaEncoder", "ignoring BUFFER_FLAG_CODEC_CONFIG");
            // Setting size to zero sends the config buffer into the size check below, which drops
            // it.
            bufferInfo.size = 0;
        }
        
        if (bufferInfo.size == 0) {
            Log.d("PrjScreen_MediaEncoder", "info.size == 0, drop it.");
            buffer = null;
        }
        
        if (buffer != null) {
            // Restricts reads to the valid range, from offset to offset + size.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            
            int size;
            byte[] data;
            
            // Only a flags value of exactly BUFFER_FLAG_KEY_FRAME gets the SPS/PPS prepended; a key
            // frame with other bits set is sent without them.
            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                // 关键帧前拼接 SPS/PPS
                size = bufferInfo.size;
                // With a 10-byte csd0, a 5-byte csd1 and a 1000-byte frame, the array is 1015
                // bytes and the frame starts at index 15. This needs csd0 and csd1 already set by
                // drainOutput's format-change branch.
                int totalLength = size + csd0.length + csd1.length;
                data = new byte[totalLength];
                
                System.arraycopy(csd0, 0, data, 0, csd0.length);
                System.arraycopy(csd1, 0, data, csd0.length, csd1.length);
                // Reads the frame from the buffer's position, which was set to offset above.
                buffer.get(data, csd0.length + csd1.length, bufferInfo.size);
            } else {
                size = bufferInfo.size;
                data = new byte[size];
                buffer.get(data, 0, size);
            }
            
            ((ScreenMirror) callback).sendData(data);
        }
    }

    /**
     * 请求截取一帧画面
     */
    public void requestCapture() {
        // The render loop reads back one frame on its next drawn pass and then clears the flag.
        renderer.ready = true;
    }
}
