/*
 * Runs the main screen: a WebView shows a bundled web page whose JavaScript calls into this
 * activity through a bridge, and the native results go back to the page through evaluateJavascript
 * calls. Two fragments share the fl_main container on top of the page. The projection fragment is
 * added once at setup, and the second fragment is added and removed as EventBus events, the back
 * key, onPause and onResume require, with fl_main's visibility kept in step. Screen capture has to
 * be granted before projection can start, and the grant is stored in MyApplication. The TcpCommMgr
 * and ScreenMirror singletons hold the connection state, which startMultiPoint, stopMultiPoint and
 * onDestroy update. Each numeric request code links a startActivityForResult or permission request
 * to its branch in onActivityResult or onRequestPermissionsResult.
 */
package com.jalnetor.intelligentclass.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.json.JSONObject;

import com.jalnetor.intelligentclass.R;
import com.jalnetor.intelligentclass.Service.FloatingWindowServer;
import com.jalnetor.intelligentclass.application.MyApplication;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.api.widget.Widget;
import com.yzq.zxinglibrary.android.CaptureActivity;

import web.bridge.JsBridge;
import app.listener.DialogDismissClickListener;
import app.listener.DownloadHandler;
import app.listener.EmptyValueCallback;
import app.listener.ExitDialogClickListener;
import app.listener.IgnoreResultCallback;
import app.listener.IgnoreStringCallback;
import app.listener.IpSender;
import app.listener.ListResultCallback;
import app.listener.LongClickBlocker;
import app.listener.MainActivityRefreshTask;
import app.listener.MainActivityUpdateTask;
import app.listener.NetworkChangeCallback;
import app.listener.NullResultCallback;
import app.listener.PageJumpCallback;
import app.listener.RequestResultCallback;
import app.listener.ResultCheckCallback;
import app.listener.ResultHandlerCallback;
import app.listener.StudentNameCallback;
import app.listener.StudentNameFetcher;
import app.model.IntValue;
import app.model.TokenHolder;
import app.passive.TcpCommMgr;
import app.screen.ScreenMirror;
import app.core.main.util.ProjectionHelper;
import app.core.main.util.ToastUtil;
import app.util.NetUtils;

