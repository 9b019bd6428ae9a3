/*
 * Receives screen projection: it starts the shared TCP dispatcher and screen mirror behind a
 * static flag, starts a poll thread, and lets the user start a projection by scanning a QR code,
 * typing a four-character code or joining a group. Every connection attempt goes through
 * connectDevices, which registers entries in the TcpCommMgr singleton and hands the addresses to a
 * new ConnectThread. The TcpCommListener callbacks do no UI work themselves; they post numbered
 * messages to the PrjScreenHandler. The view fields are filled by the ButterKnife binding before
 * bindViews runs, and helper classes reach the fragment's state through its public fields and the
 * static getters and setters at the end.
 */
package com.jalnetor.intelligentclass.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalnetor.intelligentclass.R;
import com.jalnetor.intelligentclass.application.MyApplication;

import app.util.NetUtils;
import app.listener.PrjScreenHandler;
import app.listener.PinInputWatcher;
import app.listener.PinKeyListener;
import app.listener.HidePrjLayoutTask;
import app.listener.ResetPrjStateTask;
import app.listener.ServerWaitTask;
import app.listener.ScreenPollTask;
import app.model.StreamParams;
import app.passive.ConnectThread;
import app.passive.TcpCommMgr;
import app.passive.TcpConnection;
import app.screen.ScreenMirror;
import com.screen.client.state.AppState;
import com.screen.client.state.ClickGuard;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 接受投屏
 * Project Name: IntelligentClass
 */
public class PrjScreenFragment extends Fragment implements TcpConnection.TcpCommListener {

    /**
     * Port handed to every ConnectThread that connectDevices starts.
     */
    public int port = 9111;

    public LinearLayout layout_prjscreen;
    public LinearLayout btn_saoyisao;
    public LinearLayout btn_touping;
    public TextView prjscreen_tv_main_time;
    public TextView tv_username;
    public TextView tv_ip_adress;
    //扫码
    public RelativeLayout prjscreen_saoma_layout;
    //投屏码
    public RelativeLayout prjscreen_toupingma_layout;

    public EditText et_item_tou;

    public RelativeLayout passiveLayout;
    /**
     * Overwritten on each connectDevices call, so only the latest thread is referenced here.
     */
    public ConnectThread passiveThread;

    // 组播组信息
    public RelativeLayout rl_group_layout;
    public TextView tv_group_name;     // 组播组名
    public TextView tv_group_member;   // 组播组人数

    public Thread requestThread;
    public Thread pollThread;
    /**
     * Set from outside through setHeartbeatTask; stopProjection and hideAndNotify cancel it and
     * zero heartbeatCount.
     */
    public TimerTask heartbeatTask;
    public int heartbeatCount = 0;
    /**
     * Cancelled and set to null in onDestroy, so getTimer returns null after that.
     */
    public Timer timer = new Timer();

    public AlertDialog progressDialog;

    public MainActivity mainActivity;

    // 投屏码输入
    public StringBuffer codeBuffer;
    /**
     * Index of the next empty code box, from 0 to 4; nextCodeIndex and deleteLastCode move it in
     * step with the length of codeBuffer.
     */
    public int codeIndex = 0;
    public TextView[] codeViews;

    // 通过 Handler 在主线程处理连接回调
    @SuppressLint("HandlerLeak")
    public Handler handler = new PrjScreenHandler(this);

    /**
     * Cleared in onDestroy and readable from outside through isAlive.
     */
    public boolean alive = true;

    //打开投屏连接
    public void startProjection(String url){
        // The state is set to 1 before the dialog opens and the connection is attempted.
        TcpCommMgr.getInstance().state=1;
        showProgressDialog();
        connectDevices(new String[]{url});
    }
    //通知投屏关闭
    public void stopProjection(String url){
        //通知主界面清除投屏地址
        mainActivity.notifyActiveScreenIp("");

        // A state of 2 is left as it is; any other state drops back to 0.
        if(TcpCommMgr.getInstance().state!=2)
            TcpCommMgr.getInstance().state = 0;
        ScreenMirror.getInstance().removeClient(url);
        TcpCommMgr.getInstance().removeConnection(url);
        // The heartbeat is cancelled only if one was set, but the count is always reset to 0.
        if(getHeartbeatTask(PrjScreenFragment.this)!=null)
            getHeartbeatTask(PrjScreenFragment.this).cancel();
        setHeartbeatCount(PrjScreenFragment.this,0);
        layout_prjscreen.setVisibility(View.GONE);
    }

