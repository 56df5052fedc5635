/*
 * Shows the current user's replies as a list and lets the user pick several of them and delete
 * them together. onCreateView reads the user's key, starts a spinning loading view and fetches the
 * replies on a worker thread; the result comes back to the handler, which copies it into
 * gameEvalList and builds the adapter. A long press turns on multi-choice mode: rows show
 * checkboxes, taps add rows to or remove them from selectedItems, and the delete bar appears.
 * Delete sends the chosen ids to delStore on a worker thread, then removes those rows on the UI
 * thread. MyAdapter reads isMulChoice and the length of gameEvalList only when it is built, so
 * every mode or list change is followed by a new adapter.
 */
package com.renvovel.gamespirit.fragment.mycollect;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.CommunionDetailActivity;
import com.renvovel.gamespirit.activity.NewGameEvalDetailActivity;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.face.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//我的回复
public class MyReplyFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private TextView collect_myreply_delete;
	private TextView collect_myreply_cancle;
	private LinearLayout ll_layout_del_show;

	private ListView listView;
	/**
	 * Rows shown by the adapter. Loads refill it with clear and addAll, so the same list object
	 * stays in place.
	 */
	private List<GameEval> gameEvalList;
	private MyAdapter myAdapter;
	private ProgressDialog progressDialog;
	private LayoutInflater inflater;
	/**
	 * Message codes the handler switches on when a load finishes.
	 */
	private static final int ERROR = 0;
	private static final int SUCCESS = 1;
	private LinearLayout loading_collect_reply_layout;
	private ImageView loading_collect_img_reply, identify_store;
	private TextView loading_collect_tv_reply;
	private Animation animation;
	/**
	 * Rows ticked in multi-choice mode. Entering or leaving the mode clears it.
	 */
	private List<GameEval> selectedItems = new ArrayList<GameEval>();
	/**
	 * Stays "0" unless a logged-in user is found, whose key then replaces it.
	 */
	private String uid = "0";
	/**
	 * Read by the MyAdapter constructor, so it must be set before a new adapter is built.
	 */
	private boolean isMulChoice = false;
	/**
	 * Data type sent with delStore. The fetch uses the separate field type.
	 */
	private static final String DATA_TYPE = "2";
	private SharedPreferencesHelper sharedPreferencesHelper;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_collect_myreply, container,
				false);
		if (getActivity()!=null){
			sharedPreferencesHelper=new SharedPreferencesHelper(getActivity(),"gameSpirit");
			progressDialog = DialogUtils.getProgressDialog(getActivity(),
					"删除中...");
			// Looked up in the host activity's layout, not in rootView. onResume shows or hides
			// it.
			identify_store = (ImageView) getActivity().findViewById(
					R.id.identify_store);

			gameEvalList = new ArrayList<GameEval>();

			collect_myreply_delete = (TextView) rootView
					.findViewById(R.id.collect_myreply_delete);
			ll_layout_del_show = (LinearLayout) rootView
					.findViewById(R.id.ll_layout_del_show);
			collect_myreply_cancle = (TextView) rootView
					.findViewById(R.id.collect_myreply_cancle);
			// The delete bar stays hidden until a long press turns on multi-choice mode.
			ll_layout_del_show.setVisibility(View.GONE);

			collect_myreply_cancle.setOnClickListener(this);
			collect_myreply_delete.setOnClickListener(this);
			User user = new UserService(getActivity()).getUser();
			if (user != null) {
				uid = user.getMk();
			}

			// Must run before the network check below, because both branches use the loading views
			// it looks up.
			initLoading();

			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				// Offline: stop the spinner and make the image clickable, so a tap retries through
				// the loading_img case in onClick.
				loading_collect_img_reply.clearAnimation();
				loading_collect_img_reply.setClickable(true);
				loading_collect_tv_reply.setText("网络异常，请稍后重试");
			}
		}

		return rootView;
	}

	/**
	 * Runs only after a non-empty load, so listView and myAdapter stay null until the first load
	 * succeeds.
	 */
	private void init() {
		listView = (ListView) rootView.findViewById(R.id.my_reply_listview);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	/**
	 * Built on the main thread with the default constructor, so messages run on the main looper
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				loading_collect_img_reply.clearAnimation();
				loading_collect_img_reply.setClickable(true);
				loading_collect_tv_reply.setText("加载失败，请稍后重试");
				break;

			case SUCCESS:
				@SuppressWarnings("unchecked")
				List<GameEval> tempList = (List<GameEval>) msg.obj;
				// An empty result keeps the loading layout on screen with a status text and makes
				// the image clickable for a retry.
				if (tempList.size() > 0) {
					loading_collect_reply_layout.setVisibility(View.GONE);
					loading_collect_img_reply.clearAnimation();
					gameEvalList.clear();
					gameEvalList.addAll(tempList);
					init();
				} else {
					loading_collect_img_reply.clearAnimation();
					loading_collect_img_reply.setClickable(true);
					loading_collect_tv_reply.setText("暂无数据");
				}
				break;
			}
		};
	};

	/**
	 * The request runs off the main thread. getMyReply gets the handler so it can report back, and
	 * it reads uid when the thread runs.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				super.run();
				CollectHttpService httpService = new CollectHttpService();
				httpService.getMyReply(getActivity(), handler, uid,
						type);
			};
		}.start();
	}

	private static final String type = "2";

	/**
	 * The linear interpolator turns the loading animation at a constant rate. The fragment itself
	 * handles clicks on the image (the loading_img case).
	 */
	private void initLoading() {
		loading_collect_reply_layout = (LinearLayout) rootView
				.findViewById(R.id.collect_myreply_loading);
		loading_collect_img_reply = (ImageView) loading_collect_reply_layout
				.findViewById(R.id.loading_img);
		loading_collect_tv_reply = (TextView) loading_collect_reply_layout
				.findViewById(R.id.loading_tv);

		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loading_collect_reply_layout.setVisibility(View.VISIBLE);
		loading_collect_img_reply.startAnimation(animation);
		loading_collect_img_reply.setClickable(false);
		loading_collect_tv_reply.setText("努力加载中...");
		loading_collect_img_reply.setOnClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the start of the page view in the analytics SDK under a fixed page name. onPause
		// marks the end.
		MobclickAgent.onPageStart("MainScreen");
		if (getActivity() != null) {
			sharedPreferencesHelper=new SharedPreferencesHelper(getActivity(),"gameSpirit");
			String hasnews=sharedPreferencesHelper.getValue("hasnews");
			// The badge shows only when the stored "hasnews" value is exactly "1".
			if (!StringTools.isEmpty(hasnews)&&"1".equals(hasnews)) {
				identify_store.setVisibility(View.VISIBLE);
			}else{
				identify_store.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}






	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_edit:
			if ("编辑".equals("孔")) {
				isMulChoice = true;
				selectedItems.clear();
				for (int i = 0; i < gameEvalList.size(); i++) {
					myAdapter.visiblecheck.put(i, View.VISIBLE);
				}
				myAdapter = new MyAdapter();
				listView.setAdapter(myAdapter);
			} else {
				collect_myreply_delete.setVisibility(View.GONE);
				isMulChoice = false;
				selectedItems.clear();
				myAdapter = new MyAdapter();
				listView.setAdapter(myAdapter);
			}
			break;
		// Leaves multi-choice mode. The new adapter sees isMulChoice false, so all checkboxes are
		// hidden and unticked.
		case R.id.collect_myreply_cancle:
			isMulChoice = false;
			selectedItems.clear();
			myAdapter = new MyAdapter();
			listView.setAdapter(myAdapter);
			ll_layout_del_show.setVisibility(View.GONE);
			break;
		case R.id.collect_myreply_delete:
			// The dialog opens before the network check, and both branches close it.
			progressDialog.show();
			isMulChoice = true;
			User user = new UserService(getActivity()).getUser();
			if (user != null) {
				uid = user.getMk();
			}
			// Joins the selected ids with commas and no trailing comma: ids 5, 9 and 12 give
			// "5,9,12".
			StringBuffer data_ids = new StringBuffer();
			for (int i = 0; i < selectedItems.size(); i++) {
				GameEval gameEval = selectedItems.get(i);
				if (i == selectedItems.size() - 1) {
					data_ids.append(gameEval.getId());
				} else {
					data_ids.append(gameEval.getId() + ",");
				}
			}

			final String listid = data_ids.toString();
			if (CheckNetWork.isConnectInternet(getActivity())) {
				
				// Kept for the result, which may come after the screen is left and the fragment detached.
				final Activity activity = getActivity();
				new Thread() {
					public void run() {
						super.run();
						CollectHttpService httpService = new CollectHttpService();
						// A blocking network call on this worker thread. A result of "1" counts as
						// success.
						final String result = httpService.delStore(activity, uid, DATA_TYPE, listid);

						// Sends the result back to the main thread through the activity kept
						// above, because dialogs and lists may only change there.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();
								if ("1".equals(result)) {
									DialogUtils.shortToast(activity, "删除成功");
									// Matches selected rows against the list with equals and
									// removes them from the list.
									for (int i = 0; i < selectedItems.size(); i++) {
										for (int j = 0; j < gameEvalList.size(); j++) {
											if (selectedItems.get(i)
													.equals(gameEvalList.get(j))) {
												gameEvalList.remove(j);
											}
										}
									}
									selectedItems.clear();
									// A new adapter: the ticks are kept by position and belong to the rows before the delete.
									// A screen left meanwhile has no list to show.
									if (getActivity() != null) {
										myAdapter = new MyAdapter();
										listView.setAdapter(myAdapter);
									}
								} else {
									// On failure the list and the selection stay as they were, so
									// the user can press delete again.
									DialogUtils.shortToast(activity, "删除失败，请重试");
								}

							}
						});
					};
				}.start();
				
			} else {
				progressDialog.dismiss();
				DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
			}
			break;
		// Retry: start the spinner again and turn off clicks, so taps don't start a second request
		// while one is running.
		case R.id.loading_img:
			loading_collect_img_reply.startAnimation(animation);
			loading_collect_img_reply.setClickable(false);
			loading_collect_tv_reply.setText("加载中....");
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_collect_img_reply.clearAnimation();
				loading_collect_img_reply.setClickable(true);
				loading_collect_tv_reply.setText("网络异常，请稍后重试");
			}
			break;
			
		}
	}

	/**
	 * Set on every row. It turns on multi-choice mode and shows the delete bar; the adapter built
	 * after isMulChoice is set gives every row a visible, unticked checkbox.
	 */
	class Onlongclick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			isMulChoice = true;
			selectedItems.clear();
			ll_layout_del_show.setVisibility(View.VISIBLE);
			for (int i = 0; i < gameEvalList.size(); i++) {
				myAdapter.visiblecheck.put(i, View.VISIBLE);
			}
			myAdapter = new MyAdapter();
			listView.setAdapter(myAdapter);
			return true;
		}

	}

	/**
	 * Holds a row's child views in the row's tag, so a reused row skips the findViewById lookups.
	 */
	static class ViewHold {
		TextView title;
		TextView time;
		CheckBox choice;

	}

	/**
	 * Keeps each row's tick and checkbox visibility in maps keyed by position, filled for
	 * positions 0 to size-1 when it is built. If gameEvalList changes length, build a new adapter,
	 * because positions outside that range have no entries.
	 */
	private class MyAdapter extends BaseAdapter {
		public HashMap<Integer, Boolean> ischeck;
		public HashMap<Integer, Integer> visiblecheck;
		private HashMap<Integer, View> mView;

		public MyAdapter() {

			// Sets the fragment's shared inflater field, which getView uses to inflate rows.
			inflater = LayoutInflater.from(getActivity());
			mView = new HashMap<Integer, View>();
			visiblecheck = new HashMap<Integer, Integer>();
			ischeck = new HashMap<Integer, Boolean>();

			if (isMulChoice) {
				for (int i = 0; i < gameEvalList.size(); i++) {
					ischeck.put(i, false);
					visiblecheck.put(i, View.VISIBLE);
				}
			} else {
				for (int i = 0; i < gameEvalList.size(); i++) {
					ischeck.put(i, false);
					visiblecheck.put(i, View.INVISIBLE);
				}
			}
		}

		public int getCount() {

			return gameEvalList.size();
		}

		public Object getItem(int position) {

			return gameEvalList.get(position);
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHold hold;
			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.item_collect_mystore,
						null);
				hold.title = (TextView) convertView
						.findViewById(R.id.collect_mystore_title);

				hold.time = (TextView) convertView
						.findViewById(R.id.collect_mystore_time);

				hold.choice = (CheckBox) convertView
						.findViewById(R.id.collect_mystore_choice);

				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			// A reused row may still show another position's state, so both values are set again
			// from the maps.
			hold.choice.setChecked(ischeck.get(position));
			hold.choice.setVisibility(visiblecheck.get(position));
			
			final GameEval gameEval = gameEvalList.get(position);
			hold.time.setText(gameEval.getUpdatetime());
			// Titles longer than 36 characters become their first 33 plus "...": a 40-character
			// title shows as 36 characters.
			if (!StringTools.isEmpty(gameEval.getTitle())) {
				if (gameEval.getTitle().length() > 36) {
					hold.title.setText(FaceConversionUtil.getInstace()
							.getExpressionString(getActivity(),
									gameEval.getTitle().substring(0, 33) + "..."));
				} else {
					hold.title.setText(FaceConversionUtil.getInstace()
							.getExpressionString(getActivity(),
									gameEval.getTitle()));
				}
			}

			// New listeners are set on each call, so they hold this call's position and holder and
			// not those of the row that used the view before.
			convertView.setOnLongClickListener(new Onlongclick());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In multi-choice mode a tap toggles the row's selection. selectedItems holds the
					// GameEval objects themselves and removes them by equals.
					if (isMulChoice) {
						if (hold.choice.isChecked()) {
							hold.choice.setChecked(false);

							selectedItems.remove(gameEvalList.get(position));

						} else {
							hold.choice.setChecked(true);
							selectedItems.add(gameEvalList.get(position));

						}
						ischeck.put(position, hold.choice.isChecked());
					} else {
						GameEval gameEval= gameEvalList.get(position);
						Intent intent=new Intent();
						// Type "1" opens the game evaluation detail screen and type "2" opens the
						// communion detail screen. Either way the row's getMk value goes out as
						// "id".
						if ("1".equals(gameEval.getType())) {
							intent.setClass(getActivity(),NewGameEvalDetailActivity.class);
						}else if ("2".equals(gameEval.getType())) {
							intent.setClass(getActivity(),CommunionDetailActivity.class);
						}
						intent.putExtra("title","游戏");
						intent.putExtra("id",gameEval.getMk());
						startActivity(intent);
					}

				}
			});
			return convertView;
		}

	}
}
