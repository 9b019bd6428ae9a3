/*
 * A whiteboard panel with two sketch views, a toolbar, a stroke-settings popup and a text-entry
 * popup, all built from a layout by initViews in each constructor. currentSketchView points at
 * whichever sketch view is showing, and every toolbar action goes to it. Stroke type, sizes, alpha
 * and colour are also kept in fields so they can be reapplied when the user switches views. Popup
 * widgets report to listener objects built with this view, and the static accessors and setters
 * below expose its fields to any code that holds a DesktopView. Sending goes through the
 * screen-mirror encoder while it is capturing, and otherwise through the message client.
 */
package com.jalnetor.intelligentclass.Service;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalnetor.intelligentclass.R;
import com.jalnetor.intelligentclass.application.MyApplication;
import com.yinghe.whiteboardlib.view.SketchView;

import d.d.a.desktop.MeasureSizeListener;
import d.d.a.desktop.PenSizeListener;
import d.d.a.desktop.PenWidthListener;
import d.d.a.desktop.StrokeAlphaListener;
import d.d.a.desktop.StrokeColorListener;
import d.d.a.desktop.StrokeListListener;
import d.d.a.desktop.StrokeTypeListener;
import d.d.a.desktop.TextEditDismissListener;
import d.d.a.desktop.TextPopupDismissListener;
import app.message.MessageClient;
import app.screen.ScreenMirror;
import app.util.NetUtils;
import app.whiteboard.bean.SketchData;
import app.whiteboard.bean.StrokeRecord;
import photo.picker.adapter.SketchAdapter;

import java.util.ArrayList;
import java.util.List;