    @Override
    public void onConnected() {
        // Message 35 carries no payload; the handler only learns that a connection came up.
        handler.sendEmptyMessage(35);
    }


    @Override
    public void onConnectFailed(String url) {
        // With state 2 and exactly one connection left, that connection is removed and the layout
        // is reset on the UI thread before the failure message is posted.
        if (TcpCommMgr.getInstance().state == 2 && TcpCommMgr.getInstance().connectionIds.size() == 1) {
            TcpCommMgr.getInstance().removeConnection(url);
            runUiUpdate();
        }
        // The url goes in obj so the handler knows which connection failed; onLinkLost does the
        // same with message 33.
        Message msg= new Message();
        msg.what=34;
        msg.obj=url;
        handler.sendMessage(msg);
    }

    @Override
    public void onLinkLost(String url) {
        Message msg=new Message();
        msg.what=33;
        msg.obj=url;
        handler.sendMessage(msg);
    }


    public PrjScreenFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View passivePrj = inflater.inflate(R.layout.fragment_prjscreen, null);
        // ButterKnife.bind creates PrjScreenFragment_ViewBinding, which fills the view fields and
        // click listeners; it must run before bindViews, which uses btn_saoyisao, tv_ip_adress and
        // et_item_tou.
        ButterKnife.bind(this, passivePrj);
        // The cast throws a ClassCastException if the hosting activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        bindViews(passivePrj);
        //启动服务
        startServices();
        return passivePrj;
    }

    // 初始化所有事项
    public void startServices() {
        // The static flag starts the dispatcher and mirror only once, even if the view is created
        // again.
        if (!AppState.started) {
            AppState.started = true;
            TcpCommMgr.getInstance().dispatcher.start();
            ScreenMirror.getInstance().start();
        }

        // 开启轮询服务
        pollThread = new Thread(new ScreenPollTask(PrjScreenFragment.this));
        pollThread.start();
    }

    // 组播通知更新
    public void updateGroupInfo(StreamParams st) {
        // A null or empty group name hides the group panel; st.groupName is dereferenced, so a
        // null name throws.
        if (st == null || st.groupName.equals("")) {
            rl_group_layout.setVisibility(View.GONE);
        } else {
            tv_group_name.setText(st.groupName);
            // The member string gets the online count, then the maximum, as its two format
            // arguments.
            tv_group_member.setText(String.format(getResources().getString(R.string.member_num), st.onlineUser, st.maxUser));
            rl_group_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached through the click listeners that the binding class attaches; the switch on view id
     * picks the action.
     */
    public void onClick(View v) {
        // 先排除连击的问题
        if (ClickGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {

            // 最小化按钮
            case R.id.bt_main_shrink: {
                // 最小化当前程序
                getActivity().moveTaskToBack(true);
            }
            break;

            // 返回首页
            case R.id.iv_back_btn: {
                mainActivity.hideGenPingFragment();
            }
            break;

            // 扫码按钮
            case R.id.iv_saoma: {
                String[] strs = {Manifest.permission.READ_CALENDAR,
                        Manifest.permission.CAMERA};
                // Below Android 6.0, permissions are granted at install time, so the scanner is
                // opened straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0以上执行逻辑
                    int check_camera = ContextCompat.checkSelfPermission(getActivity(), strs[1]);
                    // The scanner needs only the camera.
                    if (check_camera == PackageManager.PERMISSION_GRANTED) {
                        // 50：扫码请求码
                        mainActivity.startQrScan(50);
                    } else {
                        // 49：权限请求码
                        ActivityCompat.requestPermissions(getActivity(), strs, 49);
                    }
                } else {//6.0以下无动态权限申请
                    mainActivity.startQrScan(50);
                }
            }
            break;

            // 扫码投屏
            case R.id.btn_saoyisao: {
                // The two tabs are exclusive: choosing one deselects the other and swaps the
                // visible panel, and clicking the tab already selected does nothing.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    btn_touping.setSelected(false);
                    prjscreen_saoma_layout.setVisibility(View.VISIBLE);
                    prjscreen_toupingma_layout.setVisibility(View.GONE);
                }
            }
            break;

            // 输入投屏码
            case R.id.btn_touping: {
                if (!v.isSelected()) {
                    v.setSelected(true);
                    btn_saoyisao.setSelected(false);
                    prjscreen_saoma_layout.setVisibility(View.GONE);
                    prjscreen_toupingma_layout.setVisibility(View.VISIBLE);
                }
            }
            break;

            // 输入确认
            case R.id.tv_touping_btn: {
                // Only a full four-character code is sent; the boxes are then cleared so the next
                // entry starts at index 0.
                if (codeBuffer.length() == 4) {
                    showProgressDialog();
                    mainActivity.sendScreenIp(codeBuffer.toString());
                    clearCode();
                }
            }
            break;

            // 投屏退出按钮
            case R.id.pjscreen_bt_main_exit: {
                // Exit closes the first connection id held by TcpCommMgr.
                stopProjection(TcpCommMgr.getInstance().firstConnectionId());
            }
            break;

            // 团体投屏
            case R.id.tv_group_tp: {
                // 连接组播组地址
                StreamParams group = MyApplication.instance.getGroupParams();
                // Without stored group parameters the click does nothing.
                if (group != null) {
                    startProjection(group.groupIp);
                }
            }
            break;
        }
    }

    // 绑定控件
    public void bindViews(View parent) {

        // Registered here and unregistered in onDestroy, so the onEvent subscription covers the
        // fragment's lifetime.
        EventBus.getDefault().register(this);

        //控件初始化
        passiveLayout = parent.findViewById(R.id.ll_passive_prj);


        // The scan tab starts selected, matching the scan panel shown by default.
        btn_saoyisao.setSelected(true);
        String ip = "";
        // If the local IP lookup throws, the empty string is shown instead.
        try {
            ip = NetUtils.getLocalIp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_ip_adress.setText(ip);

        codeBuffer = new StringBuffer();

        // Box i shows the i-th character of codeBuffer.
        codeViews = new TextView[4];
        codeViews[0] = parent.findViewById(R.id.tv_item_code_iv1);
        codeViews[1] = parent.findViewById(R.id.tv_item_code_iv2);
        codeViews[2] = parent.findViewById(R.id.tv_item_code_iv3);
        codeViews[3] = parent.findViewById(R.id.tv_item_code_iv4);

        // The cursor is hidden because typed characters are mirrored into codeViews by
        // PinInputWatcher, while PinKeyListener handles key presses.
        et_item_tou.setCursorVisible(false);

        //键盘输入 tv显示的触发事件
        et_item_tou.addTextChangedListener(new PinInputWatcher(this));

        //按键监听
        et_item_tou.setOnKeyListener(new PinKeyListener(this));

    }

    public void runUiUpdate() {
        // getActivity returns null once the fragment is detached, and the reset is then skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ResetPrjStateTask(this));
        }
    }

    /**
     * The screen of the single projection that was on when a multi-point projection began; it
     * stays connected.
     */
    public String currentScreen = "";

    // 多点投屏开始前清空当前屏幕
    public void resetScreenList() {
        currentScreen = "";
    }

    public void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    // 多点投屏：连接列出的屏幕，已连接的和空的跳过
    public void updateScreens(String[] ips) {
        connectDevices(ips);
    }

    // 多点投屏全部关闭后重置投屏状态
    public void resetProjectionState() {
        runUiUpdate();
    }

    // 连接设备
    public void connectDevices(String[] urls) {
        for (int i = 0; i < urls.length; i++) {
            // Addresses already connected are blanked in the caller's array itself: for ["A","B"]
            // with A connected, ConnectThread gets ["","B"].
            if (TcpCommMgr.getInstance().connections.containsKey(urls[i]))
                urls[i] = "";
            else {
                // If addConnection returns null, no listener is set, but the address is still
                // passed to ConnectThread.
                TcpConnection connection = TcpCommMgr.getInstance().addConnection(urls[i]);
                if (connection != null) {
                    connection.listener = PrjScreenFragment.this;
                }

            }
        }
        passiveThread = new ConnectThread(port, urls);
        passiveThread.start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    //扫码返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 50 is the request code passed to startQrScan in onClick.
        if (requestCode == 50) {
            //处理扫描结果
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("codedContent");
                    // split takes a regex, so the pipe is escaped; only the first field is used,
                    // so "A|B" yields "A", and a result without a pipe is used whole.
                    String[] url = result.split("\\|");
                    if (NetUtils.isValidIp(url[0])) {
                        // 响应扫码连接
                        this.startProjection(url[0]);
                    } else {
                        // An invalid address closes any open request dialog before the error
                        // toast.
                        dismissProgressDialog();
                        Toast.makeText(getContext(), "扫码有误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    // 在 UI 线程执行界面更新
    public void refreshViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new HidePrjLayoutTask(this));
        }

    }

    // 订阅 EventBus 事项
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StreamParams st) {
        updateGroupInfo(st);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the stored group parameters again so the panel matches them whenever the fragment
        // resumes, not only when an event arrives.
        StreamParams st = MyApplication.instance.getGroupParams();

        updateGroupInfo(st);
    }

    /**
     * 清除码显示
     */
    public void clearCode() {
        // The buffer is replaced, not emptied, and all four boxes are blanked.
        this.codeBuffer = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            this.codeViews[i].setText("");
        }
        this.codeIndex = 0;
    }

    /**
     * 删除码最后一位
     */
    public boolean deleteLastCode() {
        // Example: after typing "12", codeIndex is 2; one delete makes it 1, blanks box 1 and
        // leaves "1". With an empty buffer nothing changes and false is returned.
        if (this.codeBuffer.length() > 0) {
            this.codeIndex--;
            this.codeBuffer.deleteCharAt(this.codeBuffer.length() - 1);
            this.codeViews[this.codeIndex].setText("");
            return true;
        }
        return false;
    }

    public void showProgressDialog() {
        // While a dialog is showing, a second call neither builds a dialog nor starts another wait
        // thread.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // requireNonNull throws if the fragment has no context, such as after it is detached.
            progressDialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                    .setTitle("投屏")
                    .setMessage("请求中...")
                    .setCancelable(false).show();

            // 创建等待服务器返回的线程
            requestThread = new Thread(new ServerWaitTask(this));
            requestThread.start();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Closing the dialog also interrupts the wait thread started with it.
            if (requestThread != null && requestThread.isAlive()) {
                requestThread.interrupt();
            }
        }
    }

    /**
     * 隐藏投屏界面，并移除该连接
     *
     * @param url 连接Ip
     */
    public void hideAndNotify(String url) {
        // Unlike stopProjection, the heartbeat count is only reset when a task exists.
        if (getHeartbeatTask(this) != null) {
            getHeartbeatTask(this).cancel();
            setHeartbeatCount(this,0);
        }
        layout_prjscreen.setVisibility(View.GONE);

        // With state 2 the layout is hidden but the mirror client and connection are kept.
        if(TcpCommMgr.getInstance().state==2)
            return;
        ScreenMirror.getInstance().removeClient(url);
        TcpCommMgr.getInstance().removeConnection(url);

    }

    //设置用户名显示
    public void setUsername(String username) {
        tv_username.setText(username);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The flag is cleared so anything reading isAlive can see the fragment is gone.
        alive = false;
        timer.cancel();
        timer = null;
    }

    // GETTER / SETTER 实现

    public static TextView[] getCodeViews(PrjScreenFragment f) {
        // Static accessors take the fragment as an argument and read or write its fields directly.
        return f.codeViews;
    }

    public static RelativeLayout getPassiveLayout(PrjScreenFragment f) {
        return f.passiveLayout;
    }

    public static StringBuffer getCodeBuffer(PrjScreenFragment f) {
        return f.codeBuffer;
    }

    public static int getCodeIndex(PrjScreenFragment f) {
        return f.codeIndex;
    }

    public static int nextCodeIndex(PrjScreenFragment f) {
        // Post-increment: returns the current index, then advances it, so 0 returns 0 and leaves
        // 1.
        return f.codeIndex++;
    }

    public static boolean isAlive(PrjScreenFragment f) {
        return f.alive;
    }

    public static boolean setAlive(PrjScreenFragment f, boolean alive) {
        return alive;
    }

    public static MainActivity getMainActivity(PrjScreenFragment f) {
        return f.mainActivity;
    }

    public static int nextHeartbeat(PrjScreenFragment f) {
        // Returns the count before increasing it, like nextCodeIndex.
        return f.heartbeatCount++;
    }

    public static AlertDialog getProgressDialog(PrjScreenFragment f) {
        return f.progressDialog;
    }

    public static TimerTask getHeartbeatTask(PrjScreenFragment f) {
        return f.heartbeatTask;
    }

    public static Timer getTimer(PrjScreenFragment f) {
        return f.timer;
    }

    public static TimerTask setHeartbeatTask(PrjScreenFragment f, TimerTask heartbeatTask) {
        // Returns the value just assigned, as the other setters below do.
        return f.heartbeatTask = heartbeatTask;
    }

    public static int setHeartbeatCount(PrjScreenFragment f, int heartbeatCount) {
        return f.heartbeatCount = heartbeatCount;
    }

    public static Timer setTimer(PrjScreenFragment f, Timer timer) {
        return f.timer = timer;
    }
}
