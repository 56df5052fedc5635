package com.renvovel.gamespirit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.fragment.CenterFragment;
import com.renvovel.gamespirit.fragment.CommunityFragment;
import com.renvovel.gamespirit.fragment.GameFragment;
import com.renvovel.gamespirit.fragment.GiftFragment;
import com.renvovel.gamespirit.fragment.MyFragment;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.versionupdate.CheckVersion;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Main screen (singleTask): five bottom tabs. A tab's fragment is added the first time it is
 * chosen, then shown and hidden; the tabs re-read login state and badges in onResume.
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private static final int[] TAB_IDS = { R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_c,
			R.id.tab_rb_d, R.id.tab_rb_e };
	private static final String[] TAGS = { "tab_a", "tab_b", "tab_c", "tab_d", "tab_e" };

	/** Set by the launcher: this start is a launch, so the update check runs here, where its dialog can stay. */
	static final String CHECK_VERSION = "check_version";

	private PushAgent mPushAgent;
	private int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored tabs attach inside super.onCreate, and MyFragment.onAttach asks for the agent.
		mPushAgent = PushAgent.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_tab_group);
		group.setOnCheckedChangeListener(this);
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt("tab");
		}
		// setChecked reports the change once; RadioGroup.check would report it twice and add the tab twice.
		((RadioButton) findViewById(TAB_IDS[currentTab])).setChecked(true);
		if (savedInstanceState == null && getIntent().getBooleanExtra(CHECK_VERSION, false)
				&& CheckNetWork.isConnectInternet(this)) {
			new CheckVersion(this).execute();
		}
	}

	public PushAgent getmPushAgent() {
		return mPushAgent;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			((RadioButton) findViewById(TAB_IDS[i])).setTextColor(Color
					.parseColor(TAB_IDS[i] == checkedId ? "#ff9900" : "#adadad"));
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (fragment == null) {
					ft.add(R.id.main_container, newTab(i), TAGS[i]);
				} else {
					ft.show(fragment);
				}
			} else if (fragment != null) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		currentTab = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new CenterFragment();
		case 1:
			return new GameFragment();
		case 2:
			return new CommunityFragment();
		case 3:
			return new GiftFragment();
		default:
			return new MyFragment();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", currentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
