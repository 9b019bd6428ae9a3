/*
 * Runs on the UI thread when ClockTask posts it, and shows the fragment's nextHeartbeat value as a
 * count of seconds in HH:MM:SS form.
 */
package app.listener;

import android.widget.TextView;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

import java.util.Locale;

/**
 * 时钟更新器
 */
public class ClockUpdater implements Runnable {
    public final ClockTask holder;

    public ClockUpdater(ClockTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        PrjScreenFragment fragment = holder.fragmentHolder.fragment;
        TextView timeText = fragment.prjscreen_tv_main_time;

        int time = PrjScreenFragment.nextHeartbeat(fragment);
        // For 3725 seconds this gives 1 h, 2 min and 5 s, shown as "01:02:05". Hours don't wrap,
        // so 90000 seconds shows "25:00:00".
        int hours = time / 3600;
        int minutes = (time % 3600) / 60;
        int seconds = time % 60;

        Locale locale = Locale.CHINA;
        Object[] args = {hours, minutes, seconds};
        String timeString = String.format(locale, "%02d:%02d:%02d", args);

        timeText.setText(timeString);
    }
}
