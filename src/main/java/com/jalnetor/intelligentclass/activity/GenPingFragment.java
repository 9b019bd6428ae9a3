/*
 * Plays the stream that MyApplication's broadcast type selects on a SurfaceView through LibVLC.
 * onCreateView builds the LibVLC instance and player and hooks up the surface, each onResume
 * restarts playback from the current url, and onDestroyView stops and frees them. A tap on the
 * video shows the back button and starts a GenPingTimeoutTask thread; the back button asks
 * MainActivity to hide the fragment.
 */
package com.jalnetor.intelligentclass.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetor.intelligentclass.R;
import com.jalnetor.intelligentclass.application.MyApplication;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

import app.listener.GenPingTimeoutTask;
import app.listener.GenPingVideoLayoutListener;

/**
 * 跟屏：播放老师的广播流
 */
public class GenPingFragment extends Fragment implements View.OnClickListener {

    public SurfaceView videoView;
    public TextView backButton;

    public LibVLC libVLC;
    public MediaPlayer mediaPlayer;

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public GenPingFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genping, container, false);
        videoView = view.findViewById(R.id.sv_genping);
        backButton = view.findViewById(R.id.tv_genping_back);
        videoView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        ArrayList<String> options = new ArrayList<>();
        // Network buffering for the stream, in milliseconds.
        options.add("--network-caching=300");
        libVLC = new LibVLC(getContext(), options);
        mediaPlayer = new MediaPlayer(libVLC);
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.setVideoView(videoView);
        vout.attachViews(new GenPingVideoLayoutListener(this));
        return view;
    }

    /**
     * Playback goes on while the activity is paused: MainActivity removes this fragment on pause
     * when it is playing, and adds it again on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarting here makes a broadcast type or url changed while away take effect on return.
        refreshPlayState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player stops and lets go of the surface before it is released, and the LibVLC
        // instance that made it is released last.
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.release();
        libVLC.release();
    }

    @Override
    public void onClick(View v) {
        // Any click not on the back button comes from the video surface, the only other view given
        // this listener.
        if (v.getId() == R.id.tv_genping_back) {
            ((MainActivity) getActivity()).hideGenPingFragment();
        } else {
            // 显示返回按钮，5秒后自动隐藏
            backButton.setVisibility(View.VISIBLE);
            new Thread(new GenPingTimeoutTask(this)).start();
        }
    }

    /**
     * The stream the broadcast type selects: 0 the vice screen, 1 the main screen, 3 the url the
     * page gave; null for any other type.
     */
    public String getStreamUrl() {
        MyApplication app = MyApplication.instance;
        switch (app.getBroadcastType()) {
            case 0:
                return app.getViceScreenUrl();
            case 1:
                return app.getMainScreenUrl();
            case 3:
                return app.getBroadcastUrl();
            default:
                // Type 2, which MyApplication uses for stopped and as its starting value, lands
                // here.
                return null;
        }
    }

    /**
     * 播放当前选择的广播流
     */
    public void refreshPlayState() {
        // Stopping first means a null url, such as for type 2, leaves the player silent instead of
        // still on the old stream.
        mediaPlayer.stop();
        String url = getStreamUrl();
        if (url == null) {
            return;
        }
        Media media = new Media(libVLC, Uri.parse(url));
        mediaPlayer.setMedia(media);
        // The player keeps its own reference after setMedia, so this local one is dropped at once.
        media.release();
        mediaPlayer.play();
    }

    public boolean isStopped() {
        // Also true before onCreateView has made the player.
        return mediaPlayer == null || !mediaPlayer.isPlaying();
    }

    public static TextView getBackButton(GenPingFragment fragment) {
        return fragment.backButton;
    }

    public static MediaPlayer getMediaPlayer(GenPingFragment fragment) {
        return fragment.mediaPlayer;
    }
}
