/*
 * Inflates the activity_user_center layout and excludes this activity from the analytics tracker's
 * page tracking; it holds no other logic.
 */
package com.uc.vidchat.business.usercenter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.uc.vidchat.R;
import com.ut.mini.UTAnalytics;

/**
 * user center
 */
public final class UserCenterActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);


        UTAnalytics.getInstance().getDefaultTracker().skipPage(this);
    }
}
