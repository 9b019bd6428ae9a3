/*
 * Links an EncodeDecodeSurface back to its ScreenEncoder, so the render loop can cast
 * renderer.callback to this class and call drainOutput.
 */
package app.encoder;

import egl.render.EncodeDecodeSurface;

/**
 * 编码器帧回调
 */
public class EncoderFrameListener implements EncodeDecodeSurface.FrameCallback {
    public final ScreenEncoder encoder;

    public EncoderFrameListener(ScreenEncoder encoder) {
        this.encoder = encoder;
    }
}
