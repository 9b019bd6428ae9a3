/*
 * Binds PrjScreenFragment's views: the constructor looks up each required view in the inflated
 * root, assigns the fragment's view fields, and attaches a click listener to each clickable view.
 * Every listener is built with this binding and the fragment, so the fragment's switch on view id
 * decides the action. unbind does nothing, leaving fields and listeners in place.
 */
package com.jalnetor.intelligentclass.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.jalnetor.intelligentclass.R;

import app.listener.PrjScanTabClickListener;
import app.listener.PrjScanCodeClickListener;
import app.listener.PrjCodeTabClickListener;
import app.listener.PrjExitClickListener;
import app.listener.PrjShrinkClickListener;
import app.listener.PrjCodeConfirmClickListener;
import app.listener.PrjBackClickListener;
import app.listener.PrjGroupProjectClickListener;

public class PrjScreenFragment_ViewBinding implements Unbinder {
    /**
     * 绑定控件并设置点击事件
     *
     * @param instance 绑定目标
     * @param view 根视图
     */
    @UiThread
    public PrjScreenFragment_ViewBinding(PrjScreenFragment instance, View view) {


        // findRequiredViewAsType throws if the id is missing or of another type; the quoted
        // description names the field in that error.
        instance.layout_prjscreen = Utils.findRequiredViewAsType(view, R.id.layout_prjscreen, "field 'layout_prjscreen'", LinearLayout.class);

        // Views that need both a field and a click listener are looked up once with
        // findRequiredView and then cast, so the same view gets both.
        View viewScan = Utils.findRequiredView(view, R.id.btn_saoyisao, "field 'btn_saoyisao' and method 'onClick'");
        instance.btn_saoyisao = Utils.castView(viewScan, R.id.btn_saoyisao, "field 'btn_saoyisao'", LinearLayout.class);
        // Each listener gets this binding and the fragment, and forwards the click to the
        // fragment's onClick.
        viewScan.setOnClickListener(new PrjScanTabClickListener(this,instance));

        View searchBtn =Utils.findRequiredView(view, R.id.iv_saoma, "field 'iv_saoma' and method 'onClick'");
        // The scan icon is cast to ImageView only as a type check; it is not stored on the
        // fragment.
        ImageView searchImgBtn=Utils.castView(searchBtn, R.id.iv_saoma, "field 'iv_saoma'", ImageView.class);
        searchBtn.setOnClickListener(new PrjScanCodeClickListener(this,instance));

        View viewTouping = Utils.findRequiredView(view, R.id.btn_touping, "field 'btn_touping' and method 'onClick'");
        instance.btn_touping = Utils.castView(viewTouping, R.id.btn_touping, "field 'btn_touping'", LinearLayout.class);
        viewTouping.setOnClickListener(new PrjCodeTabClickListener(this,instance));
        // These views get fields but no listeners.
        instance.prjscreen_tv_main_time = Utils.findRequiredViewAsType(view, R.id.tv_prjscreen_main_time, "field 'prjscreen_tv_main_time'", TextView.class);
        instance.tv_username = Utils.findRequiredViewAsType(view, R.id.tv_username, "field 'tv_username'", TextView.class);
        instance.tv_ip_adress = Utils.findRequiredViewAsType(view, R.id.tv_ip_adress, "field 'tv_ip_adress'", TextView.class);
        instance.prjscreen_saoma_layout = Utils.findRequiredViewAsType(view, R.id.prjscreen_saoma_layout, "field 'prjscreen_saoma_layout'", RelativeLayout.class);
        instance.prjscreen_toupingma_layout = Utils.findRequiredViewAsType(view, R.id.prjscreen_toupingma_layout, "field 'prjscreen_toupingma_layout'", RelativeLayout.class);
        instance.et_item_tou = Utils.findRequiredViewAsType(view, R.id.et_item_tou, "field 'et_item_tou'", EditText.class);
        instance.rl_group_layout = Utils.findRequiredViewAsType(view, R.id.rl_group_layout, "field 'rl_group_layout'", RelativeLayout.class);
        instance.tv_group_name = Utils.findRequiredViewAsType(view, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
        instance.tv_group_member = Utils.findRequiredViewAsType(view, R.id.tv_group_member, "field 'tv_group_member'", TextView.class);

        // The exit, shrink, confirm, back and group views get listeners only; the fragment keeps
        // no field for them.
        View viewPjExit = Utils.findRequiredView(view, R.id.pjscreen_bt_main_exit, "method 'onClick'");
        viewPjExit.setOnClickListener(new PrjExitClickListener(this,instance));


        View viewMainShrink = Utils.findRequiredView(view, R.id.bt_main_shrink, "method 'onClick'");
        viewMainShrink.setOnClickListener(new PrjShrinkClickListener(this,instance));


        View viewToupBtn = Utils.findRequiredView(view, R.id.tv_touping_btn, "method 'onClick'");
        viewToupBtn.setOnClickListener(new PrjCodeConfirmClickListener(this,instance));


        View viewBackBtn = Utils.findRequiredView(view, R.id.iv_back_btn, "method 'onClick'");
        viewBackBtn.setOnClickListener(new PrjBackClickListener(this,instance));

        View viewGroupTp = Utils.findRequiredView(view, R.id.tv_group_tp, "method 'onClick'");
        viewGroupTp.setOnClickListener(new PrjGroupProjectClickListener(this,instance));

    }

    /**
     * Nothing is released here, so the fields and click listeners remain set after unbind.
     */
    @Override
    public void unbind() {

    }
}
