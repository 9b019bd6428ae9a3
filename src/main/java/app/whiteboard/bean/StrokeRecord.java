package app.whiteboard.bean;

import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

/**
 * 一笔笔迹：类型 1 橡皮擦，2 画笔，3 直线，4 圆，5 矩形，6 文字
 */
public class StrokeRecord {
    public int type;
    public Paint paint;
    /**
     * The touch path of a pen or eraser stroke.
     */
    public Path path;
    /**
     * Where a line, circle or rectangle starts and ends.
     */
    public float startX, startY, endX, endY;

    public String text;
    public TextPaint textPaint;
    public int textOffX;
    public int textOffY;
    public int textWidth;

    public StrokeRecord(int type) {
        this.type = type;
    }
}
