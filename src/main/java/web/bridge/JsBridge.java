/*
 * Exposes methods to page script in a WebView through @JavascriptInterface; WebView calls them on
 * a background thread, not the main thread. Each one either forwards to the JsBridgeActions
 * controller, which setController must supply before script calls in, or updates broadcast, screen
 * and group state on MyApplication.instance. The state-changing methods also post IntValue or
 * StreamParams events on the default EventBus. Boolean results are true except where JSON parsing
 * fails.
 */
package web.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jalnetor.intelligentclass.application.MyApplication;

import app.util.NetUtils;
import app.model.IntValue;
import app.model.StreamParams;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    public JsBridgeActions controller;

    public void setController(JsBridgeActions controller) {
        this.controller = controller;
    }

    public interface JsBridgeActions {

        void navigateToPath(String path);
        /**
         * 开始多点投屏
         */
        void startMultiPoint(String[] screenIps);

        /**
         * 停止多点投屏
         */
        void stopMultiPoint(String[] screenIps);

        /**
         * 接收投屏ip
         */
        void setProjectionIp(String ip);

        void openPicker();

        void openCamera();

        void openProjectScreen();

        void openQrCode();

        void showBackDialog();

        void requestLogin();

    }

    @JavascriptInterface
    public void OpenCamera() {
        controller.openCamera();
    }

    @JavascriptInterface
    public String GetIPAdress() {
        // Script receives an empty string if the lookup throws.
        String ip = "";
        try {
            ip = NetUtils.getLocalIp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    @JavascriptInterface
    public void OpenQRcode() {
        controller.openQrCode();
    }

    @JavascriptInterface
    public boolean SystemExit() {
        // Ends the whole process at once, so the return is not reached in practice.
        System.exit(0);
        return true;
    }
    @JavascriptInterface
    public boolean sendStartBroadcast(String msg) {
        // A msg that fails to parse keeps this default type 1.
        int type = 1;
        try {
            type = Integer.parseInt(msg);
            // Code 10 resolves to the current type, except that a current type of 2 becomes 1:
            // current 2 gives 1, current 3 gives 3.
            if (type == 10) {
                if (MyApplication.instance.getBroadcastType() == 2) {//停止群播
                    type = 1;
                } else {
                    //非停止，就是和当前一样
                    type = MyApplication.instance.getBroadcastType();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 0 is refused while the vice screen is presenting: only a toast appears, no state
        // changes and no event is posted, yet true is returned.
        if (0 == type && MyApplication.instance.isViceScreenPresenting()) {
            Toast.makeText(MyApplication.instance.getApplicationContext(), "当前在副屏演示中", Toast.LENGTH_SHORT).show();
        } else {
            MyApplication.instance.setBroadcastType(type);
            EventBus.getDefault().post(new IntValue(type));
        }
        return true;
    }

    @JavascriptInterface
    public boolean sendStartBroadcastByUrl(String msg) {
        Log.e("dev", "===========" + msg);
        // Only a new URL changes state, so repeating the same URL posts nothing; while a URL is
        // stored, a null msg makes equals throw.
        if (MyApplication.instance.getBroadcastUrl() == null || !msg.equals(MyApplication.instance.getBroadcastUrl())) {
            MyApplication.instance.setBroadcastType(3);
            MyApplication.instance.setBroadcastUrl(msg);
            EventBus.getDefault().post(new IntValue(3));
        }
        return true;
    }

    @JavascriptInterface
    public boolean sendStopBroadcast(String msg) {
        // msg is ignored; clearing the stored URL lets a later sendStartBroadcastByUrl with the
        // same URL post again.
        MyApplication.instance.setBroadcastUrl(null);
        MyApplication.instance.setBroadcastType(2);
        EventBus.getDefault().post(new IntValue(2));
        return true;
    }


    @JavascriptInterface
    public boolean openMultiPointPrj(String ips) {
        Log.e("dev", "请求投屏" + ips);

        // split drops trailing empty entries, so "a,b," yields two addresses while an empty string
        // yields one empty entry.
        String[] addressArr = ips.split(",");
        controller.startMultiPoint(addressArr);
        return true;
    }

    @JavascriptInterface
    public boolean closeMultiPointPrj(String ips) {
        Log.e("dev", "请求停止投屏" + ips);

        String[] addressArr = ips.split(",");
        controller.stopMultiPoint(addressArr);
        return true;
    }

    @JavascriptInterface
    public boolean openPrjScreen() {//打开投屏
        controller.openProjectScreen();
        return true;
    }

    @JavascriptInterface
    public void openPick() {
        controller.openPicker();
    }


    @JavascriptInterface
    public boolean login() {
        controller.requestLogin();
        return true;
    }
    /**
     * 接收投屏ip
     *
     * @param ip 投屏ip
     */
    @JavascriptInterface
    public boolean sendPrjScreenIP(String ip) {
        Log.e("dev", "获取投屏ip" + ip);
        controller.setProjectionIp(ip);
        return true;
    }

    @JavascriptInterface
    public boolean sendSystemInfo(String msg) {
        //主屏、副屏、副屏IP
        Log.e("dev", "sendSystemInfo:" + msg);
        try {
            JSONObject info = new JSONObject(msg);
            String mainViewUrl = info.getString("MainBroadcast");
            String viceViewUrl = info.getString("ViceBroadcast");
            // Each getString throws if its key is missing, and all three are read before any
            // setter, so a partial message stores nothing and returns false.
            String viceScreenIp = info.getString("ViceScreenIP");
            // The vice URL is passed first and the main URL second.
            MyApplication.instance.setScreenUrls(viceViewUrl, mainViewUrl);
            MyApplication.instance.setViceScreenIp(viceScreenIp);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 加入或退出群
     */
    @JavascriptInterface
    public boolean sendGroupMsg(String msg) {
        try {
            JSONObject groupInfo = new JSONObject(msg);
            // isJoin:true,groupIp:ip,groupName:name
            boolean isJoin = groupInfo.getBoolean("isJoin");
            String ip = groupInfo.getString("groupIp");
            String name = groupInfo.getString("groupName");
            int totalUser = groupInfo.getInt("maxUser");
            // All five keys are read before branching, so a leave message must carry them too, or
            // the call returns false.
            int onlineUser = groupInfo.getInt("connectUser");
            StreamParams streamParams;
            if (isJoin) {
                streamParams = new StreamParams(ip, name, totalUser, onlineUser);
                MyApplication.instance.setGroupInfo(streamParams);
                EventBus.getDefault().post(streamParams);
            } else {
                // Leaving clears the stored group and posts a StreamParams with empty strings and
                // zero counts rather than null.
                streamParams = new StreamParams("", "", 0, 0);
                MyApplication.instance.setGroupInfo(null);
                EventBus.getDefault().post(streamParams);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public boolean sendToPath(String path) {
        controller.navigateToPath(path);
        return true;
    }

    @JavascriptInterface
    public boolean openBackDialog() {
        controller.showBackDialog();
        return true;
    }
}
