/*
 * Builds the user's account page: login and register links when no user is stored, or the nickname
 * and avatar when one is, plus entries for profile, collections, push, update check, about and
 * feedback. Views are looked up in onActivityCreated, after onCreateView has inflated rootView.
 * onResume reloads the user from UserService each time, reads the hasnews flag to toggle a dot and
 * the host's tab icon, and attaches the push switch listener when a user exists. onClick routes
 * each entry by view id; several entries need a logged-in user and show a login dialog otherwise.
 */
package com.renvovel.gamespirit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.AboutActivity;
import com.renvovel.gamespirit.activity.IdeaActivity;
import com.renvovel.gamespirit.activity.LoginActivity;
import com.renvovel.gamespirit.activity.MainActivity;
import com.renvovel.gamespirit.activity.MyCollectActivity;
import com.renvovel.gamespirit.activity.MyInfoActivity;
import com.renvovel.gamespirit.activity.test.CommunionDetailActivity;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.renvovel.gamespirit.util.versionupdate.CheckVersion;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class MyFragment extends Fragment implements View.OnClickListener {

	private View rootView;

	private ImageView head_jump;

	private LinearLayout ll_my_zl, ll_my_dt, ll_my_ts, ll_my_jcgx, ll_my_gywm,
			ll_my_yjfk, login_regist_show;

	private TextView username_show;

	private TextView regist_jump_tv, login_jump_tv;
	private ImageView my_dynamic_img;
	private CheckBox control_push;

	/**
	 * Taken from the host in onAttach and used only by the push switch listener.
	 */
	private PushAgent mPushAgent;

	private SharedPreferencesHelper sharedPreferencesHelper;

	private UserService userService;

	/**
	 * The user read by the last initService call; null means nobody is logged in. The collections
	 * and feedback entries reread the user instead of using this field.
	 */
	private User user;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// getActivity() is set by the time super.onAttach returns. The cast requires the host to
		// be MainActivity, or it throws ClassCastException.
		if (getActivity() != null) {
			mPushAgent = ((MainActivity) getActivity()).getmPushAgent();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflation and the click_me button are handled here; the other views are bound in
		// initView once the activity exists.
		rootView = inflater.inflate(R.layout.frg_my, container, false);


        Button click_me = (Button)rootView.findViewById(R.id.click_me);

        // Opens CommunionDetailActivity directly, with no login or network check.
        click_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),CommunionDetailActivity.class);
                startActivity(intent);
            }
        });
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs rootView from onCreateView, so it must run after it; initService, which
		// fills these views, runs later in onResume.
		initView();
	}

	private void initView() {
		login_regist_show = (LinearLayout) rootView
				.findViewById(R.id.login_regist_show);
		username_show = (TextView) rootView.findViewById(R.id.username_show);
		regist_jump_tv = (TextView) rootView.findViewById(R.id.regist_jump_tv);
		login_jump_tv = (TextView) rootView.findViewById(R.id.login_jump_tv);
		ll_my_zl = (LinearLayout) rootView.findViewById(R.id.ll_my_zl);
		ll_my_dt = (LinearLayout) rootView.findViewById(R.id.ll_my_dt);
		ll_my_ts = (LinearLayout) rootView.findViewById(R.id.ll_my_ts);
		ll_my_jcgx = (LinearLayout) rootView.findViewById(R.id.ll_my_jcgx);
		ll_my_gywm = (LinearLayout) rootView.findViewById(R.id.ll_my_gywm);
		ll_my_yjfk = (LinearLayout) rootView.findViewById(R.id.ll_my_yjfk);
		head_jump = (ImageView) rootView.findViewById(R.id.head_jump);
		control_push = (CheckBox) rootView.findViewById(R.id.control_push);
		my_dynamic_img = (ImageView) rootView.findViewById(R.id.my_dynamic_img);
		// The push switch starts unclickable, and initService enables it only when a user is
		// stored.
		control_push.setClickable(false);
		ll_my_jcgx.setOnClickListener(this);
		ll_my_ts.setOnClickListener(this);
		head_jump.setOnClickListener(this);
		ll_my_yjfk.setOnClickListener(this);
		regist_jump_tv.setOnClickListener(this);
		login_jump_tv.setOnClickListener(this);
		ll_my_zl.setOnClickListener(this);
		ll_my_dt.setOnClickListener(this);
		ll_my_gywm.setOnClickListener(this);
	}

	/**
	 * Called from each onResume, so a login or logout done in another screen shows here when the
	 * user comes back.
	 */
	private void initService() {
		sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(),
				"gameSpirit");
		userService = new UserService(getActivity());

		user = userService.getUser();
		// With no stored user, the page shows the login and register links and the default head
		// image.
		if (user == null) {
			head_jump.setImageResource(R.drawable.login_head);
			login_regist_show.setVisibility(View.VISIBLE);
			username_show.setVisibility(View.GONE);
			control_push.setClickable(false);
		} else {

			username_show.setVisibility(View.VISIBLE);
			username_show.setText(user.getNickname());

			login_regist_show.setVisibility(View.GONE);
			control_push.setClickable(true);
			// An empty photo URL falls back to the default head image.
			if (!StringTools.isEmpty(user.getPhoto())) {
				LoadImage.getSmailImage(getActivity(), user.getPhoto(),
						head_jump, 0);
			} else {
				head_jump.setImageResource(R.drawable.login_head);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("MyFragment____onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the two names must stay
		// equal.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		// When getActivity() is null, the user is not reloaded and the views and tab icon keep
		// their previous state.
		if (getActivity() != null) {
			initService();

			sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(),
					"gameSpirit");
			String point = sharedPreferencesHelper.getValue("hasnews");
			// 开启提示
			if ("1".equals(point)) {
				my_dynamic_img.setVisibility(View.VISIBLE);
			} else {
				my_dynamic_img.setVisibility(View.GONE);
			}
			// tab_rb_e is looked up in the host activity's layout, not in rootView, so the host
			// must contain it.
			RadioButton radioButton = (RadioButton) getActivity().findViewById(
					R.id.tab_rb_e);
			if ("1".equals(point)) {
				radioButton.setCompoundDrawables(null, null, null, LoadImage
						.getDrawable(getActivity(),
								R.drawable.selector_tab_my2));
			} else {
				radioButton.setCompoundDrawables(null, null, null, LoadImage
						.getDrawable(getActivity(),
								R.drawable.selector_tab_my));
			}
		}

		// The listener is attached only for a logged-in user, and each resume replaces it with a
		// new one; checking the box enables push and unchecking it disables push.
		if (user != null) {
			control_push
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								mPushAgent.enable();
							} else {
								mPushAgent.disable();
							}
						}
					});

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.head_jump:
			// The avatar reuses the profile entry's handling through performClick.
			ll_my_zl.performClick();
			break;
		case R.id.login_jump_tv:// 登陆
			intent.setClass(getActivity(), LoginActivity.class);
			// The regist extra is "login" here and "regist" for the register link.
			intent.putExtra("regist", "login");
			startActivity(intent);
			break;
		case R.id.regist_jump_tv:// 注册
			intent.setClass(getActivity(), LoginActivity.class);
			intent.putExtra("regist", "regist");
			startActivity(intent);
			break;
		case R.id.ll_my_zl:// 资料
			// Uses the user cached by the last initService call.
			if (user == null) {// 登陆
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("regist", "login");
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), MyInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_my_dt: {// 动态
			// Rereads the user from UserService rather than using the cached field, so a login
			// since the last resume counts.
			UserService userService = new UserService(getActivity());
			User user = userService.getUser();
			if (user != null) {
				intent.setClass(getActivity(), MyCollectActivity.class);
				startActivity(intent);
			} else {
				DialogUtils.initDialogIfLogin(getActivity());
			}
			break;
		}
		case R.id.ll_my_ts:// 推送

			// For a logged-in user this entry does nothing here; the push checkbox handles
			// toggling itself.
			if (user == null) {// 登陆
				DialogUtils.initDialogIfLogin(getActivity());
			}
			break;
		case R.id.ll_my_yjfk: {// 意见反馈
			UserService userService1 = new UserService(getActivity());
			User user1 = userService1.getUser();
			if (user1 != null) {
				intent.setClass(getActivity(), IdeaActivity.class);
				startActivity(intent);
			} else {
				DialogUtils.initDialogIfLogin(getActivity());
			}

			break;
		}
		case R.id.ll_my_gywm:// 关于我们

			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_my_jcgx:// 检查更新
			// The check runs only with a connection, and CheckVersion is given handler to report
			// back on.
			if (CheckNetWork.isConnectInternet(getActivity())) {
				CheckVersion checkVersion = new CheckVersion(getActivity(),
						handler, "");
				checkVersion.execute();
			} else {
				DialogUtils.shortToast(getActivity(), "请检查网络连接");
			}
			break;
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A message with what 0 shows the up-to-date toast; any other code is ignored here.
			case 0:
				DialogUtils.shortToast(getActivity(), "已是最新版本");
				break;
			default:
				break;

			}
		};
	};

}
