/*
 * Runs super.onDestroy first, then passes the application and this activity to two CommonUtils
 * input-method helpers; subclasses that override onDestroy must call super to keep this cleanup.
 */
package com.uc.vidchat.common;

import dagger.android.support.DaggerAppCompatActivity;

import app.packages.CommonUtils;

/**
 * Base Activity with common cleanup on destroy.
 */
public abstract class BaseActivity extends DaggerAppCompatActivity {
    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.fixInputMethodLeak(getApplication());
        CommonUtils.clearInputMethodViews(this);
    }
}