import d.h.a.b.a_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, JsBridge.JsBridgeActions {
    public WebView webView;
    public FrameLayout full_video;
    public FrameLayout fl_main;
    /**
     * Holds the view that the page passed to onShowCustomView; onHideCustomView does nothing while
     * it is null.
     */
    public View fullscreenView = null;
    public PrjScreenFragment prjScreenFragment;
    public GenPingFragment genPingFragment;
    public MediaProjectionManager projectionManager;
    /**
     * Set only when request code 1000 returns with overlay permission; onDestroy stops the service
     * only if it is non-null.
     */
    public Intent serviceIntent;
    /**
     * Records that onPause removed genPingFragment, so that onResume adds it back once and then
     * clears the flag.
     */
    public boolean removedOnPause = false;
    /**
     * Created in registerNetworkCallback and kept here because onDestroy has to unregister this
     * same instance.
     */
    public NetworkChangeCallback networkCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initListeners() {
        // Gives NetUtils a static reference to this activity, which stays in place until something
        // replaces it.
        NetUtils.activity = this;
        // Request code 9999 matches neither 2 nor 49 in onRequestPermissionsResult, so at startup
        // the request only asks for the permissions and starts no scan.
        requestPermissionsAndStart(9999);
        boolean canDrawOverlays = false;
        // Before Android M, overlay permission comes with installation, so only M and later need
        // the runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // onActivityResult has no case for code 101, so the floating service is not
                // started when the user returns from this settings screen; it starts later through
                // code 1000 or onResume.
                startActivityForResult(intent, 101);
                canDrawOverlays = false;
            } else
                canDrawOverlays = true;
        } else
            canDrawOverlays = true;
        if (canDrawOverlays)
            startService(new Intent(getApplicationContext(), FloatingWindowServer.class));
        // Asks for screen capture with code 1000; that result only decides whether to start the
        // floating window service and does not store a projection.
        startProjectionCapture();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        // Registration here is paired with the unregister in onDestroy; without it, neither
        // onEvent method would receive events.
        EventBus.getDefault().register(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        requestScreenCapture();
        registerNetworkCallback();

        WebSettings webSettings = webView.getSettings();
        JsBridge jsBridge = new JsBridge();
        jsBridge.setController(this);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.requestFocus();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote debugging of the page is turned on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebChromeClient(new FullScreenChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // The page reaches the bridge as window.Android, and the bridge calls back through the
        // JsBridgeActions methods implemented below.
        webView.addJavascriptInterface(jsBridge, "Android");
        webView.setDownloadListener(new DownloadHandler(this));
        // The web app is loaded from the APK's assets; file access settings above let it use file
        // URLs.
        webView.loadUrl("file:///android_asset/dist/index.html");
        webView.setOnLongClickListener(new LongClickBlocker(this));
        prjScreenFragment = new PrjScreenFragment(); //投屏
        genPingFragment = new GenPingFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // Only the projection fragment is added at startup; genPingFragment is added later by
        // onEvent or onResume.
        tx.add(R.id.fl_main, prjScreenFragment);
        tx.commit();
    }

    /**
     * Left empty, so the default back behavior of finishing the activity does not happen here;
     * back key presses are handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
    }

    public void sendOnLoad(String str) {
        String codeStr = "javascript:window.onLoad('" + str + "')";
        webView.evaluateJavascript(codeStr, new PageJumpCallback(this));
    }

    public void sendScreenIp(String str) {
        // The IP is upper-cased before it is passed to window.getScreenIP, so for example "ab12"
        // reaches the page as "AB12".
        String upperStr = str.toUpperCase();
        String callStr = "javascript:window.getScreenIP('" + upperStr + "')";
        webView.evaluateJavascript(callStr, new StudentNameCallback(this));
    }

    public void notifyActiveScreenIp(String str) {
        String callStr = "javascript:window.setActiveScreenIp('" + str + "')";
        webView.evaluateJavascript(callStr, new NullResultCallback(this));
    }

    public void uploadImageToWeb(String token) {
        String callStr = "javascript: window.uploadImage('" + token + "')";
        webView.evaluateJavascript(callStr, new RequestResultCallback(this));
    }

    @Override
    public void openProjectScreen() {
        // The refresh task is posted through runOnUiThread, so it runs on the main thread even
        // when a bridge call arrives on another thread.
        runOnUiThread(new MainActivityRefreshTask(this));
    }

    @Override
    public void navigateToPath(String path) {
        runOnUiThread(new MainActivityUpdateTask(this, path));
    }

    public void showPrjScreenFragment() {
        // Without a stored MediaProjection, this asks for capture with code 17 and shows nothing;
        // the fragment appears only if this method is called again after the grant.
        if (MyApplication.instance.getMediaProjection() != null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            if (genPingFragment.isAdded()) {
                tx.remove(genPingFragment);
            }
            tx.show(prjScreenFragment);
            tx.commit();
            // fl_main is made visible only after the commit, so the projection fragment and not
            // the web page is shown in that container.
            fl_main.setVisibility(View.VISIBLE);
            prjScreenFragment.refreshViews();
        } else {
            requestScreenCapture();
        }
    }

    public void hideGenPingFragment() {
        // If genPingFragment is not attached, no transaction runs, but fl_main is still hidden.
        if (genPingFragment.isAdded()) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.remove(genPingFragment);
            tx.hide(prjScreenFragment);
            tx.commit();
        }
        fl_main.setVisibility(View.GONE);
    }

    /**
     * Synchronized because the method changes the shared TcpCommMgr state and the ips array, and
     * bridge calls can arrive on more than one thread.
     */
    @Override
    public synchronized void startMultiPoint(String[] ips) {
        if (MyApplication.instance.getMediaProjection() == null) {
            requestScreenCapture();
            return;
        }
        // The screen list is reset before the loop, so updateScreens receives only this call's
        // addresses.
        prjScreenFragment.resetScreenList();
        String localIp;
        try {
            localIp = NetUtils.getLocalIp();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < ips.length; i++) {
            // the device's own address is not listed
            if (ips[i].equals(localIp)) {
                ips[i] = "";
            }
            if (ips[i].equals(MyApplication.instance.getTargetIp())) {
                MyApplication.instance.setTargetConnected(true);
            }
            // When the state is 1, addresses that already have a TCP connection are blanked. For
            // any other address, the first existing connection is made the current screen.
            if (TcpCommMgr.getInstance().state == 1) {
                if (TcpCommMgr.getInstance().connections.containsKey(ips[i])) {
                    ips[i] = "";
                } else {
                    prjScreenFragment.setCurrentScreen(TcpCommMgr.getInstance().firstConnectionId());
                }
            }
        }
        // The state is set to 2 after every call that gets past the two early returns, whatever
        // the state was before.
        TcpCommMgr.getInstance().state = 2;
        prjScreenFragment.updateScreens(ips);
    }

    @Override
    public void stopMultiPoint(String[] ips) {
        // "-1" means every screen has been disconnected
        if (ips[0].equals("-1")) {
            MyApplication.instance.setTargetConnected(false);
            TcpCommMgr.getInstance().state = 0;
            ScreenMirror.getInstance().stopAll();
            TcpCommMgr.getInstance().closeAll();
            prjScreenFragment.resetProjectionState();
            return;
        }
        // Each listed address is removed from both the mirror and the TCP manager, and the target
        // flag is cleared if that address was the target.
        for (int i = 0; i < ips.length; i++) {
            if (ips[i].equals(MyApplication.instance.getTargetIp())) {
                MyApplication.instance.setTargetConnected(false);
            }
            ScreenMirror.getInstance().removeClient(ips[i]);
            TcpCommMgr.getInstance().removeConnection(ips[i]);
        }
        // The state goes back to 0 only when the last connection id is gone; otherwise the other
        // screens keep running.
        if (TcpCommMgr.getInstance().connectionIds.size() < 1) {
            TcpCommMgr.getInstance().state = 0;
            prjScreenFragment.resetProjectionState();
        }
    }

    public void sendLocalIp() {
        // Nothing is sent unless the application allows it; the send itself is posted to the main
        // thread.
        if (MyApplication.instance.shouldSendIp()) {
            try {
                String localIp = NetUtils.getLocalIp();
                runOnUiThread(new IpSender(this, localIp));
            } catch (Exception e) {
                e.printStackTrace();
                if (getApplicationContext() != null) {
                    Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void requestLogin() {
        // The flag is set before the fetch, so the application state already shows a login request
        // when the name task runs.
        MyApplication.instance.setHasSendMsg(true);
        fetchStudentName();
    }

    public void fetchStudentName() {
        runOnUiThread(new StudentNameFetcher(this));
    }

    @Override
    public void showBackDialog() {
        // Confirming runs ExitDialogClickListener; cancelling runs a listener that is given the
        // dialog created from the builder.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        AlertDialog dialog = alertDialog.create();
        alertDialog.setTitle("提示").setMessage("确定退出？")
                .setPositiveButton("确定", new ExitDialogClickListener(this))
                .setNegativeButton("取消", new DialogDismissClickListener(this, dialog))
                .show();
    }

    @Override
    public void openQrCode() {
        // The network counts as connected as soon as any network reports CONNECTED, and the loop
        // stops at the first one.
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivity != null) {
            //确定系统是否已连接网络
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                        break;
                    }
                }
            }
        }
        if (isConnected) {
            // Request code 2 starts the QR scan with result code 1, either at once when the
            // permissions are already held or after onRequestPermissionsResult.
            requestPermissionsAndStart(2);
        } else {
            ToastUtil.show(getApplicationContext(), "请先连接网络");
        }
    }

    @Override
    public void openPicker() {
        //启动picker多选
        Album.image(this).singleChoice()
                .camera(true)
                .columnCount(3)
                .widget(Widget.newDarkBuilder(this).title("相册").build())
                .onResult(new ListResultCallback(this))
                .onCancel(new IgnoreResultCallback(this))
                .start();
    }

    @Override
    public void openCamera() {
        //启动camera
        Album.camera(this).image()
                .onResult(new ResultHandlerCallback(this))
                .onCancel(new IgnoreStringCallback(this))
                .start();
    }

    @Override
    public void setProjectionIp(String str) {
        // Only one projection at a time is allowed: any open TCP connection rejects the new code
        // and closes the progress dialog.
        boolean isProjecting = TcpCommMgr.getInstance().connections.size() > 0;
        if (isProjecting) {
            prjScreenFragment.dismissProgressDialog();
            Toast.makeText(this, "已有投屏", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The code has to pass NetUtils.isValidIp before the fragment starts projection to
            // that address.
            if (NetUtils.isValidIp(str)) {
                prjScreenFragment.startProjection(str);
            } else {
                prjScreenFragment.dismissProgressDialog();
                Toast.makeText(this, "请确认投屏码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showVersionName(View v) {
        // The pre-increment means taps 1 to 6 do nothing and the 7th shows the toast and resets
        // the count, so it shows again on the 14th tap.
        if (++versionTapCount > 6) {
            versionTapCount = 0;
            StringBuilder versionInfo = new StringBuilder();
            versionInfo.append("版本号：");
            String versionName = null;
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                Log.e("VersionInfo", "Exception", e);
            }
            // If the package lookup fails, versionName stays null and StringBuilder appends the
            // text "null".
            versionInfo.append(versionName);

            Toast.makeText(this, versionInfo.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public int versionTapCount = 0;

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy() and the field is then cleared,
        // so later code in this method does not use a destroyed view.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The shared projection is stopped and released, and the singleton reference is cleared,
        // so the next getInstance() creates a new helper.
        ProjectionHelper helper = ProjectionHelper.getInstance();
        if (helper.mediaProjection != null) {
            helper.mediaProjection.stop();
            helper.mediaProjection = null;
        }
        helper.release();
        ProjectionHelper.instance = null;
        // All mirroring and TCP connections are closed with the activity, whatever screens were
        // active.
        ScreenMirror.getInstance().stopAll();
        TcpCommMgr.getInstance().closeAll();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The callback registered in registerNetworkCallback is unregistered only if both the
        // service and the callback exist.
        if (connectivityManager != null && networkCallback != null)
            connectivityManager.unregisterNetworkCallback(networkCallback);
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    /**
     * Activity返回后的操作
     */
    @Override
    public void onActivityResult(int requestCode, int result, @Nullable Intent data) {
        super.onActivityResult(requestCode, result, data);
        switch (requestCode) {
            case 1000:
                // Code 1000 ignores result and data; it only checks overlay permission again
                // before starting the floating window service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
                    break;
                serviceIntent = new Intent(getApplication(), FloatingWindowServer.class);
                startService(serviceIntent);

                break;
            case 1:
                if (result == RESULT_OK) {
                    // Code 1 is the scan started through request code 2. JSONObject.quote turns
                    // the scanned text into a quoted, escaped JavaScript string literal before it
                    // is passed to acceptQRcode.
                    String codedContent = data.getStringExtra("codedContent");
                    String callStr = "javascript:acceptQRcode(" + JSONObject.quote(codedContent) + ")";
                    webView.evaluateJavascript(callStr, new EmptyValueCallback(this));
                }
                break;
            case 17:
                if (result == RESULT_OK) {
                    // Code 17 is the capture requested by requestScreenCapture. The projection is
                    // created from the granted data and stored in MyApplication, where
                    // showPrjScreenFragment and startMultiPoint check for it.
                    MediaProjection mediaProjection = projectionManager.getMediaProjection(result, data);
                    MyApplication.instance.setMediaProjection(mediaProjection);
                } else {
                    Toast.makeText(this, "无法录制屏幕", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera permission is checked, so denying the calendar or storage permission
        // does not block the scan.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 无相机权限不能扫码
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Code 2 scans with result code 1 for this activity; code 49 scans with result code 50,
        // which startQrScan sends to prjScreenFragment.
        if (requestCode == 2) {
            startQrScan(1);
        } else if (requestCode == 49) {
            startQrScan(50);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntValue msg) {  //收到广播后的操作
        // Value 2 closes the second fragment; any other value either refreshes it or shows it over
        // the hidden projection fragment.
        int value = msg.value;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        if (value == 2) {
            // When the fragment is not attached, the transaction that was begun is never
            // committed, so nothing changes.
            if (genPingFragment.isAdded()) {
                fl_main.setVisibility(View.GONE);
                tx.remove(genPingFragment);
                tx.commit();
            }
        } else {
            if (genPingFragment.isAdded()) {
                genPingFragment.refreshPlayState();
            } else {
                // Adds genPingFragment to the same container as prjScreenFragment and hides the
                // projection fragment, so only one of them is shown.
                tx.add(R.id.fl_main, genPingFragment);
                tx.hide(prjScreenFragment);
                tx.commit();
                fl_main.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TokenHolder event) {
        uploadImageToWeb(event.token);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /** 捕捉返回事件按钮 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the overlay when the second fragment is not stopped or fl_main is shown;
            // otherwise it steps back in the page's history.
            if (!genPingFragment.isStopped() || fl_main.getVisibility() == View.VISIBLE) {
                if (genPingFragment.isAdded()) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction tx = fm.beginTransaction();
                    tx.remove(genPingFragment);
                    tx.commit();
                }
                fl_main.setVisibility(View.GONE);
            } else {
                goBackInWeb();
            }
            // Back is always consumed, so the activity is never finished from this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns early when the second fragment is stopped while fl_main is visible, which leaves
        // the projection fragment showing. In every other case the second fragment is removed and
        // the container is hidden.
        if (genPingFragment.isStopped() && !(fl_main.getVisibility() == View.GONE)) return;
        if (genPingFragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.remove(genPingFragment);
            tx.commit();
            // The flag is set only when a fragment was actually removed, so onResume does not add
            // one that was never there.
            removedOnPause = true;
        }
        fl_main.setVisibility(View.GONE);
    }

    /**
     * 使Fragment从中恢复
     */
    @Override
    public void onResume() {
        super.onResume();
        if (removedOnPause) {
            removedOnPause = false;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(R.id.fl_main, genPingFragment);
            tx.commit();
            fl_main.setVisibility(View.VISIBLE);
        }
        // Starts the floating window service again whenever the application reports a paused
        // state.
        if (MyApplication.instance.isPaused()) {
            startService(new Intent(getApplication(), FloatingWindowServer.class));
        }
    }


    public final void requestScreenCapture(){
        projectionManager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The result arrives in onActivityResult under code 17 and is kept as the shared
        // MediaProjection.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 17);
    }

    /**
     * 获取权限
     */
    public final void requestPermissionsAndStart(int requestCode) {
        String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //判断系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int calendarFlag = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);
            int cameraFlag = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]);
            int storageFlag = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[2]);
            // If any of the three permissions is missing, all three are requested together, and
            // the scan waits for onRequestPermissionsResult.
            if (calendarFlag != PackageManager.PERMISSION_GRANTED || cameraFlag != PackageManager.PERMISSION_GRANTED || storageFlag != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, permissions, requestCode);
            } else if (requestCode == 2) {
                startQrScan(1);
            }
        } else {
            // Before Android M, permissions are granted at install time, so code 2 scans at once.
            if (requestCode == 2) {
                startQrScan(1);
            }
        }
    }

    public void startQrScan(int code) {
        //开始扫码
        Intent intent = new Intent(this, CaptureActivity.class);
        a_2 config = new a_2();
        config.a = true;
        config.b = true;
        config.c = true;
        config.e = true;
        config.d_3 = true;
        intent.putExtra("zxingConfig", config);
        // For code 50 the fragment starts the scanner, so the scan result goes to the fragment's
        // onActivityResult instead of this activity's.
        if (code == 50) {
            prjScreenFragment.startActivityForResult(intent, code);
        } else {
            startActivityForResult(intent, code);
        }
    }


    /**
     * Shows the page's fullscreen content in full_video, forces landscape and sets the fullscreen
     * window flag, and reverses all of this when the content is hidden.
     */
    private class FullScreenChromeClient extends WebChromeClient {
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback widget) {
            fullscreenView = view;
            full_video.setVisibility(View.VISIBLE);
            // bringToFront puts full_video above the WebView and fl_main, so the fullscreen view
            // is not covered.
            full_video.addView(fullscreenView);
            full_video.bringToFront();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        public void onHideCustomView() {
            // Guards against a hide call that comes before any show call.
            if (fullscreenView == null)
                return;
            full_video.removeView(fullscreenView);
            full_video.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void goBackInWeb() {
        String rtScript = "window.history.go(-1)";
        // Runs history.go(-1) inside the page, so the back key moves through the web app's own
        // history.
        webView.evaluateJavascript(rtScript, new ResultCheckCallback(this));
    }

    /**
     * 注册连接回调
     */
    public void registerNetworkCallback() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkCallback = new NetworkChangeCallback(this);
        // requestNetwork keeps the callback registered until onDestroy unregisters it; an empty
        // request puts no limit on the network type.
        if (connectivityManager != null)
            connectivityManager.requestNetwork(builder.build(), networkCallback);
    }

    /**
     * 发起投屏申请
     */
    public void startProjectionCapture() {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Shares the system capture prompt with requestScreenCapture but uses code 1000, whose
        // result only starts the floating service.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1000);
    }

    /**
     * 用于文件下载
     */
    public final void enqueueDownload(String url, String contentDisposition,  String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Together with the Wi-Fi-only network type below, this keeps downloads off metered
        // connections.
        request.setAllowedOverMetered(false);
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // The file name is guessed from the URL, Content-Disposition and MIME type, and the file
        // is saved in the public Downloads folder under that name.
        String guessFileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessFileName);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * The static accessors below let helper classes outside this class reach the download method
     * and fields through an explicit activity argument.
     */
    public static void startDownload(MainActivity activity, String url, String contentDisposition, String mimetype) {
        activity.enqueueDownload(url, contentDisposition, mimetype);
    }

    public static PrjScreenFragment getPrjScreenFragment(MainActivity activity) {
        return activity.prjScreenFragment;
    }

    public static View setFullscreenView(MainActivity activity, View view) {
        activity.fullscreenView = view;
        return view;
    }

    public static View getFullscreenView(MainActivity activity) {
        return activity.fullscreenView;
    }
}
