/*
 * Runs the account registration screen: each input field is checked against a pattern when it
 * loses focus, and the submit button runs checkForm before starting a background thread that calls
 * LoginService.regist. The result comes back through handler as a string code in msg.obj, with
 * what set to REGISTER_RESTLT. handler dismisses the progress dialog, re-enables the button and
 * either opens MainActivity or flags the rejected field. init must run before any listener fires,
 * because it assigns every view field that the listeners, handler and checkForm use.
 */
package com.renvovel.gamespirit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.MainActivity;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.Validate;
import com.renvovel.gamespirit.util.constant.Constants;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class FragmentRegist extends Fragment implements View.OnClickListener, Constants {
	private ImageView back;
	private TextView regist_validate;
	private View rootView;
	private EditText username_reg;
	private EditText nickname_reg;
	private EditText password_reg, password_sure_reg;
	private ImageView validate_username_mark;
	private ImageView validate_nickusername_mark;
	private ImageView password_test;
	private ImageView password_sure_test;
	private CheckBox sex_reg;
	private String regist;
	private ProgressDialog progressDialog;
	/**
	 * The message what value that handler acts on; any other value is ignored.
	 */
	private static final int REGISTER_RESTLT = 0;
	private SharedPreferencesHelper sharedPreferencesHelper;

	/**
	 * A Handler created with no arguments is bound to the looper of the thread that builds the
	 * fragment, so the view updates below run on that thread and not on the worker thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REGISTER_RESTLT:
				progressDialog.dismiss();
				regist_validate.setClickable(true);
				// The cast expects msg.obj to be a String result code. Code "1" means success, "2"
				// means the user name is taken, "3" means the nickname is taken, and "0" or any
				// other code shows the network error toast.
				String code = (String) msg.obj;
				if (code.equals("0")) {
					DialogUtils.shortToast(getActivity(), "网络异常");
				} else if (code.equals("1")) {
					// Stores register=success in the "gameSpirit" preferences before the activity
					// is replaced.
					sharedPreferencesHelper.putValue("register", "success");
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
					getActivity().finish();
				} else if (code.equals("2")) {
					DialogUtils.shortToast(getActivity(), "用户名已存在");
					validate_username_mark.setImageResource(R.drawable.test_error);
				} else if (code.equals("3")) {
					DialogUtils.shortToast(getActivity(), "昵称已存在");
					validate_nickusername_mark.setImageResource(R.drawable.test_error);
				} else {
					DialogUtils.shortToast(getActivity(), "网络异常");
				}
				break;

			default:
				break;
			}
		};
	};

	@SuppressLint("ValidFragment")
	public FragmentRegist(String regist) {
		this.regist = regist;
	}

	public FragmentRegist() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period is reported as one page
		// session.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frg_regist, container, false);
		// If the fragment is not attached, init is skipped and the view fields stay null.
		if (getActivity() != null) {
			init();
		}
		return rootView;
	}

	/**
	 * 初始化
	 */
	private void init() {
		sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
		progressDialog = DialogUtils.getProgressDialog(getActivity(), "验证中...");
		back = (ImageView) rootView.findViewById(R.id.back);
		regist_validate = (TextView) rootView.findViewById(R.id.regist_validate);
		username_reg = (EditText) rootView.findViewById(R.id.username_reg);
		nickname_reg = (EditText) rootView.findViewById(R.id.nickname_reg);
		password_reg = (EditText) rootView.findViewById(R.id.password_reg);
		password_sure_reg = (EditText) rootView.findViewById(R.id.password_sure_reg);
		validate_username_mark = (ImageView) rootView.findViewById(R.id.validate_username_mark);
		validate_nickusername_mark = (ImageView) rootView.findViewById(R.id.validate_nickusername_mark);
		password_test = (ImageView) rootView.findViewById(R.id.password_test);
		password_sure_test = (ImageView) rootView.findViewById(R.id.password_sure_test);
		sex_reg = (CheckBox) rootView.findViewById(R.id.sex_reg);
		// The username and nickname marks start hidden and appear only after a focus-loss check or
		// a checkForm failure.
		validate_username_mark.setVisibility(View.INVISIBLE);
		validate_nickusername_mark.setVisibility(View.INVISIBLE);
		initViewFocus();
		regist_validate.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * 方法功能描述：验证 <br/>
	 */

	private void initViewFocus() {
		// Each of the four listeners follows the same pattern: the mark is hidden while the field
		// has focus, and on focus loss it shows a true or error image depending on the pattern
		// check.
		username_reg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					validate_username_mark.setVisibility(View.INVISIBLE);
				} else {
					// Spaces are removed before the check, so "ab cdef" is tested as "abcdef" and
					// passes the 6 to 16 character rule for letters, digits and underscore.
					boolean flag = Validate.validate("^[a-zA-Z0-9_]{6,16}$",
							username_reg.getText().toString().trim().replace(" ", ""));
					if (flag) {
						validate_username_mark.setVisibility(View.VISIBLE);
						validate_username_mark.setImageResource(R.drawable.test_true);
					} else {
						validate_username_mark.setVisibility(View.VISIBLE);
						validate_username_mark.setImageResource(R.drawable.test_error);
					}
				}
			}
		});
		nickname_reg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					validate_nickusername_mark.setVisibility(View.INVISIBLE);
				} else {
					// Allows 2 to 20 characters drawn from letters, digits, underscore and the CJK
					// range given in the pattern.
					boolean flag = Validate.validate("^[a-zA-Z0-9_\\u4e00-\\u9fa5]{2,20}$",
							nickname_reg.getText().toString().trim().replace("\\s", ""));
					if (flag) {
						validate_nickusername_mark.setVisibility(View.VISIBLE);
						validate_nickusername_mark.setImageResource(R.drawable.test_true);
					} else {
						validate_nickusername_mark.setVisibility(View.VISIBLE);
						validate_nickusername_mark.setImageResource(R.drawable.test_error);
					}
				}
			}
		});
		password_reg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password_test.setVisibility(View.INVISIBLE);
				} else {
					// Both password fields use the same 6 to 12 character rule, and the text goes
					// through StringTools.getString before the check.
					boolean flag = Validate.validate("^[a-zA-Z0-9_]{6,12}$",
							StringTools.getString(password_reg.getText()));
					if (flag) {
						password_test.setVisibility(View.VISIBLE);
						password_test.setImageResource(R.drawable.test_true);
					} else {
						password_test.setVisibility(View.VISIBLE);
						password_test.setImageResource(R.drawable.test_error);
					}
				}

			}
		});
		password_sure_reg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password_sure_test.setVisibility(View.INVISIBLE);
				} else {
					boolean flag = Validate.validate("^[a-zA-Z0-9_]{6,12}$",
							StringTools.getString(password_sure_reg.getText()));
					if (flag) {
						password_sure_test.setVisibility(View.VISIBLE);
						password_sure_test.setImageResource(R.drawable.test_true);
					} else {
						password_sure_test.setVisibility(View.VISIBLE);
						password_sure_test.setImageResource(R.drawable.test_error);
					}
				}

			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// If regist is null, the comparison is false and the back stack is popped.
			if ("regist".equalsIgnoreCase(regist)) {
				getActivity().finish();
			} else {
				getFragmentManager().popBackStack();
			}
			break;
		case R.id.regist_validate:
			boolean inspect = checkForm();
			if (inspect) {
				if (CheckNetWork.isConnectInternet(getActivity())) {
					progressDialog.show();
					// The button stays unclickable until handler receives the result message,
					// which blocks duplicate submissions while a request is running.
					regist_validate.setClickable(false);
					Thread thread = new Thread() {
						@Override
						public void run() {
							super.run();
							LoginService loginService = new LoginService();
							String strSex = "";
							// A checked box sends the first sex value, and an unchecked box sends
							// the second.
							if (sex_reg.isChecked()) {
								strSex = "男";
							} else {
								strSex = "女";
							}
							try {
								// The password is passed through StringTools.md5 rather than sent
								// as typed. The field texts are read on the worker thread when it
								// runs, not when the button is clicked.
								loginService.regist(getActivity(), handler, username_reg.getText().toString(),
										nickname_reg.getText().toString(),
										StringTools.md5(password_reg.getText().toString()), strSex);
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}
					};
					thread.start();
				} else {
					DialogUtils.shortToast(getActivity(), "网络异常");
				}
			}
			break;
		}
	}

	/**
	 * Checks the fields strictly in order and stops at the first failure, so only that field gets
	 * an error mark. Toasts appear only for password failures; username and nickname failures
	 * change the mark alone. Returns true only when all four fields pass and the two passwords
	 * match.
	 */
	public boolean checkForm() {
		boolean valid = false;
		boolean username_inspet = Validate.validate("^[a-zA-Z0-9_]{6,16}$",
				StringTools.getString(username_reg.getText()));
		if (username_inspet) {
			validate_username_mark.setImageResource(R.drawable.test_true);
			boolean nickname_inspect = Validate.validate("^[a-zA-Z0-9_\\u4e00-\\u9fa5]{2,20}$",
					StringTools.getString(nickname_reg.getText()));

			if (nickname_inspect) {
				validate_nickusername_mark.setImageResource(R.drawable.test_true);
				boolean password_inspect = Validate.validate("^[a-zA-Z0-9_]{6,12}$",
						StringTools.getString(password_reg.getText()));
				if (password_inspect) {
					password_test.setImageResource(R.drawable.test_true);
					boolean password_sure_inspect = Validate.validate("^[a-zA-Z0-9_]{6,12}$",
							StringTools.getString(password_sure_reg.getText()));
					// The two passwords are compared after the replace calls shown here. For
					// example, "abc123" and "abc124" both pass the pattern but are not equal, so
					// the confirmation gets the error mark and the mismatch toast.
					String password = password_reg.getText().toString().replace(" ", "");
					String sure_password = password_sure_reg.getText().toString().replace("  ", "");
					if (password_sure_inspect && password.equals(sure_password)) {
						password_sure_test.setImageResource(R.drawable.test_true);
						valid = true;
					} else {
						// Visibility is set here because the mark may still be hidden if its field
						// never lost focus.
						password_sure_test.setVisibility(View.VISIBLE);
						password_sure_test.setImageResource(R.drawable.test_error);
						Toast.makeText(getActivity(), "两次密码不一致", Toast.LENGTH_SHORT).show();
					}
				} else {
					password_test.setVisibility(View.VISIBLE);
					password_test.setImageResource(R.drawable.test_error);
					Toast.makeText(getActivity(), "密码由6-12位数字字母下划线", Toast.LENGTH_SHORT).show();
				}
			} else {
				validate_nickusername_mark.setVisibility(View.VISIBLE);
				validate_nickusername_mark.setImageResource(R.drawable.test_error);

			}
		} else {
			validate_username_mark.setVisibility(View.VISIBLE);
			validate_username_mark.setImageResource(R.drawable.test_error);

		}
		return valid;
	}
}
