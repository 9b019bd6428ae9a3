/*
 * Receives bitmaps posted by FrameFlipTask on the main looper and, for message code 0 when the
 * owner has a callback, passes each bitmap to the ScreenMirror reached through that callback's
 * encoder.
 */
package egl.render;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.encoder.EncoderFrameListener;
import app.screen.ScreenMirror;

public class FrameHandler extends Handler {
    public final EncodeDecodeSurface owner;

    public FrameHandler(EncodeDecodeSurface owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);


        if (msg.what == 0 && owner.callback != null && msg.obj != null) {

            // The callback must be an EncoderFrameListener whose encoder.callback is a
            // ScreenMirror, otherwise the casts below throw ClassCastException.
            EncodeDecodeSurface.FrameCallback cb = owner.callback;
            Bitmap bitmap = (Bitmap) msg.obj;

            // Hand the frame on to the screen mirror of the encoder
            ScreenMirror sm = (ScreenMirror) ((EncoderFrameListener) cb).encoder.callback;
            sm.sendBitmap(bitmap);
        }
    }
}
