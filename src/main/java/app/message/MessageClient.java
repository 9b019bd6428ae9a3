/*
 * Posts each text as a TextInfo on the default EventBus, where FloatingWindowServer receives it
 * and reposts the text as a TokenHolder; the lazily made singleton holds no state.
 */
package app.message;

import org.greenrobot.eventbus.EventBus;

import app.model.TextInfo;

/**
 * 画板消息发送：消息以 TextInfo 事件交给悬浮窗服务，再转给页面
 */
public class MessageClient {
    public static MessageClient instance;

    public static MessageClient getInstance() {
        if (instance == null) {
            instance = new MessageClient();
        }
        return instance;
    }

    public void send(String text) {
        EventBus.getDefault().post(new TextInfo(text));
    }
}
