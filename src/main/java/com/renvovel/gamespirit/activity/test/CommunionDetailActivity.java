/*
 * Runs a message screen whose panels under the input open and close from one click handler.
 * onCreate sets the layout and hides the keyboard, then initPublicEdit looks up the panels and
 * registers this activity as the listener; that lookup must run before any click, since onClick
 * reads the fields it fills. Each branch of onClick sets panel visibility directly, with no other
 * shared state but listUrl. The back key first asks the FaceRelativeLayout to hide its face view
 * and only lets the activity close when nothing was hidden.
 */
package com.renvovel.gamespirit.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.util.face.FaceRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with a message input and three panels below it: the mark choice, the face chooser held in
 * faceView, and the photo choice. This class handles all of their clicks itself.
 */
public class CommunionDetailActivity extends Activity implements View.OnClickListener {
	private Button mBtnSend;
	private EditText mEditTextContent;
	private ListView mListView;
	/**
	 * Raw list of photo entries, created empty in initPublicEdit; the photo_rlayout branch of
	 * onClick opens the photo panel only when it holds at least one entry.
	 */
	private List listUrl = null;

	private View faceView;

	/**
	 * Clickable rows under the input; takephoto_rlayout is registered but has no case of its own
	 * in onClick, so its clicks reach the default branch.
	 */
	private RelativeLayout enjoy_rlayout, photo_rlayout, takephoto_rlayout;

	private LinearLayout ll_mark_choice;

	private RelativeLayout ll_photo_choice;

	private GridView grid_photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aaa_activity_xyeval_detail);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 创建Activity时，隐藏键盘
		initPublicEdit();
	}

	@SuppressWarnings("unchecked")
	private void initPublicEdit() {
		listUrl = new ArrayList();
		findViewById(R.id.btn_face).setOnClickListener(this);
		findViewById(R.id.et_sendmessage).setOnClickListener(this);
		ll_mark_choice = (LinearLayout) findViewById(R.id.ll_mark_choice);
		enjoy_rlayout = (RelativeLayout) findViewById(R.id.enjoy_rlayout);
		photo_rlayout = (RelativeLayout) findViewById(R.id.photo_rlayout);
		takephoto_rlayout = (RelativeLayout) findViewById(R.id.takephoto_rlayout);
		grid_photo = (GridView) findViewById(R.id.enjoy_take_photo);
		ll_photo_choice = (RelativeLayout) findViewById(R.id.ll_photo_choice);
		enjoy_rlayout.setOnClickListener(this);
		photo_rlayout.setOnClickListener(this);
		takephoto_rlayout.setOnClickListener(this);
		faceView = findViewById(R.id.ll_facechoose);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The face button opens the mark panel, not the face panel, and closes the other two.
		case R.id.btn_face:
			ll_mark_choice.setVisibility(View.VISIBLE);
			faceView.setVisibility(View.GONE);
			ll_photo_choice.setVisibility(View.GONE);
			break;
		case R.id.btn_send:
			send();
			break;
		// Tapping the input closes all three panels.
		case R.id.et_sendmessage:
			faceView.setVisibility(View.GONE);
			ll_mark_choice.setVisibility(View.GONE);
			ll_photo_choice.setVisibility(View.GONE);
			break;
		case R.id.enjoy_rlayout:
			// Toggles the face panel, so a second tap on enjoy_rlayout hides it again; the other
			// two panels are closed either way.
			if (faceView.getVisibility() == View.VISIBLE) {
				faceView.setVisibility(View.GONE);
			} else {
				faceView.setVisibility(View.VISIBLE);
			}
			ll_mark_choice.setVisibility(View.GONE);
			ll_photo_choice.setVisibility(View.GONE);
			break;
		case R.id.photo_rlayout:
			// With an empty listUrl the click changes nothing, and the other panels keep their
			// current state in both cases.
			if (listUrl.size() > 0) {
				ll_photo_choice.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void send() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The cast assumes the layout declares R.id.FaceRelativeLayout with that class;
			// returning true consumes the back key.
			if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
					.hideFaceView()) {// 如果表情在显示着，担负隐藏表情，不关闭Activity
				return true;
			}
		}
		// Other keys, and back when no face view was hidden, get the default handling, which
		// finishes the activity on back.
		return super.onKeyDown(keyCode, event);
	}
}
