/*
 * Collects a feedback text and a contact string and submits them with the stored user's mk, or an
 * empty id when no user is stored. Submitting checks the network, then that both fields are
 * non-empty, shows a progress dialog and calls subIdea on a background thread. subIdea answers
 * through the handler, where what 0 reports failure and what 1 reports success and clears both
 * fields. The page is also reported to MobclickAgent on resume and pause.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.IdeaHttpService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.umeng.analytics.MobclickAgent;

public class IdeaActivity extends Activity implements View.OnClickListener{
	private TextView submit_idea;
	private ImageView idea_back;
	/**
	 * idea holds the feedback from idea_content; idea_contact holds the contact, read from the
	 * view with id idea_title.
	 */
	private EditText idea,idea_contact;
	private ProgressDialog progressDialog;
	/**
	 * Read once in onCreate; it stays empty when no user is stored at that moment.
	 */
	private String uid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
		
		idea_back = (ImageView) findViewById(R.id.idea_back);
		idea = (EditText) findViewById(R.id.idea_content);
		idea_contact = (EditText) findViewById(R.id.idea_title);
		submit_idea = (TextView) findViewById(R.id.submit_idea);
		submit_idea.setOnClickListener(this);
		idea_back.setOnClickListener(this);
		progressDialog = DialogUtils.getProgressDialog(this, "提交中....");
		UserService userService = new UserService(this);
		User user = userService.getUser();
		if(user != null) {
			uid = user.getMk();
		}
	}

	/**
	 * Bound to the main looper, so both cases can dismiss the dialog and update views; any other
	 * what leaves the dialog showing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:    //提交失败
				progressDialog.dismiss();
				DialogUtils.shortToast(IdeaActivity.this, "提交失败，请检查网络");
				break;
			case 1:    //提交成功
				progressDialog.dismiss();
				DialogUtils.shortToast(IdeaActivity.this, "提交成功，感谢你的反馈");
				// Fields are cleared only on success, so a failed submission can be sent again
				// without retyping.
				idea.setText("");
				idea_contact.setText("");
				break;
			}
		};
	};
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面 		
		MobclickAgent.onResume(this);          // 统计时长
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes here and still passes the event on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.idea_back:
			finish();
			break;
		case R.id.submit_idea:
			if(CheckNetWork.isConnectInternet(this)) {
				// Content is checked before the contact, so an empty content field is reported
				// first.
				if(!StringTools.isEmpty(StringTools.getString(idea.getText()))) {
					if(!StringTools.isEmpty(StringTools.getString(idea_contact.getText()))) {
						progressDialog.show();
						new Thread(){
							public void run() {
								super.run();
								IdeaHttpService httpService = new IdeaHttpService();
								// The raw field text is sent, not the StringTools.getString value
								// the checks tested.
								httpService.subIdea(IdeaActivity.this, handler, idea.getText().toString(), idea_contact.getText().toString(),uid);
							};
						}.start();
					} else {
						DialogUtils.shortToast(IdeaActivity.this, "联系方式不能为空");
					}
				} else {
					DialogUtils.shortToast(IdeaActivity.this, "反馈内容不能为空");
				}
			} else {
				DialogUtils.shortToast(IdeaActivity.this, "请检查网络连接");
			}
			break;
		}
		
	}
	
	
}
