/*
 * Builds an offscreen EGL setup for frames. It initializes the default display and creates an ES
 * 2.0 context plus a second context that shares its objects. It also creates a pbuffer surface and
 * a window surface on the caller's Surface, and makes the pbuffer current. The renderer's texture
 * then backs a SurfaceTexture, wrapped in a new Surface that producers draw into, and
 * onFrameAvailable marks each arrival. FrameFlipTask runs on the single-thread executor, turns a
 * pixel array into an upright Bitmap and posts it to the FrameHandler on the main looper; release
 * tears everything down.
 */
package egl.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EncodeDecodeSurface implements SurfaceTexture.OnFrameAvailableListener {


    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    /**
     * Created with eglContext as its share context, so textures and programs made in one are
     * visible in the other.
     */
    public EGLContext eglContextRecord = EGL14.EGL_NO_CONTEXT;


    public int width, height, frameRate, frameInterval;

    public FrameCallback callback;

    public ShaderProgram renderer;

    public SurfaceTexture surfaceTexture;
    public EGLSurface pbufferSurface = EGL14.EGL_NO_SURFACE;
    public EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Starts true and is set true again by onFrameAvailable each time the SurfaceTexture receives
     * an image.
     */
    public boolean frameAvailable = true;

    public boolean ready = false;

    public boolean running;
    public long frameCount;

    public long lastFrameTime = 0L;

    /**
     * After construction this holds the Surface built on surfaceTexture, not the one passed to the
     * constructor, which only serves as the EGL window target.
     */
    public Surface surface;

    /**
     * Bound to the main looper, so bitmaps posted by FrameFlipTask are handled on the main thread.
     */
    public Handler mainHandler = new FrameHandler(this, Looper.getMainLooper());
    /**
     * One worker thread, so submitted flip tasks run one at a time in submit order.
     */
    public ExecutorService exec = Executors.newSingleThreadExecutor();
    public boolean stopped;
    public long frameTimestamp;
    public int frameSkip = 1;

    public EncodeDecodeSurface(Surface surface, int width, int height, int frameRate) {

        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        // Integer division: 30 fps gives 33 ms and 60 gives 16; a frameRate of 0 throws
        // ArithmeticException before any EGL work.
        this.frameInterval = 1000 / frameRate;


        this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Configure EGL for pbuffer and OpenGL ES 2.0, 32-bit RGBA.
        int[] pbufferConfigAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };


        EGLConfig[] pbufferConfigs = new EGLConfig[1];
        int[] numPbufferConfigs = new int[1];
        // Only one slot is offered, so at most the first matching config comes back.
        if (!EGL14.eglChooseConfig(eglDisplay, pbufferConfigAttribs, 0, pbufferConfigs, 0,
                pbufferConfigs.length, numPbufferConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        // Configure context for OpenGL ES 2.0.
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // If the config choice succeeded but matched nothing, pbufferConfigs[0] is still null here.
        eglContext = EGL14.eglCreateContext(eglDisplay, pbufferConfigs[0], EGL14.EGL_NO_CONTEXT,
                contextAttribs, 0);
        checkEglError("eglCreateContext");
        if (eglContext == null) {
            throw new RuntimeException("null context");
        }

        // Stays null if the window config choice below fails; that path only logs a warning and
        // still passes null on to the second context and the window surface.
        EGLConfig surfaceConfig = null;

        int contextVersion = 2;

        int[] windowConfigAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };

        EGLConfig[] windowConfigs = new EGLConfig[1];
        int[] numWindowConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, windowConfigAttribs, 0, windowConfigs, 0,
                windowConfigs.length, numWindowConfigs, 0)) {
            Log.w("EncodeDecodeSurface", "unable to find RGB8888 / " + contextVersion + " EGLConfig");

        } else surfaceConfig = windowConfigs[0];

        eglContextRecord = EGL14.eglCreateContext(eglDisplay,
                surfaceConfig, eglContext, contextAttribs, 0);
        checkEglError("eglCreateContext");
        if (eglContextRecord == null) {
            throw new RuntimeException("null context2");
        }

        // Create a pbuffer surface.
        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        // Uses the same config as eglContext, so the two can be made current together below.
        pbufferSurface = EGL14.eglCreatePbufferSurface(eglDisplay, pbufferConfigs[0], surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (pbufferSurface == null) {
            throw new RuntimeException("surface was null");
        }

        int[] windowSurfaceAttribs = {
                EGL14.EGL_NONE
        };
        // Frames drawn here go to the Surface passed in, not to this.surface.
        windowSurface = EGL14.eglCreateWindowSurface(eglDisplay, surfaceConfig, surface,
                windowSurfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (windowSurface == null) {
            throw new RuntimeException("surface was null");
        }

        // The context must be current on this thread before the renderer is built, since its GL
        // setup runs against whatever context is current.
        if (!EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }


        // Create the renderer.
        renderer = new ShaderProgram(width, height);

        renderer.init();//initialize one texture

        // Create the surface to paint the frame
        surfaceTexture = new SurfaceTexture(renderer.textureId);

        surfaceTexture.setDefaultBufferSize(width, height);
        // Get notified of new frames
        surfaceTexture.setOnFrameAvailableListener(this);


        // Replaces the field value; the constructor argument of the same name is not kept.
        this.surface = new Surface(surfaceTexture);
    }

    /**
     * 释放EGL资源与截图线程；已提交的截图仍会完成
     */
    public void release() {
        // Stops new submissions without interrupting tasks already queued.
        exec.shutdown();
        surface.release();
        surfaceTexture.release();
        // Unbinds context and surfaces from this thread first, so the destroy calls act on objects
        // no longer current here.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, windowSurface);
        EGL14.eglDestroySurface(eglDisplay, pbufferSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContextRecord);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
    }

    /**
     * Runs when a new image arrives; it only raises the flag and does not latch the image.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {

        this.frameAvailable = true;
    }

    /**
     * Checks for EGL errors.
     */
    public final void checkEglError(String msg) {
        int error;
        // eglGetError reports and clears the last error for the calling thread; an error of 12299
        // appears as "0x300b" in the message.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }


    /**
     * Inner class, so it reads width, height and mainHandler from its enclosing instance; pixels
     * must hold at least width*height values laid out row by row.
     */
    public class FrameFlipTask implements Runnable {

        public int[] pixels;

        public FrameFlipTask(int[] pixels) {
            this.pixels = pixels;
        }


        @Override
        public void run() {

            // Convert upside down image to right-side up image.
            int[] flippedPixels = new int[pixels.length];
            // Row y is written to row height-1-y: with height 4, row 0 becomes row 3 and row 3
            // becomes row 0.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The mask keeps the top and second bytes and swaps the lowest and third
                    // bytes, so 0x11223344 becomes 0x11443322.
                    int pixel = pixels[y * width + x];
                    // Swap red and blue channels.
                    flippedPixels[(height - y - 1) * width + x] = (pixel & 0xff00ff00) | ((pixel & 0xff0000) >> 16) | ((pixel & 0xff) << 16);
                }
            }
            Bitmap bmp = Bitmap.createBitmap(flippedPixels, width, height, Bitmap.Config.ARGB_8888);
            // Drops the task's reference to the source array so it can be collected while the
            // bitmap is in flight.
            pixels = null;
            // Code 0 is the only message code FrameHandler acts on; the bitmap travels as obj.
            mainHandler.obtainMessage(0, bmp).sendToTarget();
        }

    }


    public interface FrameCallback {

    }


}