public class DesktopView extends RelativeLayout implements View.OnClickListener,
        SketchView.TextWindowCallback, SketchView.OnDrawChangedListener {


    /**
     * Packed ARGB ints with full alpha, parsed once when the class loads.
     */
    public static final int COLOR_BLACK = Color.parseColor("#ff000000");
    public static final int COLOR_RED = Color.parseColor("#ffff4444");
    public static final int COLOR_GREEN = Color.parseColor("#ff99cc00");
    public static final int COLOR_ORANGE = Color.parseColor("#ffffbb33");
    public static final int COLOR_BLUE = Color.parseColor("#ff33b5e5");

    /**
     * Static, so a single value is shared by every instance of this view.
     */
    public static int sketchWidth;

    public static int sketchHeight;

    /**
     * Static switch that onClick checks before disabling the send button and sending.
     */
    public static boolean sendEnabled = true;

    /**
     * May stay null; onClick checks it before calling back.
     */
    public OnMinimizeListener minimizeListener;


    /**
     * 最小化回调
     */
    public interface OnMinimizeListener {
        void onMinimize();
    }

    /**
     * 最小化回调
     *
     * @param minimizeListener 最小化回调
     */
    public void setOnMinimizeListener(OnMinimizeListener minimizeListener) {
        this.minimizeListener = minimizeListener;
    }

    public LinearLayout recoverButton;
    public LinearLayout addButton;
    public LinearLayout strokeButton;
    public LinearLayout eraserButton;
    public LinearLayout undoButton;
    public LinearLayout redoButton;
    public LinearLayout emptyButton;
    public LinearLayout sendButton;
    public LinearLayout huabanButton;
    public LinearLayout minimizeButton;
    public LinearLayout settingButton;

    public ImageView strokeCircle;
    public ImageView strokeAlphaCircle;
    public ImageView eraserCircle;
    public ImageView strokeIcon;
    /**
     * Width of the circle drawable in pixels, which setStrokeSize treats as 100 percent of the
     * preview circle.
     */
    public int circleIntrinsicWidth;

    public RadioGroup strokeTypeGroup;
    public RadioGroup strokeColorGroup;
    public EditText textInput;

    public View controlLayout;

    public GridView sketchGridView;
    public SketchView primarySketchView;
    public SketchView secondarySketchView;
    /**
     * Receives every tool action; set to the primary view in initViews and swapped by the huaban
     * button.
     */
    public SketchView currentSketchView;


    public View strokePopupView;
    public View textPopupView;
    public PopupWindow strokePopup;
    public PopupWindow textPopup;


    /**
     * Uses the same codes as the radio mapping in onClick and starts at 2 in initViews.
     */
    public int strokeType;
    /**
     * Pixel diameter computed by setStrokeSize, not raw seek bar progress; reapplied when the
     * sketch view is switched.
     */
    public int strokeSize;
    public int eraserSize;
    public int strokeColor;
    public int strokeAlpha;

    /**
     * Starts with only the secondary view's data, since the primary view's data is never added to
     * it.
     */
    public List<SketchData> sketchDataList = new ArrayList<>();
    public SketchAdapter sketchAdapter;

    public SeekBar strokeSeekBar;
    public SeekBar strokeAlphaSeekBar;
    public SeekBar eraserSeekBar;

    /**
     * Popup size in dp, converted to pixels with dp2px when the stroke popup is built.
     */
    public int popupWidthDp = 300;
    public int popupHeightDp = 355;

    public DesktopView(Context context) {
        super(context);
        // The layout must be inflated into this view before initViews, because every findViewById
        // there searches these children.
        LayoutInflater.from(context).inflate(R.layout.fragment_white_board,
                this);

        initViews();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fragment_white_board,
                this);
        initViews();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.fragment_white_board,
                this);
        initViews();
    }

    /**
     * Order matters here: currentSketchView is set before getSketchSize uses it, and
     * circleIntrinsicWidth is read before the seek bars get their first progress.
     */
    public final void initViews() {
        sketchGridView = findViewById(R.id.sketch_data_gv);
        primarySketchView = findViewById(R.id.sketch_view);
        secondarySketchView = findViewById(R.id.sketch_view2);
        controlLayout = findViewById(R.id.controlLayout);
        recoverButton = findViewById(R.id.btn_recover);
        addButton = findViewById(R.id.btn_add);
        strokeButton = findViewById(R.id.btn_stroke);
        huabanButton = findViewById(R.id.btn_huaban);
        strokeIcon = findViewById(R.id.iv_stroke);
        eraserButton = findViewById(R.id.btn_eraser);
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        emptyButton = findViewById(R.id.btn_empty);
        sendButton = findViewById(R.id.btn_send);
        settingButton = findViewById(R.id.btn_setting);
        minimizeButton = findViewById(R.id.btn_minimize);



        // Both sketch views report drawing changes here, so updateUndoRedo runs whichever one is
        // active.
        primarySketchView.setOnDrawChangedListener(this);
        secondarySketchView.setOnDrawChangedListener(this);
        currentSketchView = primarySketchView;
        strokeButton.setSelected(true);
        addButton.setOnClickListener(this);
        huabanButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        emptyButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        minimizeButton.setOnClickListener(this);
        // The recover button is optional in the layout, so it is wired only when present.
        if (recoverButton != null) {
            recoverButton.setOnClickListener(this);
        }

        primarySketchView.setTextWindowCallback(DesktopView.this);
        secondarySketchView.setTextWindowCallback(DesktopView.this);

        LayoutInflater inflater = (LayoutInflater) (getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated with no parent, because these views live inside popups rather than in this
        // layout.
        strokePopupView = inflater.inflate(R.layout.popup_sketch_stroke, null);
        strokeCircle = strokePopupView.findViewById(R.id.stroke_circle);
        strokeAlphaCircle = strokePopupView.findViewById(R.id.stroke_alpha_circle);
        strokeSeekBar = strokePopupView.findViewById(R.id.stroke_seekbar);
        strokeAlphaSeekBar = strokePopupView.findViewById(R.id.stroke_alpha_seekbar);
        eraserCircle = strokePopupView.findViewById(R.id.stroke_circle_eraser);
        eraserSeekBar = strokePopupView.findViewById(R.id.stroke_seekbar_eraser);
        strokeTypeGroup = strokePopupView
                .findViewById(R.id.stroke_type_radio_group);
        strokeColorGroup = strokePopupView
                .findViewById(R.id.stroke_color_radio_group);
        textPopupView = inflater.inflate(R.layout.popup_sketch_text, null);
        textInput = textPopupView.findViewById(R.id.text_pupwindow_et);

        getSketchSize();
        strokeType = 2;
        Drawable circleDrawable = getResources().getDrawable(R.drawable.circle);
        circleIntrinsicWidth = circleDrawable.getIntrinsicWidth();
        strokePopup = new PopupWindow(MyApplication.instance.getApplicationContext());
        strokePopup.setContentView(strokePopupView);
        strokePopup.setWidth(NetUtils.dp2px(MyApplication.instance.getApplicationContext(), popupWidthDp));
        strokePopup.setHeight(NetUtils.dp2px(MyApplication.instance.getApplicationContext(), popupHeightDp));
        strokePopup.setFocusable(true);
        strokePopup.setBackgroundDrawable(new BitmapDrawable());
        strokePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Listeners are attached before setProgress, because SeekBar notifies its listener when
        // progress changes, so the starting values pass through the same handlers.
        strokeTypeGroup
                .setOnCheckedChangeListener(new StrokeTypeListener(this));
        strokeColorGroup
                .setOnCheckedChangeListener(new StrokeColorListener(this));
        strokeSeekBar
                .setOnSeekBarChangeListener(new PenWidthListener(this));
        eraserSeekBar
                .setOnSeekBarChangeListener(new PenSizeListener(this));
        // Starting positions: eraser at 40, pen width at 10 and alpha at 100.
        eraserSeekBar.setProgress(40);
        strokeSeekBar.setProgress(10);
        strokeAlphaSeekBar
                .setOnSeekBarChangeListener(new StrokeAlphaListener(this));
        strokeAlphaSeekBar.setProgress(100);
        textPopup = new PopupWindow(MyApplication.instance.getApplicationContext());
        textPopup.setContentView(textPopupView);
        textPopup.setWidth(LayoutParams.WRAP_CONTENT);
        textPopup.setHeight(LayoutParams.WRAP_CONTENT);
        textPopup.setFocusable(true);
        textPopup.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textPopup.setInputMethodMode(
                PopupWindow.INPUT_METHOD_NEEDED);
        textPopup.setOnDismissListener(new TextPopupDismissListener(this));


        // At this point currentSketchView is the primary view, which gets its own SketchData that
        // is not shown in the grid. The secondary view's data goes into sketchDataList.
        SketchData sketchData = new SketchData();
        currentSketchView.setSketchData(sketchData);

        sketchData = new SketchData();
        secondarySketchView.setSketchData(sketchData);
        sketchDataList.add(sketchData);
        sketchAdapter = new SketchAdapter(MyApplication.instance.getApplicationContext(), sketchDataList,
                new StrokeListListener(this));
        sketchGridView.setAdapter(sketchAdapter);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // If the sketch is showing, it is saved and the grid takes its place; otherwise the sketch
        // returns. The adapter is refreshed in both cases.
        if (id == R.id.btn_add) {
            if (currentSketchView.getVisibility() == View.VISIBLE) {
                currentSketchView.saveSketch();
                setSketchShown(false);
            } else {
                setSketchShown(true);
            }
            sketchAdapter.notifyDataSetChanged();
        } else if (id == R.id.btn_stroke) {
            // An already selected tool button does nothing, so repeated taps keep the current
            // settings.
            if (view.isSelected()) {
                return;
            }
            // If none of these radio buttons is checked, strokeType keeps its previous value,
            // which can still be the eraser's 1.
            int strokeTypeRadioId = strokeTypeGroup
                    .getCheckedRadioButtonId();
            // 笔画类型：1 橡皮擦，2 画笔，3 直线，4 圆，5 矩形，6 文字
            if (strokeTypeRadioId == R.id.stroke_type_rbtn_draw) {
                strokeType = 2;
            } else if (strokeTypeRadioId == R.id.stroke_type_rbtn_line) {
                strokeType = 3;
            } else if (strokeTypeRadioId == R.id.stroke_type_rbtn_circle) {
                strokeType = 4;
            } else if (strokeTypeRadioId == R.id.stroke_type_rbtn_rectangle) {
                strokeType = 5;
            } else if (strokeTypeRadioId == R.id.stroke_type_rbtn_text) {
                strokeType = 6;
            }
            currentSketchView.setStrokeType(strokeType);
            currentSketchView
                    .setEditMode(1);
            eraserButton.setSelected(false);
            strokeButton.setSelected(true);
        } else if (id == R.id.btn_eraser) {
            if (view.isSelected()) {
                return;
            }
            strokeType = 1;
            currentSketchView.setStrokeType(strokeType);
            currentSketchView
                    .setEditMode(1);
            strokeButton.setSelected(false);
            eraserButton.setSelected(true);
        } else if (id == R.id.btn_undo) {
            currentSketchView.undo();
        } else if (id == R.id.btn_redo) {
            currentSketchView.redo();
        } else if (id == R.id.btn_empty) {
            currentSketchView.clearSketch();
        } else if (id == R.id.btn_send) {
            // The button is dimmed to 0.4 and made unclickable until enableSend restores it.
            if (sendEnabled) {
                sendButton.setAlpha(0.4f);
                sendButton.setClickable(false);
                sendSketch();
            }

        } else if (id == R.id.btn_minimize) {
            if (minimizeListener != null) {
                minimizeListener.onMinimize();
            }
        } else if (id == R.id.btn_huaban) {
            // Toggles between the primary view (button not selected) and the secondary view
            // (selected). The grid is hidden either way, and the add button is shown only with the
            // secondary view.
            if (view.isSelected()) {
                currentSketchView = primarySketchView;
                view.setSelected(false);
                primarySketchView.setVisibility(View.VISIBLE);
                secondarySketchView.setVisibility(View.GONE);
                sketchGridView.setVisibility(GONE);
                addButton.setVisibility(GONE);
            } else {
                currentSketchView = secondarySketchView;
                view.setSelected(true);
                primarySketchView.setVisibility(View.GONE);
                secondarySketchView.setVisibility(View.VISIBLE);
                sketchGridView.setVisibility(GONE);
                addButton.setVisibility(VISIBLE);
            }
            // The newly current view receives the stored settings so both boards draw alike; mode
            // 2 is the pen size and mode 1 the eraser size, as in setStrokeSize.
            currentSketchView.setSize(strokeSize, 2);
            currentSketchView.setSize(eraserSize, 1);
            currentSketchView.setStrokeType(strokeType);
            currentSketchView.setEditMode(1);
            currentSketchView.setStrokeAlpha(strokeAlpha);
            // View的透明度范围为0 ~ 1
            strokeAlphaCircle.setAlpha(strokeAlpha / 255f);
            currentSketchView.setStrokeColor(strokeColor);
        }
        else if (id == R.id.btn_setting) {
            // In landscape the x offset of minus the popup width places it to the left of the
            // button, and the y offset of minus its height lifts the popup's top to the button's
            // top.
            if(NetUtils.isLandscape(MyApplication.instance.getApplicationContext()))
                strokePopup.showAsDropDown(view,NetUtils.dp2px(MyApplication.instance.getApplicationContext(), -popupWidthDp),-view.getHeight());
            else {
                strokePopup.showAsDropDown(view, 0, 0);
            }
        }else if (id == R.id.btn_recover) {
            // Selected means the controls are hidden; each tap flips both the visibility and the
            // selection.
            if (view.isSelected()) {
                controlLayout.setVisibility(View.VISIBLE);
                view.setSelected(false);
            } else {
                controlLayout.setVisibility(View.GONE);
                view.setSelected(true);
            }
        }
    }

    @Override
    public void showTextWindow(final View view, final StrokeRecord data) {
        textInput.requestFocus();
        // showAsDropDown measures from the anchor's bottom edge, so subtracting the sketch view's
        // height turns textOffY into an offset from its top when the anchor is that view.
        textPopup.showAsDropDown(view,
                data.textOffX,
                data.textOffY
                        - currentSketchView.getHeight());
        // Set after showing, replacing the resize mode chosen in initViews.
        textPopup.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so it appears for the focused text input.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
        // Replaces the dismiss listener set in initViews with one that carries this stroke record.
        textPopup.setOnDismissListener(
                new TextEditDismissListener(this, data));
    }


    /**
     * Static accessors take the view as an argument, so code holding a DesktopView reaches its
     * fields without instance calls.
     */
    public static List<SketchData> getSketchDataList(DesktopView view) {
        return view.sketchDataList;
    }

    public static SketchAdapter getSketchAdapter(DesktopView view) {
        return view.sketchAdapter;
    }

    public static ImageView getStrokeAlphaCircle(DesktopView view) {
        return view.strokeAlphaCircle;
    }

    public static SketchView getCurrentSketchView(DesktopView view) {
        return view.currentSketchView;
    }

    public static int getStrokeType(DesktopView view) {
        return view.strokeType;
    }

    public static EditText getTextInput(DesktopView view) {
        return view.textInput;
    }

    public static ImageView getStrokeIcon(DesktopView view) {
        return view.strokeIcon;
    }

    public static PopupWindow getStrokePopup(DesktopView view) {
        return view.strokePopup;
    }

    /**
     * 设置画笔颜色
     *
     * @param sketchColor 颜色
     */
    public static int setStrokeColor(DesktopView view,int sketchColor) {
        // Only the field is stored; the colour reaches a sketch view when the huaban button
        // reapplies settings.
        view.strokeColor = sketchColor;
        return sketchColor;
    }

    /**
     * 设置画笔透明度
     *
     * @param alpha 透明度
     */
    public static int setStrokeAlpha(DesktopView view,int alpha) {
        // Only stored here, in the 0 to 255 range later divided by 255 for the preview circle.
        view.strokeAlpha = alpha;
        return alpha;
    }

    /**
     * 设置画笔类型
     *
     * @param type type
     */
    public static int setStrokeType(DesktopView view,int type) {
        // Only stored here; onClick's stroke and huaban branches pass it on to the sketch view.
        view.strokeType = type;
        return type;
    }

    /**
     * 设置是否有上一步下一步
     */
    @Override
    public void updateUndoRedo() {
        // Runs as the OnDrawChangedListener callback; each button is fully opaque when its count
        // is above zero and dimmed to 0.4 otherwise.
        if (currentSketchView.getStrokeRecordCount() > 0) {
            undoButton.setAlpha(1.0f);
        } else {
            undoButton.setAlpha(0.4f);
        }
        if (currentSketchView.getRedoCount() > 0) {
            redoButton.setAlpha(1.0f);
        } else {
            redoButton.setAlpha(0.4f);
        }
    }

    /**
     * 设置画板是否展示
     *
     * @param visible 是否可见
     */
    public static void setSketchVisibility(DesktopView view,boolean visible) {
        // Static wrapper so holders of the view can switch between board and grid.
        view.setSketchShown(visible);
    }

    private void getSketchSize() {
        // The sketch view has no size until layout, so measuring is deferred to a pre-draw
        // listener.
        ViewTreeObserver vto = currentSketchView.getViewTreeObserver();
        vto.addOnPreDrawListener(new MeasureSizeListener(this));
    }

    /**
     * 发送画板数据
     */
    public void sendSketch() {
        // While capturing, a frame is requested only when frameFailures is 0; otherwise nothing is
        // sent and the button stays disabled until enableSend runs.
        if (ScreenMirror.getInstance().capturing) {
            ScreenMirror screenMirror = ScreenMirror.getInstance();
            if (screenMirror.frameFailures == 0) {
                screenMirror.encoder.requestCapture();
            }
        } else {
            // Without capture, an empty string is sent through the message client instead.
            MessageClient.getInstance().send("");
        }
    }

    /**
     * 恢复发送按钮为可点击状态
     */
    public void enableSend() {
        // Undoes the dimming and unclickable state that onClick applies before sending.
        sendButton.setAlpha(1.0f);
        sendButton.setClickable(true);
    }

    /**
     * 设置画板可见与隐藏
     *
     * @param visible 是否可见
     */
    public final void setSketchShown(boolean visible) {
        // The sketch and the grid are kept mutually exclusive, so exactly one of them is visible.
        currentSketchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        sketchGridView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }


    /**
     * 设置画笔和橡皮擦大小
     *
     * @param width 粗
     * @param mode  模式1 为擦除 2 画笔
     */
    public void setStrokeSize(int width, int mode) {
        // Widths of 1 or less become 1, so the preview circle never collapses to zero size.
        if (width <= 1) {
            width = 1;
        }

        // width is a percentage of the drawable width. Example: with an intrinsic width of 100 and
        // width 40, strokeRadius is 40 and margin is 30, so the circle plus its margins still fill
        // 100 pixels and stay centred.
        int strokeRadius = Math.round(circleIntrinsicWidth / 100f * width);
        // The subtraction is halved with integer division before rounding, so an odd remainder
        // drops one pixel: 99 minus 40 gives 29. Widths above 100 give a negative margin.
        int margin = Math.round((circleIntrinsicWidth - strokeRadius) / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(strokeRadius,
                strokeRadius);
        params.setMargins(margin, margin, margin, margin);
        // Mode 2 updates the pen, and any other mode updates the eraser.
        if (mode == 2) {
            strokeSize = strokeRadius;
            strokeCircle.setLayoutParams(params);
        } else {
            eraserSize = strokeRadius;
            eraserCircle.setLayoutParams(params);
        }
        // The same diameter is passed to the current sketch view along with the mode.
        currentSketchView.setSize(strokeRadius,mode);
    }
}
