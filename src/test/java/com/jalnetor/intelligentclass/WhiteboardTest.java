/*
 * Exercises the floating whiteboard service that MainActivity starts. setUp launches the activity,
 * takes the service intent it started and brings FloatingWindowServer up through Robolectric's
 * create and startCommand. Tests act on the service's floating button and DesktopView through
 * synthetic touch events and clicks. They then read several results: which views the shadow
 * WindowManager holds, the SketchView's tool fields and stroke records, the page grid adapter and
 * the script last evaluated in the activity's WebView. Destroying the service leaves the
 * application paused, which tearDown uses to skip a second destroy.
 */
package com.jalnetor.intelligentclass;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.jalnetor.intelligentclass.Service.DesktopView;
import com.jalnetor.intelligentclass.Service.FloatingWindowServer;
import com.jalnetor.intelligentclass.activity.MainActivity;
import com.jalnetor.intelligentclass.application.MyApplication;
import com.yinghe.whiteboardlib.view.SketchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import app.whiteboard.bean.SketchData;
import app.whiteboard.bean.StrokeRecord;
import photo.picker.adapter.SketchAdapter;

import static com.jalnetor.intelligentclass.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating whiteboard, started by MainActivity as a service.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
    ActivityController<MainActivity> main;
    ServiceController<FloatingWindowServer> controller;
    FloatingWindowServer service;

    @Before
    public void setUp() {
        main = AppTestSupport.launch();
        // The service is built from the intent MainActivity actually started, so it receives the
        // same extras the app sends.
        Intent started = shadowOf(main.get()).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(FloatingWindowServer.class, started).create().startCommand(0, 1);
        service = controller.get();
    }

    @After
    public void tearDown() {
        // A test that has already destroyed the service leaves the application paused, and
        // destroying it again is skipped.
        if (!MyApplication.instance.isPaused()) {
            controller.destroy();
        }
        main.pause().stop().destroy();
    }

    List<View> windows() {
        // Reads the views currently added to the service's WindowManager through its Robolectric
        // shadow; membership shows whether the button or the board is on screen.
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static void touch(View view, int action, float x, float y) {
        // Builds a single-pointer event at (x, y) with down time and event time both now,
        // dispatches it straight to the view, then recycles it back to the pool obtain draws from.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void stroke(View view, float x1, float y1, float x2, float y2) {
        // A three-event gesture: down at the start, one move at the midpoint, up at the end;
        // (10,10) to (50,60) moves at (30,35).
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    DesktopView openBoard() {
        // A down and an up at the same spot with no move count as a tap, which opens the board;
        // the service's board view is returned.
        touch(service.floatingButton, MotionEvent.ACTION_DOWN, 5, 5);
        touch(service.floatingButton, MotionEvent.ACTION_UP, 5, 5);
        return service.desktopView;
    }

    void click(DesktopView board, int id) {
        board.findViewById(id).performClick();
    }

    @Test
    public void floatingButtonOpensAndMinimizesTheBoard() {
        assertFalse(MyApplication.instance.isPaused());
        assertTrue(windows().contains(service.floatingButton));

        // Dragging from (10,10) to (60,90) shifts the button's layout params by the finger's
        // offset, 50 and 80, as asserted below.
        touch(service.floatingButton, MotionEvent.ACTION_DOWN, 10, 10);
        touch(service.floatingButton, MotionEvent.ACTION_MOVE, 60, 90);
        touch(service.floatingButton, MotionEvent.ACTION_UP, 60, 90);
        assertEquals(50, service.buttonParams.x);
        assertEquals(80, service.buttonParams.y);
        assertTrue(windows().contains(service.floatingButton));

        // The static sketch size is zeroed so that opening the board must record the measured
        // SketchView size once idle has laid it out.
        DesktopView.sketchWidth = 0;
        DesktopView.sketchHeight = 0;
        DesktopView board = openBoard();
        assertNotNull(board);
        assertTrue(windows().contains(board));
        idle();
        SketchView sketch = board.currentSketchView;
        assertNotEquals(sketch.getMeasuredWidth(), sketch.getMeasuredHeight());
        assertEquals(sketch.getMeasuredWidth(), DesktopView.sketchWidth);
        assertEquals(sketch.getMeasuredHeight(), DesktopView.sketchHeight);
        assertFalse(windows().contains(service.floatingButton));

        // While the board is shown the button is removed; minimizing swaps them back.
        click(board, R.id.btn_minimize);
        assertFalse(windows().contains(board));
        assertTrue(windows().contains(service.floatingButton));

        // Destroying the service removes both windows and marks the application paused.
        controller.destroy();
        assertFalse(windows().contains(service.floatingButton));
        assertFalse(windows().contains(board));
        assertTrue(MyApplication.instance.isPaused());
    }

    @Test
    public void everyToolReachesTheSketch() {
        DesktopView board = openBoard();
        SketchView sketch = board.currentSketchView;
        View popup = board.strokePopupView;

        ((RadioButton) popup.findViewById(R.id.stroke_color_red)).setChecked(true);
        // With red checked and both bars at 50, the sketch gets size 40 and alpha 127, about half
        // of 255; the preview circles follow, with the size circle 40 wide and the alpha circle at
        // 127/255.
        board.strokeSeekBar.setProgress(50);
        board.strokeAlphaSeekBar.setProgress(50);
        assertEquals(DesktopView.COLOR_RED, sketch.strokeColor);
        assertEquals(40, sketch.strokeSize);
        assertEquals(40, board.strokeCircle.getLayoutParams().width);
        assertEquals(127, sketch.strokeAlpha);
        assertEquals(127 / 255f, board.strokeAlphaCircle.getAlpha(), 0.001f);

        // The pen stroke is recorded as type 2 with the current width and alpha; undo's alpha
        // becomes 1.0, against 0.4 when nothing is left to undo, as the end of the test shows.
        stroke(sketch, 10, 10, 50, 60);
        assertEquals(1, sketch.getStrokeRecordCount());
        StrokeRecord pen = sketch.sketchData.strokeRecordList.get(0);
        assertEquals(2, pen.type);
        assertEquals(40f, pen.paint.getStrokeWidth(), 0f);
        assertEquals(127, pen.paint.getAlpha());
        assertEquals(1.0f, board.undoButton.getAlpha(), 0f);

        ((RadioButton) popup.findViewById(R.id.stroke_type_rbtn_line)).setChecked(true);
        // The line radio sets stroke type 3; the line record keeps the gesture's end point, so
        // endX is 30.
        assertEquals(3, sketch.strokeType);
        stroke(sketch, 0, 0, 30, 40);
        StrokeRecord line = sketch.sketchData.strokeRecordList.get(1);
        assertEquals(3, line.type);
        assertEquals(30f, line.endX, 0f);

        // Undo removes the last record and raises redo to 1.0; redo restores it and, with nothing
        // left to redo, drops redo back to 0.4.
        click(board, R.id.btn_undo);
        assertEquals(1, sketch.getStrokeRecordCount());
        assertEquals(1.0f, board.redoButton.getAlpha(), 0f);
        click(board, R.id.btn_redo);
        assertEquals(2, sketch.getStrokeRecordCount());
        assertEquals(0.4f, board.redoButton.getAlpha(), 0f);

        // The eraser button sets type 1, and eraser progress 25 gives an erase width of 20; the
        // stroke button then returns to the earlier line type 3, not to the pen.
        click(board, R.id.btn_eraser);
        assertEquals(1, sketch.strokeType);
        board.eraserSeekBar.setProgress(25);
        stroke(sketch, 5, 5, 20, 20);
        assertEquals(20f, sketch.sketchData.strokeRecordList.get(2).paint.getStrokeWidth(), 0f);
        click(board, R.id.btn_stroke);
        assertEquals(3, sketch.strokeType);

        ((RadioButton) popup.findViewById(R.id.stroke_type_rbtn_text)).setChecked(true);
        // In text mode a tap opens the text popup, and dismissing it with text commits a fourth
        // record that holds the text.
        touch(sketch, MotionEvent.ACTION_DOWN, 40, 40);
        touch(sketch, MotionEvent.ACTION_UP, 40, 40);
        assertTrue(board.textPopup.isShowing());
        board.textInput.setText("你好");
        board.textPopup.dismiss();
        assertEquals(4, sketch.getStrokeRecordCount());
        assertEquals("你好", sketch.sketchData.strokeRecordList.get(3).text);

        // Clearing removes every record and dims undo back to 0.4.
        click(board, R.id.btn_empty);
        assertEquals(0, sketch.getStrokeRecordCount());
        assertEquals(0.4f, board.undoButton.getAlpha(), 0f);
    }

    @Test
    public void pagesGridAddsPicksDeletesUpToTen() {
        DesktopView board = openBoard();
        // This button makes the secondary sketch the current one and shows the add button.
        click(board, R.id.btn_huaban);
        assertSame(board.secondarySketchView, board.currentSketchView);
        assertEquals(View.VISIBLE, board.addButton.getVisibility());

        // The page grid has one tile per page plus a trailing add tile, so one page gives a count
        // of 2; the page tile carries a bitmap preview.
        click(board, R.id.btn_add);
        assertEquals(View.VISIBLE, board.sketchGridView.getVisibility());
        SketchAdapter grid = board.sketchAdapter;
        assertEquals(2, grid.getCount());
        assertNotNull(grid.getItem(0).bitmap);

        // Clicking the add tile inserts a page at index 1 and makes it the current, visible
        // sketch.
        grid.getView(1, null, board.sketchGridView).findViewById(R.id.grid_add).performClick();
        assertEquals(3, grid.getCount());
        SketchData added = board.sketchDataList.get(1);
        assertSame(added, board.currentSketchView.sketchData);
        assertEquals(View.VISIBLE, board.currentSketchView.getVisibility());

        SketchData first = board.sketchDataList.get(0);
        // Tapping page 0's tile switches the current sketch back to the first page.
        grid.getView(0, null, board.sketchGridView).findViewById(R.id.grid_sketch_lay).performClick();
        assertSame(first, board.currentSketchView.sketchData);

        // Deleting tile 1 removes the added page and keeps the first one in place.
        grid.getView(1, null, board.sketchGridView).findViewById(R.id.grid_delete).performClick();
        assertEquals(1, board.sketchDataList.size());
        assertSame(first, board.sketchDataList.get(0));

        // Twelve more add taps stop at ten pages, and the latest toast states the limit.
        for (int i = 0; i < 12; i++) {
            grid.getView(grid.getCount() - 1, null, board.sketchGridView).findViewById(R.id.grid_add).performClick();
        }
        assertEquals(10, board.sketchDataList.size());
        assertEquals("最多只能添加10个画板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendReachesThePageAndEnablesSendAgain() {
        DesktopView board = openBoard();
        // Send evaluates uploadImage on the main activity's WebView, with an empty argument here,
        // and leaves the send button opaque and clickable for another send.
        click(board, R.id.btn_send);
        idle();
        assertEquals("javascript: window.uploadImage('')",
                shadowOf(main.get().webView).getLastEvaluatedJavascript());
        assertEquals(1.0f, board.sendButton.getAlpha(), 0f);
        assertTrue(board.sendButton.isClickable());
    }
}
