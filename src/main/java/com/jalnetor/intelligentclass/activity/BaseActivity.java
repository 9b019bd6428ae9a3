/*
 * Template for activities: onCreate sets the subclass's layout, binds its ButterKnife fields, then
 * calls initViews and initListeners.
 */
package com.jalnetor.intelligentclass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * 基础页面：设置布局、绑定控件，再初始化控件与监听
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initListeners();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding needs the layout set first, and initViews needs the bound fields.
        ButterKnife.bind(this);
        initViews();
        initListeners();
    }
}
