package com.renvovel.gamespirit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.fragment.welcome.WelcomeFourFragment;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.versionupdate.CheckVersion;
import com.umeng.analytics.MobclickAgent;

/**
 * Launcher: shows the welcome page (and checks for an update) on the first start, or goes straight
 * to MainActivity, which then makes the launch check, once the welcome page has stored "wait_page".
 */
public class SplashActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(this, "gsConfig");
		if ("GameSpirit".equals(sharedPreferencesHelper.getValue("wait_page"))) {
			startActivity(new Intent(this, MainActivity.class).putExtra(MainActivity.CHECK_VERSION, true));
			finish();
			return;
		}
		setContentView(R.layout.activity_splash);
		// The update dialog needs a screen that stays, so the launch check runs with the welcome page.
		if (CheckNetWork.isConnectInternet(this)) {
			new CheckVersion(this).execute();
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.splash_container, new WelcomeFourFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
