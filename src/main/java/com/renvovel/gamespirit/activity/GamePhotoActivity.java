/*
 * Only shows the activity_yxphoto layout; it holds no state, listeners or data loading.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renvovel.gamespirit.R;

/**
 * 游戏截屏
 */
public class GamePhotoActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yxphoto);
	}
}
