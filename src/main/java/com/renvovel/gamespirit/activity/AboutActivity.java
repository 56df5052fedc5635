/*
 * Shows the about page. load() shows the spinner and checks the network, then calls
 * IdeaHttpService.getAbout() on a new thread and posts the resulting map to handler. handler runs
 * on the main thread and either fills in the title and content or shows a retry message. The
 * loading image doubles as the retry button: it is unclickable while a request runs and clickable
 * again on each failure path, so a tap can only restart load() after the previous attempt has
 * ended.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.httpservice.IdeaHttpService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 关于我们：标题和内容来自IdeaHttpService.getAbout()，加载失败时点击图标重试。
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private TextView about_title, about_content, loading_tv;
	private LinearLayout loading_llayout;
	private ImageView loading_img;
	/**
	 * Loaded once in onCreate and reused by every load() call; the linear interpolator keeps its
	 * rate constant.
	 */
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		findViewById(R.id.about_back).setOnClickListener(this);
		about_title = (TextView) findViewById(R.id.about_title);
		about_content = (TextView) findViewById(R.id.about_content);
		loading_llayout = (LinearLayout) findViewById(R.id.loading_llayout);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		loading_tv = (TextView) findViewById(R.id.loading_tv);
		animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		animation.setInterpolator(new LinearInterpolator());
		loading_img.setOnClickListener(this);
		// load() uses every view and the animation set up above, so it must come last.
		load();
	}

	private void load() {
		loading_llayout.setVisibility(View.VISIBLE);
		loading_img.startAnimation(animation);
		// Blocks repeated taps while a request is in flight; each failure branch makes the image
		// clickable again.
		loading_img.setClickable(false);
		loading_tv.setText("努力加载中...");
		if (!CheckNetWork.isConnectInternet(this)) {
			loading_img.clearAnimation();
			loading_img.setClickable(true);
			loading_tv.setText("网络异常，请重试");
			return;
		}
		// The request runs off the main thread, and its result comes back through handler because
		// views may only be changed on the main thread.
		new Thread() {
			public void run() {
				Message message = new Message();
				message.obj = new IdeaHttpService().getAbout();
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HashMap about = (HashMap) msg.obj;
			String title = (String) about.get("title");
			String content = (String) about.get("content");
			loading_img.clearAnimation();
			// getAbout gives "" (or no keys) when the request failed
			if (StringTools.isEmpty(title) && StringTools.isEmpty(content)) {
				// This counts as a failure only when both fields are empty; a response with just a
				// title or just content is still shown.
				loading_img.setClickable(true);
				loading_tv.setText("加载失败，请重试");
			} else {
				loading_llayout.setVisibility(View.GONE);
				about_title.setText(title);
				about_content.setText(content);
			}
		}
	};

	protected void onResume() {
		super.onResume();
		// The page start here and the page end in onPause are paired, so the analytics page time
		// covers only while this screen is visible.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_back:
				finish();
				break;
			case R.id.loading_img:
				load();
				break;
		}
	}
}
