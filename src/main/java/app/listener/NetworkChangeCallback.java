/*
 * Network callback bound to MainActivity. On every link-property change it has the activity send
 * its local IP again, and when a network is lost it shows a short toast.
 */
package app.listener;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.widget.Toast;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 网络状态回调，链路属性变化时重新请求投屏列表，网络断开时提示用户
 */
public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;
    public NetworkChangeCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
        // This fires whenever a network's link properties change, for example its addresses, so
        // the IP that is sent follows the current link.
        activity.sendLocalIp();
    }

    // 网络断开时调用
    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // The toast needs a context; when the activity has no application context, no toast is
        // shown.
        if (activity.getApplicationContext() != null) {
            Toast.makeText(activity.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
