/*
 * Shows the signed-in user's stored collection entries of type "1" in a list, reloads them each
 * time the screen resumes, and lets the user delete several at once. onResume resets the
 * selection, shows a spinning loading view and, if online, calls initData, whose background HTTP
 * call is given the handler; a SUCCESS message carrying a list fills gameEvalList, and init then
 * builds the ListView adapter. A long press switches to multi-select, where row taps fill
 * selectedItems. The delete button sends their Mks to the server and, on result "1", removes them
 * from the local store and the list. The adapter keeps tick and checkbox visibility per row
 * position, so it is rebuilt whenever the mode or the list changes.
 */
package com.renvovel.gamespirit.fragment.mycollect;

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
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.services.CommunionService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also listens for taps on the cancel and delete buttons and on the loading image, and dispatches
 * them by view id in onClick.
 */
public class MyContentFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private static final int SUCCESS = 1;
	private static final int ERROR = 0;
	private ListView listView;
	private LayoutInflater inflater;

	private static final String TYPE = "1";
	private LinearLayout loading_collect_relative_blog;
	private ImageView loading_collect_img_blog;
	private TextView loading_collect_tv_blog;
	private TextView collect_blog_delete;
	private LinearLayout ll_layout_del_show;
	private TextView collect_blog_cancle;

	private ImageView identify_store;
	private List<GameEval> selectedItems = new ArrayList<GameEval>();// 存放选中的条目
	/** 判断是否是多选 处于显示编辑状态 */
	private boolean isMulChoice = false;

	/** 用户的Mk */
	private String uid = "0";
	/** 收藏数据类型 */
	private static final String DATA_TYPE = "1";
	/**
	 * Loaded in initLoading and reused by the retry tap on the loading image.
	 */
	private Animation animation;
	/**
	 * Created in onCreateView and read directly by the adapter, so it must exist before init runs;
	 * its contents are replaced on each successful load.
	 */
	private List<GameEval> gameEvalList;
	private MyAdapter myAdapter;
	private ProgressDialog progressDialog;
	private CommunionService communionService;
	private SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_collect_mycontent, container,
				false);
		// Without an activity the view is returned with no lookups or listeners set.
		if (getActivity() == null)
			return rootView;
		sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(),"gameSpirit");
		communionService = new CommunionService(getActivity());
		// This marker lives in the host activity's layout, not in this fragment's view, so it is
		// looked up through getActivity.
		identify_store = (ImageView) getActivity().findViewById(R.id.identify_store);
		gameEvalList = new ArrayList<GameEval>();
		// Created once and reused for every delete request.
		progressDialog = DialogUtils.getProgressDialog(getActivity(), "删除中...");
		collect_blog_delete = (TextView) rootView
				.findViewById(R.id.collect_blog_delete);
		ll_layout_del_show = (LinearLayout) rootView
				.findViewById(R.id.ll_layout_del_show);
		collect_blog_cancle = (TextView) rootView
				.findViewById(R.id.collect_blog_cancle);

		collect_blog_delete.setOnClickListener(this);
		collect_blog_cancle.setOnClickListener(this);

		return rootView;
	}

	/**
	 * 初始化方法 初始化ListView
	 * 
	 * */
	private void init() {
		// Called after each successful load; a fresh adapter sizes its per-position maps to the
		// current gameEvalList.
		listView = (ListView) rootView.findViewById(R.id.my_blog_listview);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// SUCCESS expects msg.obj to be the GameEval list; an empty list keeps the loading
				// layout shown with a no-data text and makes the image tappable for a retry.
				List<GameEval> tempList = (List<GameEval>) msg.obj;
				if (tempList.size() > 0) {
					loading_collect_relative_blog.setVisibility(View.GONE);
					loading_collect_img_blog.clearAnimation();

					// Copied rather than kept by reference, because the adapter always reads the
					// gameEvalList field.
					gameEvalList.clear();
					gameEvalList.addAll(tempList);

					init();

				} else {
					loading_collect_img_blog.clearAnimation();
					loading_collect_img_blog.setClickable(true);
					loading_collect_tv_blog.setText("暂无数据");

				}

				break;
			case ERROR:
				// Stops the spinner and re-enables the image, whose tap is handled by the
				// loading_img case in onClick.
				loading_collect_img_blog.clearAnimation();
				loading_collect_img_blog.setClickable(true);
				loading_collect_tv_blog.setText("加载失败，请稍后重试");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 请求数据
	 * */
	private void initData() {
		// The request runs off the main thread; uid and the data type are read when the thread
		// runs, so the value set in onResume is used.
		new Thread() {
			@Override
			public void run() {
				super.run();
				CollectHttpService httpService = new CollectHttpService();
				httpService.getStore(getActivity(), handler, uid, DATA_TYPE);

			}
		}.start();

	}

	/**
	 * Looks the loading views up again on each call and puts them in the loading state; the image
	 * stays unclickable until a result or a network failure makes it clickable.
	 */
	private void initLoading() {
		loading_collect_relative_blog = (LinearLayout) rootView
				.findViewById(R.id.loading_llayout);
		loading_collect_img_blog = (ImageView) rootView
				.findViewById(R.id.loading_img);
		loading_collect_tv_blog = (TextView) rootView
				.findViewById(R.id.loading_tv);

		animation = AnimationUtils
				.loadAnimation(getActivity(), R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);

		loading_collect_relative_blog.setVisibility(View.VISIBLE);// 显示加载布局
		loading_collect_img_blog.startAnimation(animation);
		loading_collect_img_blog.setClickable(false);
		loading_collect_tv_blog.setText("努力加载中...");
		loading_collect_img_blog.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面，"MainScreen"为页面名称

		if (getActivity() == null)
			return;
		sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(),"gameSpirit");
		// Only the exact value "1" shows the marker; a missing or other value hides it.
		String hasnews = sharedPreferencesHelper.getValue("hasnews");
		if(!StringTools.isEmpty(hasnews) && "1".equals(hasnews)){
			identify_store.setVisibility(View.VISIBLE);
		}else{
			identify_store.setVisibility(View.GONE);
		}
		
		UserService userService = new UserService(getActivity());
		User user = userService.getUser();
		// Without a user, uid keeps its earlier value, "0" at first.
		if (user != null) {
			uid = user.getMk();
		}
		// Resuming always leaves multi-select and hides the delete bar before the list is loaded
		// again.
		isMulChoice = false;
		selectedItems.clear();
		ll_layout_del_show.setVisibility(View.GONE);
		initLoading();
		boolean isConnection = CheckNetWork.isConnectInternet(getActivity());
		if(isConnection){
			initData();
		}else{
			loading_collect_img_blog.clearAnimation();
			loading_collect_img_blog.setClickable(true);
			loading_collect_tv_blog.setText("网络异常，请稍后重试");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * The constructor reads isMulChoice and the list size once: with 3 items in multi-select,
	 * ischeck becomes {0:false, 1:false, 2:false} and visiblecheck all VISIBLE. getView unboxes
	 * these entries by position, so the adapter must be rebuilt when the list size changes.
	 */
	private class MyAdapter extends BaseAdapter {
		public HashMap<Integer, Boolean> ischeck;
		public HashMap<Integer, Integer> visiblecheck;
		private HashMap<Integer, View> mView;

		public MyAdapter() {
			// Sets the fragment's inflater field, which getView uses.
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

		@Override
		public int getCount() {
			return gameEvalList.size();
		}

		@Override
		public Object getItem(int position) {
			return gameEvalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHold viewHold;
			// Recycled rows reuse the holder stored in their tag, so every row field is set again
			// below.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = inflater.inflate(R.layout.item_collect_mystore,
						null);
				viewHold.title = (TextView) convertView
						.findViewById(R.id.collect_mystore_title);
				viewHold.time = (TextView) convertView
						.findViewById(R.id.collect_mystore_time);
				viewHold.choice = (CheckBox) convertView
						.findViewById(R.id.collect_mystore_choice);

				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// Tick and visibility come from the maps, not the recycled checkbox, which may still
			// show another row's state.
			viewHold.choice.setChecked(ischeck.get(position).booleanValue());
			viewHold.choice.setVisibility(visiblecheck.get(position));

			GameEval item = gameEvalList.get(position);

			viewHold.time.setText(item.getUpdatetime());
			viewHold.title.setText(item.getTitle());

			// Listeners are set on every bind so they carry the row's current position and holder.
			convertView.setOnLongClickListener(new Onlongclick());

			convertView
					.setOnClickListener(new MyItemOnClickListener(position, viewHold));
			return convertView;

		}

		/**
		 * Keeps the position and holder given at bind time, so a tap acts on the row shown then.
		 */
		private class MyItemOnClickListener implements View.OnClickListener {
			int position;
			ViewHold hold;

			public MyItemOnClickListener(int position, ViewHold hold) {
				super();
				this.position = position;
				this.hold = hold;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				// In multi-select, a tap toggles the checkbox and adds the item to or removes it
				// from selectedItems. Otherwise the tap opens the detail screen with the item's Mk as
				// "id".
				if (isMulChoice) {
					if (hold.choice.isChecked()) {
						hold.choice.setChecked(false);
						// Removal goes by GameEval equals, so the equality of that type decides
						// which entry leaves the selection.
						selectedItems.remove(gameEvalList.get(position));
					} else {
						hold.choice.setChecked(true);
						selectedItems.add(gameEvalList.get(position));
					}
					// Stores the new tick by position so the row keeps it when it is redrawn.
					ischeck.put(position, hold.choice.isChecked());
				} else {
					GameEval gameEval = gameEvalList.get(position);
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							CommunionDetailActivity.class);
					intent.putExtra("title", "游戏");
					intent.putExtra("id", gameEval.getMk());
					startActivity(intent);
				}
			}

		}

		/**
		 * Caches a row's views in its tag so they are not looked up again on each bind.
		 */
		class ViewHold {
			TextView title;
			TextView time;
			CheckBox choice;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_blog_cancle:
			// A new adapter reads isMulChoice false, so every checkbox becomes invisible and
			// unticked.
			isMulChoice = false;
			selectedItems.clear();
			myAdapter = new MyAdapter();
			listView.setAdapter(myAdapter);
			ll_layout_del_show.setVisibility(View.GONE);

			break;
		case R.id.collect_blog_delete:
			isMulChoice = true;
			UserService userService1 = new UserService(getActivity());
			User user = userService1.getUser();
			// Shown before the network check; both the result callback and the offline branch
			// dismiss it.
			progressDialog.show();

			if (user != null) {
				uid = user.getMk();
			}
			// The selected Mks are joined by commas with none after the last: "a", "b", "c" give
			// "a,b,c". The same Mks go into list for the local delete. With no selection both are
			// empty and the request is still sent.
			StringBuffer data_ids = new StringBuffer();

			final List<String> list = new ArrayList<String>();
				for (int i = 0; i < selectedItems.size(); i++) {
					GameEval gameEval = selectedItems.get(i);
					list.add(gameEval.getMk());
					
					if (i == selectedItems.size() - 1) {
						data_ids.append(gameEval.getMk());
					}else{
						data_ids.append(gameEval.getMk() + ",");
						
					}
				}
				final  StringBuffer listid = data_ids;
			
			boolean isConnection = CheckNetWork.isConnectInternet(getActivity());
			if(isConnection){
				// Kept for the result, which may come after the screen is left and the fragment detached.
				final Activity activity = getActivity();
				new Thread() {
					public void run() {
						super.run();
						CollectHttpService httpService = new CollectHttpService();
						final String result = httpService.delStore(
								activity, uid, DATA_TYPE, listid.toString());
						// The result is handled on the UI thread, where the dialog, toasts and
						// list may be touched.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.dismiss();
								// Only the exact result "1" counts as success; any other value,
								// null included, shows the failure toast and leaves the list
								// unchanged.
								if ("1".equals(result)) {
									
									DialogUtils.shortToast(activity, "删除成功");
									// Removes the same entries from the local store by their Mks.
									communionService.delCommunionByListid(list);
									
									// Each selected item is compared by equals against the list,
									// and the matching entries are removed.
									for (int i = 0; i < selectedItems.size(); i++) {
										for (int j = 0; j < gameEvalList.size(); j++) {
											if (selectedItems.get(i).equals(gameEvalList.get(j))) {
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
									DialogUtils.shortToast(activity, "删除失败，请重试");
									
								}
								
							}
						});
						
					};
				}.start();
			}else{
				progressDialog.dismiss();
				DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
			}
			break;
		// Retry tap on the loading image: spinner restarts and further taps are blocked until a
		// result or a network failure.
		case R.id.loading_img:
			loading_collect_img_blog.startAnimation(animation);
			loading_collect_img_blog.setClickable(false);
			loading_collect_tv_blog.setText("加载中....");
			boolean isConnected = CheckNetWork.isConnectInternet(getActivity());
			if(isConnected){
				initData();
			}else{
				loading_collect_img_blog.clearAnimation();
				loading_collect_img_blog.setClickable(true);
				loading_collect_tv_blog.setText("网络异常，请稍后重试");
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * 长按进入多选删除状态
	 * */
	class Onlongclick implements View.OnLongClickListener {

		/**
		 * Enters multi-select with an empty selection and shows the delete bar. Returning true
		 * consumes the press, so the row's click listener does not fire too.
		 */
		@Override
		public boolean onLongClick(View view) {

			isMulChoice = true;
			selectedItems.clear();
			ll_layout_del_show.setVisibility(View.VISIBLE);
			for (int i = 0; i < gameEvalList.size(); i++) {
				myAdapter.visiblecheck.put(i, View.VISIBLE);
			}
			// The new adapter reads isMulChoice true, so every row gets a visible, unticked
			// checkbox.
			myAdapter = new MyAdapter();
			listView.setAdapter(myAdapter);
			return true;
		}

	}
}
