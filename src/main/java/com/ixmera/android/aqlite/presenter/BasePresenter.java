package com.ixmera.android.aqlite.presenter;

/**
 * Using MVP design pattern to isolate businessLogic and view
 * Create an 'IView' interface and make your activity implement it
 * Create an P-object in your Activity (pass it's IView and Context to constructor)
 * make activity proxy all data presentation-related operations to this P-object
 * when you need changes in Activity ui, call functions implemented in IView
 */
public class BasePresenter {
}
