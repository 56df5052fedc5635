/*
 * Shows the friend-search screen by inflating its layout; it holds no state and handles no input.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renvovel.gamespirit.R;

/**
 * 查找好友页面
 * */
public class FindFriendActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zmfriend);
    }
}
