/*
 * A base Fragment that splits view setup into ordered hooks and triggers lazy loading.
 * onCreateView calls initVariables before the layout is inflated, then calls initViews once the
 * root view exists. onViewCreated then runs initData followed by lazyLoad. Later reloads come from
 * onHiddenChanged when the fragment is shown again, and from setUserVisibleHint through onVisible.
 * Subclasses supply the layout id and the hooks.
 */
package com.ixmera.android.aqlite.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 自定义Fragment 类，封装了一部分常用的方法，主要是为了 Fragment 的 懒加载实现
 */

public abstract class Base123Fragment extends Fragment {
    private static final String TAG = Base123Fragment.class.getSimpleName();
    //总的根视图
    protected View view;
    //上下文引用
    protected FragmentActivity mActivity;
    //View 是否初始化完成
    private boolean isPrepared;
    //是否显示
    protected boolean isVisible;
    private Dialog mDialog;
    protected boolean hidden;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field is still null at this point, so initVariables must not touch views;
        // initViews runs after inflation and can.
        mActivity = getActivity();
        initVariables();
        isPrepared = true;
        view = inflater.inflate(getLayoutId(),container,false);
        initViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        //如果 Fragment 隐藏了，就不进行操作
        if(!hidden){lazyLoad();}
        this.hidden = hidden;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);// 调用 remove、 hide 时 该方法不会走
        if(getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 当fragment 可见的时候进行数据懒加载
     */
    protected void onVisible(){
        // isPrepared is false until onCreateView runs, so a visibility hint that arrives earlier
        // loads nothing; the first load then comes from onViewCreated.
        if (isPrepared && isVisible){
            lazyLoad();
        }
    }

    /**
     * 当 Fragment 不可见的时候隐藏数据加载
     */
    protected void onInvisible(){}

    /**
     * 懒加载  主要在这个方法里面进行懒加载数据的请求
     */
    protected abstract void lazyLoad();

    /**
     * 1.初始化变量
     */
    protected abstract void initVariables();

    /**
     * 2.初始化View
     */
    protected abstract void initViews();

    /**
     * 3.Data
     */
    protected abstract void initData();


    /**
     * 4.layoutID
     */
    protected abstract int getLayoutId();


}
