package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Base64;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备、网络与图片的工具方法
 */
public class NetUtils {

    /**
     * The running MainActivity, set in its initListeners.
     */
    public static Activity activity;
    /**
     * The application context, set by MyApplication.onCreate.
     */
    public static Context appContext;
    /**
     * Screen metrics in pixels and dpi, filled by MyApplication.onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensity;

    /**
     * The device's first non-loopback IPv4 address; throws when the device has none.
     */
    public static String getLocalIp() throws Exception {
        // The first match in enumeration order wins. Loopback and IPv6 addresses are skipped.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        throw new Exception("no IPv4 address");
    }

    /**
     * A dotted IPv4 address: four numbers from 0 to 255.
     */
    public static boolean isValidIp(String ip) {
        // Each part must be 0 to 255 with no leading zero, so parts like 256 or 01 fail. Exactly
        // four parts are required.
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public static int toUnsigned(byte b) {
        // Java bytes are signed. For example, (byte) 0xC8 is -56, and this returns 200.
        return b & 0xFF;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is only logged. The sleep ends early, and the thread's interrupt flag
            // stays cleared.
            e.printStackTrace();
        }
    }

    public static int dp2px(Context context, float dp) {
        // For example, 16 dp at density 2.0 gives 32 px, rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getSize leaves out system decorations, so the result can be smaller than the physical
        // screen.
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * JPEG bytes of the bitmap, as the page and the screen take pictures.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 80 of 100. The output stream lives in memory, so it needs no closing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    public static String encodeBytes(byte[] bytes) {
        // NO_WRAP keeps the text on one line, without the default line breaks every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Turns an image file into the Base64 JPEG text that the page uploads; "" when the file is no
     * image.
     */
    public static String processImagePath(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        String text = encodeBytes(bitmapToBytes(bitmap));
        // The bitmap is recycled only after encoding, because recycle frees its pixels.
        bitmap.recycle();
        return text;
    }
}
