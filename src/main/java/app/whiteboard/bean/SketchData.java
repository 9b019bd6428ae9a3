package app.whiteboard.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个画板的数据：笔迹、可重做的笔迹与缩略图
 */
public class SketchData {
    public List<StrokeRecord> strokeRecordList = new ArrayList<>();
    public List<StrokeRecord> strokeRedoList = new ArrayList<>();
    /**
     * Thumbnail shown in the pages grid, made when the sketch is saved.
     */
    public Bitmap bitmap;
}
