/*
 * Signs in a site account, sends a password reset mail and hosts the registration fragment. Both
 * requests run on a new thread and report back through handler. handler dismisses the shared
 * progress dialog, uses msg.what to tell login from reset, and reads msg.obj as a result code: "1"
 * is success, "4" is a network error and anything else is a failure. A successful login finishes
 * the activity. In login mode the form is hidden while any fragment is on the back stack.
 */
package com.renvovel.gamespirit.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.fragment.FragmentRegist;
import com.renvovel.gamespirit.httpservice.FindPasswordService;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Extra "regist": "regist" opens registration alone; "login" shows the login form, from which
 * registration is pushed on the back stack and a password reset can be requested.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * These are the only what values handler acts on; any other value just dismisses the dialog.
	 */
	private static final int LOGIN_RESULT = 0;
	private static final int FIND_PASSWORD_RESULT = 1;
	/** 0: an account of this site (1, 2, 3 are QQ, Sina, WeChat). */
	private static final String USERTYPE = "0";

	private View login_form;
	private EditText login_username, login_password;
	/**
	 * A single dialog is shared by login and reset; its message is set before each show.
	 */
	private ProgressDialog progressDialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the code is checked, so every message, whatever its what, closes
			// the dialog.
			progressDialog.dismiss();
			String code = (String) msg.obj;
			switch (msg.what) {
			case LOGIN_RESULT:
				// LoginService has stored the user on "1"; the caller re-reads it in onResume.
				if ("1".equals(code)) {
					DialogUtils.shortToast(LoginActivity.this, "登录成功");
					finish();
				} else if ("4".equals(code)) {
					DialogUtils.shortToast(LoginActivity.this, "网络异常，请稍后重试");
				} else {
					DialogUtils.shortToast(LoginActivity.this, "用户名或密码错误");
				}
				break;
			case FIND_PASSWORD_RESULT:
				if ("1".equals(code)) {
					DialogUtils.longToast(LoginActivity.this, "重置密码邮件已发送，请查收");
				} else if ("4".equals(code)) {
					DialogUtils.shortToast(LoginActivity.this, "网络异常，请稍后重试");
				} else {
					DialogUtils.shortToast(LoginActivity.this, "找回密码失败，请确认邮箱");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		progressDialog = DialogUtils.getProgressDialog(this, "登录中...");
		login_form = findViewById(R.id.login_form);
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_regist).setOnClickListener(this);
		findViewById(R.id.login_find_password).setOnClickListener(this);

		final FragmentManager fm = getSupportFragmentManager();
		if ("regist".equals(getIntent().getStringExtra("regist"))) {
			// FragmentRegist("regist") finishes this activity on its back button.
			login_form.setVisibility(View.GONE);
			// Only on a fresh start: after recreation the fragment manager restores the fragment
			// itself, and adding it again would stack a second copy.
			if (savedInstanceState == null) {
				fm.beginTransaction().add(R.id.login_container, new FragmentRegist("regist")).commit();
			}
		} else {
			// The form comes back when FragmentRegist pops itself off the stack.
			fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					login_form.setVisibility(fm.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_regist:
			// Added over the form with addToBackStack, so Back removes it and the back stack
			// listener shows the form again.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.login_container, new FragmentRegist()).addToBackStack(null).commit();
			break;
		case R.id.login_submit:
			login();
			break;
		case R.id.login_find_password:
			showFindPassword();
			break;
		default:
			break;
		}
	}

	private void login() {
		// The username is trimmed but the password is not, so spaces in a password count.
		final String username = StringTools.getString(login_username.getText()).trim();
		final String password = StringTools.getString(login_password.getText());
		if (StringTools.isEmpty(username)) {
			DialogUtils.shortToast(this, "用户名不能为空");
		} else if (StringTools.isEmpty(password)) {
			DialogUtils.shortToast(this, "密码不能为空");
		} else if (!CheckNetWork.isConnectInternet(this)) {
			DialogUtils.shortToast(this, "网络异常");
		} else {
			progressDialog.setMessage("登录中...");
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// The password is sent as its MD5, as registration stored it.
						new LoginService().login(LoginActivity.this, handler, USERTYPE, username,
								StringTools.md5(password), "");
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void showFindPassword() {
		final EditText email = new EditText(this);
		email.setHint("请输入注册邮箱");
		new AlertDialog.Builder(this).setTitle("找回密码").setView(email)
				.setNegativeButton("取消", null)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String address = StringTools.getString(email.getText()).trim();
						if (StringTools.isEmpty(address)) {
							DialogUtils.shortToast(LoginActivity.this, "邮箱不能为空");
						} else if (!CheckNetWork.isConnectInternet(LoginActivity.this)) {
							DialogUtils.shortToast(LoginActivity.this, "网络异常");
						} else {
							// The shared dialog is reused with the reset message, and handler
							// dismisses it on the result.
							progressDialog.setMessage("提交中...");
							progressDialog.show();
							new Thread() {
								@Override
								public void run() {
									super.run();
									new FindPasswordService().findPassword(LoginActivity.this, handler, address);
								}
							}.start();
						}
					}
				}).show();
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
