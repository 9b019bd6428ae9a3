/*
 * Calls the JsBridge helpers as the page would and plays the part of Android and the user. Started
 * activities are built and run, results are sent back, and the page's replies go to the last
 * evaluateJavascript callback. Scripts sent to the page are read back as the web view's last
 * evaluated JavaScript. setUp turns off IP sending and drains the activities started at launch, so
 * each test sees only what it caused.
 */
package com.jalnetor.intelligentclass;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.jalnetor.intelligentclass.activity.MainActivity;
import com.jalnetor.intelligentclass.application.MyApplication;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.album.app.album.NullActivity;
import com.yanzhenjie.album.app.camera.CameraActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.config.ConfigManager;
import app.util.NetUtils;
import web.bridge.JsBridge;

import static com.jalnetor.intelligentclass.AppTestSupport.idle;
import static com.jalnetor.intelligentclass.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native helpers the page calls through the Android bridge, and the user's keys and taps.
 */
@RunWith(RobolectricTestRunner.class)
public class PageHelpersTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    JsBridge page;

    @Before
    public void setUp() {
        controller = AppTestSupport.launch();
        activity = controller.get();
        page = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        // Off here; only the network test turns it on, to see the IP script appear.
        MyApplication.instance.setHasSendMsg(false);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the requests made at start
        }
    }

    @After
    public void tearDown() {
        // The exit dialog test finishes the activity, so the lifecycle is only run down on one
        // still running.
        if (!activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Null while nothing has been evaluated in the web view since launch, which some tests assert.
     */
    String lastScript() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @SuppressWarnings("unchecked")
    void pageAnswers(String value) {
        ValueCallback<String> callback = shadowOf(activity.webView).getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue(value);
    }

    /**
     * Writes an 8×8 red JPEG at quality 90 into a new temp file and returns its path.
     */
    static String photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    /**
     * The camera screen that the given screen started, run as Android runs it.
     */
    ShadowActivity startedCamera(Activity from) {
        // Fails unless the next started activity is the camera screen, then builds that screen
        // from the same intent and runs setup.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        return shadowOf(Robolectric.buildActivity(CameraActivity.class, started).setup().get());
    }

    /**
     * The camera app answers the camera screen's request with a picture stored where it was asked
     * to; returns a file with the same picture.
     */
    String takePicture(ShadowActivity camera) throws Exception {
        // The picture is written through the content resolver to the EXTRA_OUTPUT URI before
        // RESULT_OK is delivered. The temp file's path is returned so a test can pass it to
        // NetUtils.processImagePath for the expected upload script.
        Intent capture = camera.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String path = photo();
        OutputStream out = activity.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(Files.readAllBytes(Paths.get(path)));
        out.close();
        camera.receiveResult(capture, Activity.RESULT_OK, null);
        return path;
    }

    void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * openPick starts the album screen, which starts its empty screen for a result. The camera
     * tile there starts the camera screen, and its picture becomes the empty screen's result. That
     * result, returned to the album, ends in an uploadImage script. The album reaches its empty
     * screen only after a wait, so the test polls for it.
     */
    @Test
    public void pickedPhotoIsUploadedToThePage() throws Exception {
        grantCamera();
        page.openPick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, started).setup().get();
        // This device has no pictures: the album opens its empty screen, whose camera tile is used.
        waitFor("empty album", () -> shadowOf(album).peekNextStartedActivityForResult() != null);
        Intent empty = shadowOf(album).getNextStartedActivityForResult().intent;
        NullActivity none = Robolectric.buildActivity(NullActivity.class, empty).setup().get();
        none.findViewById(com.yanzhenjie.album.R.id.btn_camera_image).performClick();
        String path = takePicture(startedCamera(none));
        shadowOf(album).receiveResult(empty, Activity.RESULT_OK, shadowOf(none).getResultIntent());
        String upload = "javascript: window.uploadImage('" + NetUtils.processImagePath(path) + "')";
        waitFor("picked photo uploaded", () -> upload.equals(lastScript()));
    }

    /**
     * A cancelled camera sends nothing to the page. A second camera with a picture sends
     * uploadImage without any wait.
     */
    @Test
    public void cameraPhotoIsUploadedToThePage() throws Exception {
        grantCamera();
        page.OpenCamera();
        ShadowActivity cancelled = startedCamera(activity);
        cancelled.receiveResult(cancelled.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, lastScript());

        page.OpenCamera();
        String path = takePicture(startedCamera(activity));
        assertEquals("javascript: window.uploadImage('" + NetUtils.processImagePath(path) + "')", lastScript());
    }

    /**
     * With every network disconnected, the scan is refused with a toast. Once one is connected,
     * permissions are asked with request code 2. Reporting three results of 0, PERMISSION_GRANTED,
     * starts the scanner, and its "codedContent" reaches the page in double quotes, so the single
     * quotes inside stay as they are.
     */
    @Test
    public void qrCodeForThePage() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        page.OpenQRcode();
        assertEquals("请先连接网络", ShadowToast.getTextOfLatestToast());

        shadowOf(cm.getAllNetworkInfo()[0]).setConnectionStatus(NetworkInfo.State.CONNECTED);
        page.OpenQRcode();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(2, permissions, new int[]{0, 0, 0});

        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "教室 'A' 12"));
        // the code's text reaches the page as a string literal
        assertEquals("javascript:acceptQRcode(\"教室 'A' 12\")", lastScript());
    }

    /**
     * GetIPAdress returns the local address. login marks the IP for sending and asks the page for
     * the student's name; the quoted answer is stored unquoted in the panel's name view and in the
     * config.
     */
    @Test
    public void ipAndLogin() throws Exception {
        assertEquals(NetUtils.getLocalIp(), page.GetIPAdress());

        assertTrue(page.login());
        assertTrue(MyApplication.instance.shouldSendIp());
        assertEquals("javascript:window.getStudentName()", lastScript());
        pageAnswers("\"李四\"");
        assertEquals("李四", activity.prjScreenFragment.tv_username.getText().toString());
        assertEquals("李四", ConfigManager.getInstance().config.student.name);
    }

    /**
     * With the main frame shown, sendToPath hides it and tells the page to load the path; a false
     * reply shows a toast. The back key steps the page's history back. In the exit dialog the
     * negative button only dismisses, while the positive one finishes the activity.
     */
    @Test
    public void navigationBackKeyAndExitDialog() {
        activity.fl_main.setVisibility(View.VISIBLE);
        page.sendToPath("course");
        idle();
        assertEquals("javascript:window.onLoad('course')", lastScript());
        assertEquals(View.GONE, activity.fl_main.getVisibility());
        pageAnswers("false");
        assertEquals("页面跳转失败", ShadowToast.getTextOfLatestToast());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("window.history.go(-1)", lastScript());

        page.openBackDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出？", shadowOf(dialog).getMessage().toString());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        page.openBackDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Calls the web view's download listener with URL, user agent, content disposition, MIME type
     * and length. One DownloadManager request follows, for the same URL, with a destination ending
     * in the file's name.
     */
    @Test
    public void pageDownloadGoesToDownloadManager() {
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("http://localhost/files/notes.pdf",
                "Mozilla", "attachment; filename=\"notes.pdf\"", "application/pdf", 1024);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(0));
        assertEquals("http://localhost/files/notes.pdf", request.getUri().toString());
        assertTrue(request.getDestination().toString().endsWith("notes.pdf"));
    }

    /**
     * Uses the first network callback the activity registered. A change in link properties sends
     * the IP to the page only after hasSendMsg is set, and losing the network shows a toast.
     */
    @Test
    public void networkChangeSendsTheIpAfterLogin() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onLinkPropertiesChanged(cm.getActiveNetwork(), new LinkProperties());
        assertEquals(null, lastScript());

        MyApplication.instance.setHasSendMsg(true);
        callback.onLinkPropertiesChanged(cm.getActiveNetwork(), new LinkProperties());
        assertEquals("javascript:window.receiveIP('" + NetUtils.getLocalIp() + "')", lastScript());

        callback.onLost(cm.getActiveNetwork());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Six taps show no toast at all since launch; the seventh shows the version.
     */
    @Test
    public void sevenTapsShowTheVersion() {
        View version = activity.findViewById(R.id.tv_version);
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        version.performClick();
        assertEquals("版本号：1.0", ShadowToast.getTextOfLatestToast());
    }
}
