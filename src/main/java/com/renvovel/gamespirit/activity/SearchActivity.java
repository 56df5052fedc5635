/*
 * Searches by keyword and lists the titles of the matching GameEval entries; tapping one opens
 * GameActivity with that entry's mk. The query runs on a background thread through
 * SearchHttpService, using uid and the typed text, and the reply arrives as message 1 on handler.
 * A non-empty reply replaces list and shows the list view. Clear empties list and hides the view
 * again.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.SearchHttpService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements OnClickListener {

	private ImageView search_back, search;
	private EditText search_edit_content;
	private ListView listView;
	private RelativeLayout search_clear_relative;
	private TextView search_clear;
	private User user;
	private UserService userService;
	private MyAdapter myAdapter;
	private List<GameEval> list;
	ProgressDialog progressDialog;
	/**
	 * Stays "0" when no user is stored, so searching also works without a login.
	 */
	private String uid = "0";
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// msg.obj is expected to be a List of GameEval. An empty result leaves the
				// previous results in place and only shows a toast.
				List<GameEval> tempList = (List<GameEval>) msg.obj;
				if (tempList.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					list.clear();
					list.addAll(tempList);
					myAdapter.notifyDataSetChanged();
				} else {
					DialogUtils.shortToast(SearchActivity.this, "无数据记录");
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
		setContentView(R.layout.activity_search);
		init();
	}

	private void init() {
		list = new ArrayList<GameEval>();
		search_back = (ImageView) findViewById(R.id.search_back);
		listView = (ListView) findViewById(R.id.search_listview);
		search_clear_relative = (RelativeLayout) findViewById(R.id.search_clear_relative);
		// Hidden until the first non-empty result arrives.
		listView.setVisibility(View.GONE);
		search = (ImageView) findViewById(R.id.search);
		search_edit_content = (EditText) findViewById(R.id.search_edit_content);
		search_clear = (TextView) findViewById(R.id.search_clear);
		userService = new UserService(this);
		user = userService.getUser();
		// getUser may return null, and uid then keeps its default.
		if (user != null) {
			uid = user.getMk();
		}
		search_back.setOnClickListener(this);
		search.setOnClickListener(this);
		search_clear.setOnClickListener(this);
		progressDialog = DialogUtils.getProgressDialog(this, "查询中...");
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position <= list.size()) {
					if (CheckNetWork.isConnectInternet(SearchActivity.this)) {
						// The entry is read from list directly, because the adapter's getItem
						// returns null.
						GameEval gameEval = list.get(position);
						Intent intent = new Intent(SearchActivity.this, GameActivity.class);
						intent.putExtra("title","游戏");
						intent.putExtra("id", gameEval.getMk());
						startActivity(intent);
					} else {
						DialogUtils.shortToast(SearchActivity.this,
								"网络异常，请稍后重试");
					}
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search:
			// A search starts only when StringTools reports the text as non-empty; otherwise the
			// user gets a toast.
			if (!StringTools.isEmpty(StringTools.getString(search_edit_content
					.getText()))) {
				if (CheckNetWork.isConnectInternet(this)) {
					progressDialog.show();
					// The network call runs off the main thread, and the results reach the list
					// only through handler.
					new Thread() {
						public void run() {
							super.run();
							SearchHttpService searchHttpService = new SearchHttpService();
							searchHttpService.getSearchContent(
									SearchActivity.this, handler, uid,
									search_edit_content.getText().toString());
						};
					}.start();
				} else {
					DialogUtils.shortToast(SearchActivity.this, "网络异常，请稍后重试");
				}
			} else {
				DialogUtils.shortToast(SearchActivity.this, "内容不能为空");
			}
			break;
		case R.id.search_clear:
			// The list view is hidden at the same time it is emptied, so its stale rows are never
			// seen.
			list.clear();
			listView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the activity, then still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(SearchActivity.this);
		}

		@Override
		public int getCount() {
			// One row per search result, with no extra cells.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; callers read list directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_search, null);
				viewHolder.search_item_tv = (TextView) convertView
						.findViewById(R.id.search_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each row shows only the entry's title.
			GameEval gameEval = list.get(position);
			viewHolder.search_item_tv.setText(gameEval.getTitle());

			return convertView;
		}

	}

	static class ViewHolder {
		TextView search_item_tv;
	}
}
