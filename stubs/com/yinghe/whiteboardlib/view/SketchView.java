/*
 * Stand-in for the whiteboard library's SketchView (the library is not served): a small drawing
 * view with only the members the app calls. Touches draw pen and eraser strokes, lines, circles
 * and rectangles in the chosen colour, alpha and size; a touch in text mode asks the app for the
 * text; strokes can be undone, redone and cleared; the data of another page can be swapped in, and
 * saving draws a thumbnail of the page into its data.
 */
package com.yinghe.whiteboardlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.whiteboard.bean.SketchData;
import app.whiteboard.bean.StrokeRecord;

public class SketchView extends View {

    public interface TextWindowCallback {
        void showTextWindow(View view, StrokeRecord data);
    }

    public interface OnDrawChangedListener {
        void updateUndoRedo();
    }

    public static final int EDIT_STROKE = 1;
    public static final int STROKE_TYPE_ERASER = 1;
    public static final int STROKE_TYPE_DRAW = 2;
    public static final int STROKE_TYPE_LINE = 3;
    public static final int STROKE_TYPE_CIRCLE = 4;
    public static final int STROKE_TYPE_RECTANGLE = 5;
    public static final int STROKE_TYPE_TEXT = 6;

    public SketchData sketchData = new SketchData();
    public int editMode = EDIT_STROKE;
    public int strokeType = STROKE_TYPE_DRAW;
    public int strokeColor = Color.BLACK;
    public int strokeAlpha = 255;
    public int strokeSize = 3;
    public int eraserSize = 30;
    public StrokeRecord current;

    public TextWindowCallback textWindowCallback;
    public OnDrawChangedListener onDrawChangedListener;

    public SketchView(Context context) {
        super(context);
    }

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextWindowCallback(TextWindowCallback callback) {
        this.textWindowCallback = callback;
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        this.onDrawChangedListener = listener;
    }

    public void setSketchData(SketchData sketchData) {
        this.sketchData = sketchData;
        changed();
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setStrokeType(int strokeType) {
        this.strokeType = strokeType;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeAlpha(int alpha) {
        this.strokeAlpha = alpha;
    }

    /**
     * @param mode 1 sets the eraser size, 2 the pen size
     */
    public void setSize(int size, int mode) {
        if (mode == STROKE_TYPE_ERASER) {
            eraserSize = size;
        } else {
            strokeSize = size;
        }
    }

    public int getStrokeRecordCount() {
        return sketchData.strokeRecordList.size();
    }

    public int getRedoCount() {
        return sketchData.strokeRedoList.size();
    }

    public void addStrokeRecord(StrokeRecord record) {
        sketchData.strokeRecordList.add(record);
        sketchData.strokeRedoList.clear();
        changed();
    }

    public void undo() {
        int last = sketchData.strokeRecordList.size() - 1;
        if (last >= 0) {
            sketchData.strokeRedoList.add(sketchData.strokeRecordList.remove(last));
            changed();
        }
    }

    public void redo() {
        int last = sketchData.strokeRedoList.size() - 1;
        if (last >= 0) {
            sketchData.strokeRecordList.add(sketchData.strokeRedoList.remove(last));
            changed();
        }
    }

    public void clearSketch() {
        sketchData.strokeRecordList.clear();
        sketchData.strokeRedoList.clear();
        changed();
    }

    /**
     * Draws the page into a thumbnail kept in its data, for the pages grid.
     */
    public void saveSketch() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawRecords(canvas);
        sketchData.bitmap = bitmap;
    }

    public void changed() {
        invalidate();
        if (onDrawChangedListener != null) {
            onDrawChangedListener.updateUndoRedo();
        }
    }

    public Paint newPaint(int type) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (type == STROKE_TYPE_ERASER) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(eraserSize);
        } else {
            paint.setColor(strokeColor);
            paint.setAlpha(strokeAlpha);
            paint.setStrokeWidth(strokeSize);
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode != EDIT_STROKE) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new StrokeRecord(strokeType);
                current.paint = newPaint(strokeType);
                current.startX = current.endX = x;
                current.startY = current.endY = y;
                if (strokeType == STROKE_TYPE_TEXT) {
                    current.textPaint = new TextPaint(current.paint);
                    current.textPaint.setStyle(Paint.Style.FILL);
                    current.textOffX = (int) x;
                    current.textOffY = (int) y;
                } else if (strokeType <= STROKE_TYPE_DRAW) {
                    current.path = new Path();
                    current.path.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null && current.type != STROKE_TYPE_TEXT) {
                    current.endX = x;
                    current.endY = y;
                    if (current.path != null) {
                        current.path.lineTo(x, y);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    StrokeRecord record = current;
                    current = null;
                    if (record.type == STROKE_TYPE_TEXT) {
                        // The app adds the record once the text has been typed.
                        if (textWindowCallback != null) {
                            textWindowCallback.showTextWindow(this, record);
                        }
                    } else {
                        record.endX = x;
                        record.endY = y;
                        if (record.path != null) {
                            record.path.lineTo(x, y);
                        }
                        addStrokeRecord(record);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRecords(canvas);
        if (current != null) {
            drawRecord(canvas, current);
        }
    }

    public void drawRecords(Canvas canvas) {
        for (StrokeRecord record : sketchData.strokeRecordList) {
            drawRecord(canvas, record);
        }
    }

    public void drawRecord(Canvas canvas, StrokeRecord r) {
        RectF box = new RectF(Math.min(r.startX, r.endX), Math.min(r.startY, r.endY),
                Math.max(r.startX, r.endX), Math.max(r.startY, r.endY));
        switch (r.type) {
            case STROKE_TYPE_ERASER:
            case STROKE_TYPE_DRAW:
                canvas.drawPath(r.path, r.paint);
                break;
            case STROKE_TYPE_LINE:
                canvas.drawLine(r.startX, r.startY, r.endX, r.endY, r.paint);
                break;
            case STROKE_TYPE_CIRCLE:
                canvas.drawOval(box, r.paint);
                break;
            case STROKE_TYPE_RECTANGLE:
                canvas.drawRect(box, r.paint);
                break;
            case STROKE_TYPE_TEXT:
                if (r.text != null) {
                    canvas.drawText(r.text, r.textOffX, r.textOffY, r.textPaint);
                }
                break;
            default:
                break;
        }
    }
}
