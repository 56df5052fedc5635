/*
 * Shows the signed-in user's subscribed games in a pull-to-refresh XListView, backed by the local
 * GameService store and refreshed over the network. onResume first reads the stored attention list
 * and only starts a request through initData when that list is empty and the device is online.
 * Background threads pass the handler and a result code (RESULT_ONE, RESULT_REFRESH or
 * RESULT_LOADMORE) to the request. The handler reads msg.obj only as a status string and always
 * takes the rows from GameService. Subscribe buttons in each row run their request on a thread,
 * then update the stored game and the button on the UI thread. onActivityCreated must build list
 * and myAdapter before onResume uses them.
 */
package com.renvovel.gamespirit.fragment.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.GameActivity;
import com.renvovel.gamespirit.activity.LoginActivity;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.httpservice.GameHttpService;
import com.renvovel.gamespirit.services.GameService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the XListView's refresh and load-more listener, and as the click listener for the
 * loading spinner and its text.
 */
public class FragmentAttention extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {
	/**
	 * Passed as the last argument of every getRecommand call, so the first load, refresh and
	 * load-more all ask for the same kind of list.
	 */
	public static final String TYPE = "3";// 订阅
	/**
	 * The three result codes are the message "what" values the handler switches on; each request
	 * thread passes exactly one of them.
	 */
	public static final int RESULT_ONE = 1;// 加载成功
	public static final int RESULT_REFRESH = 2;// 重新刷新
	public static final int RESULT_LOADMORE = 3;// 更多数据

	/**
	 * These are static, so they are shared by every instance of this fragment. REFRESHPAGE is
	 * never changed here, so the first load and each refresh ask for page 1. LOADMOREPAGE is reset
	 * to 1 on refresh, raised before a load-more request, and lowered again when no request is
	 * sent or the reply is not "1". For example, after a refresh, load-more asks for page 2; a "0"
	 * reply sets the page back to 1, so the next pull asks for 2 again.
	 */
	public static Integer REFRESHPAGE = 1;
	public static Integer LOADMOREPAGE = 1;

	// The host, kept for subscribe replies that may come after the fragment is detached.
	private FragmentActivity activity;
	/**
	 * Inflated in onCreateView; initLoading and initXlistView find their views inside it.
	 */
	private View rootView;

	private GameService gameService;
	private UserService userService;
	private User user;
	/**
	 * Holds the rows the adapter draws. It is always replaced wholesale with clear() plus addAll()
	 * from the store, never appended to.
	 */
	private List<Game> list;
	private MyAdapter myAdapter;
	private Animation animation;
	private TextView loading_game_tv_attention;
	private ImageView loading_game_img_attention;
	private RelativeLayout loading_game_relative_attention;
	private XListView xListView;
	/**
	 * Stays empty when no user is stored, and is sent that way in the request.
	 */
	private String uid = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();

		rootView = inflater.inflate(R.layout.frg_attention, container, false);
		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup is skipped when the fragment has no host activity.
		if (getActivity()!= null) {

			initService();
			initXlistView();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		if (getActivity()!= null) {
			// The stored list is read before the spinner starts, so cached rows can be shown
			// without a network call.
			List<Game> tempList = new GameService(getActivity())
					.getAttentionList();
			// initLoading runs on every resume: it finds the loading views again and restarts the
			// spinner, and each branch below then stops or keeps it.
			initLoading();
			user = new UserService(getActivity()).getUser();
			if (user != null) {
				uid = user.getMk();
				// With stored rows the loading panel is hidden at once. With none, a request is
				// made if online; otherwise the spinner stops and becomes clickable, so a tap
				// retries through onClick.
				if (tempList.size() > 0) {
					loading_game_relative_attention.setVisibility(View.GONE);
					loading_game_img_attention.clearAnimation();
					list.clear();
					list.addAll(tempList);
					myAdapter.notifyDataSetChanged();
				} else if (CheckNetWork.isConnectInternet(getActivity())) {
					initData();
				} else{
					loading_game_img_attention.setVisibility(View.VISIBLE);
					loading_game_img_attention.clearAnimation();
					loading_game_img_attention.setClickable(true);
					loading_game_tv_attention.setText("加载失败");
				}
			} else{
				// With no user, the spinner is hidden and the text turns blue and clickable.
				// onClick matches this exact text to send the user to log in.
				loading_game_img_attention.clearAnimation();
				loading_game_img_attention.setVisibility(View.GONE);
				loading_game_tv_attention.setText("请先登录");
				loading_game_tv_attention.setClickable(true);
				loading_game_tv_attention.setTextColor(Color.parseColor("#2b9af3"));
			}
		}
	}

	/**
	 * 初始化loading
	 */
	private void initLoading(){
		// Also attaches this fragment as the click listener for both views. Both start out not
		// clickable, so a tap during loading does nothing until a failure branch enables the view
		// again.
		loading_game_relative_attention = (RelativeLayout) rootView
				.findViewById(R.id.loading_game_relative_attention);
		loading_game_img_attention = (ImageView) rootView
				.findViewById(R.id.loading_game_img_attention);
		loading_game_tv_attention = (TextView) rootView
				.findViewById(R.id.loading_game_tv_attention);
		loading_game_img_attention.setVisibility(View.VISIBLE);

		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);

		loading_game_relative_attention.setVisibility(View.VISIBLE);
		loading_game_img_attention.startAnimation(animation);
		// 动画开始，不允许再次点击
		loading_game_img_attention.setClickable(false);
		loading_game_tv_attention.setClickable(false);
		loading_game_tv_attention.setText("努力加载中...");
		loading_game_tv_attention.setTextColor(Color.parseColor("#adadad"));

		loading_game_tv_attention.setOnClickListener(this);
		loading_game_img_attention.setOnClickListener(this);
	}
	/**
	 * The thread reads REFRESHPAGE and uid when it runs, and its reply arrives in the handler as
	 * RESULT_ONE.
	 */
	private void initData() {
		// 开启线程连接网络，获取数据
		new Thread() {
			public void run() {
				super.run();
				GameHttpService gameHttpService = new GameHttpService();
				gameHttpService.getRecommand(getActivity(), handler, RESULT_ONE,
						REFRESHPAGE + "", uid, TYPE);
			}
		}.start();
	}
	/**
	 * The footer stays hidden and load-more stays off until the handler sees more than three
	 * stored rows.
	 */
	private void initXlistView() {
		myAdapter = new MyAdapter();

		xListView = (XListView) rootView.findViewById(R.id.xlist_game_attention);
		xListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		xListView.setAdapter(myAdapter);
		xListView.setDividerHeight(0);
		xListView.setXListViewListener(this);
		xListView.hiddenmFooterView();
		xListView.setPullLoadEnable(false);

		xListView.setOnItemClickListener(new XListViewOnItemListener());
	}
	
	/**
	 * 初始化服务与列表数据
	 */
	private void initService() {		
		// Also sets uid from the stored user; onResume reads the user again, so a login made later
		// is picked up.
		userService = new UserService(getActivity());
		gameService = new GameService(getActivity());
		user = userService.getUser();
		if(user!=null){
			uid = user.getMk();
		}

		// Created here so that MyAdapter, built next in initXlistView, has a list to count.
		list = new ArrayList<Game>();
	}

	/**
	 * Ends both the pull-down and pull-up states. Every path through onRefresh and onLoadMore
	 * reaches it, directly or through the handler, so the list's indicators never stay spinning.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onRefresh() {
		// Without a host or a network, no request is sent, but the list is redrawn and the pull
		// state is ended.
		if (getActivity()!=null) {
			if (CheckNetWork.isConnectInternet(getActivity())) {
				// Refreshing starts paging again, so the next load-more asks for page 2.
				LOADMOREPAGE = 1;
				new Thread() {
					public void run() {
						super.run();
						GameHttpService gameHttpService = new GameHttpService();
						gameHttpService.getRecommand(getActivity(), handler,
								RESULT_REFRESH, REFRESHPAGE + "", uid, TYPE);
					}
				}.start();
			} else {
				DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
				myAdapter.notifyDataSetChanged();
				onLoad();
			}
		}else{
			myAdapter.notifyDataSetChanged();
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (getActivity() != null) {
			// The page is raised before the thread starts, so the thread sends the new value.
			LOADMOREPAGE += 1;
			if (CheckNetWork.isConnectInternet(getActivity())) {
				new Thread() {
					public void run() {
						super.run();
						GameHttpService gameHttpService = new GameHttpService();
						gameHttpService.getRecommand(getActivity(), handler,
								RESULT_LOADMORE, LOADMOREPAGE + "", uid, TYPE);
					}
				}.start();
			} else {
				// No request is sent, so the page goes back.
				LOADMOREPAGE -= 1;
				DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
				myAdapter.notifyDataSetChanged();
				onLoad();
			}			
		}else{
			myAdapter.notifyDataSetChanged();
			onLoad();
		}
	}

	/**
	 * Built with no explicit looper, so it uses the looper of the thread that constructs the
	 * fragment. Worker threads reply through it, and its cases can then touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_ONE:
				// Each case calls delRepeat on the store before reading it.
				gameService.delRepeat();
				String result = (String) msg.obj;
				// "0" means the server has no subscriptions, "1" means the store has new rows, and
				// anything else is a failure that leaves the spinner clickable for a retry.
				if (result.equals("0")) {
					loading_game_img_attention.clearAnimation();
					loading_game_img_attention.setVisibility(View.VISIBLE);
					loading_game_img_attention.setClickable(true);
					loading_game_tv_attention.setText("暂无订阅");
				} else if ("1".equals(result)) {
					loading_game_relative_attention.setVisibility(View.GONE);
					loading_game_img_attention.clearAnimation();
					list.clear();
					list.addAll(gameService.getAttentionList());
					myAdapter.notifyDataSetChanged();
				} else {
					loading_game_img_attention.setVisibility(View.VISIBLE);
					loading_game_img_attention.setClickable(true);
					loading_game_img_attention.clearAnimation();
					loading_game_tv_attention.setText("加载失败");
				}
				// Load-more turns on once the store holds more than three games. For example, four
				// stored games show the footer. Nothing here turns it off again.
				if (gameService.getAttentionList().size() > 3) {
					xListView.showmFooterView();
					xListView.setPullLoadEnable(true);
				}
				break;
			case RESULT_REFRESH:
				gameService.delRepeat();
				String refreshResult = (String) msg.obj;
				if (refreshResult.equals("0")) {
					loading_game_img_attention.clearAnimation();
					loading_game_img_attention.setVisibility(View.VISIBLE);
					loading_game_img_attention.setClickable(true);
					loading_game_tv_attention.setText("暂无订阅");
					// An empty reply on refresh also empties the visible list, unlike the first
					// load.
					list.clear();
					myAdapter.notifyDataSetChanged();
				} else if ("1".equals(refreshResult)) {
					list.clear();
					// Refresh fills from getAttentionListFirst, while the first load and load-more
					// use getAttentionList.
					list.addAll(gameService.getAttentionListFirst());
					myAdapter.notifyDataSetChanged();
				}
				if (gameService.getAttentionList().size() > 3) {
					xListView.showmFooterView();
					xListView.setPullLoadEnable(true);
				}
				onLoad();
				break;
			case RESULT_LOADMORE:
				gameService.delRepeat();
				String loadMoreResult = (String) msg.obj;
				if (loadMoreResult.equals("0")) {
					// Undoes the increment made in onLoadMore, so the same page is asked for again
					// next time.
					LOADMOREPAGE -= 1;
					DialogUtils.shortToast(getActivity(), "无更多数据");
				} else if ("1".equals(loadMoreResult)) {
					// The whole stored list replaces the rows, so the newly fetched page shows up
					// through the store, not through the message.
					list.clear();
					list.addAll(gameService.getAttentionList());
					myAdapter.notifyDataSetChanged();
				} else {
					LOADMOREPAGE -= 1;
				}
				if (gameService.getAttentionList().size() > 3) {
					xListView.showmFooterView();
					xListView.setPullLoadEnable(true);
				}
				onLoad();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * A view holder kept in each row's tag, so recycled rows skip findViewById.
	 */
	public static class HoldView {
		ImageView background_pic;
		ImageView icon_url;
		TextView title;
		TextView category_one;
		TextView category_two;
		TextView category_three;
		TextView category_four;
		TextView intro;
		ImageView subscribe;
	}

	/**
	 * getItem and getItemId return placeholders. Rows are drawn straight from list by position,
	 * and clicks read list directly as well.
	 */
	private class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			// A new row is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_game_recommand,
						null);
				holdView = new HoldView();
				holdView.background_pic = (ImageView) convertView
						.findViewById(R.id.bg_url);
				holdView.icon_url = (ImageView) convertView
						.findViewById(R.id.icon_url);
				holdView.title = (TextView) convertView
						.findViewById(R.id.game_title);

				holdView.intro = (TextView) convertView
						.findViewById(R.id.intro);
				// 订阅按钮
				holdView.subscribe = (ImageView) convertView
						.findViewById(R.id.subscribe);
				// 标签
				holdView.category_one = (TextView) convertView
						.findViewById(R.id.category_one);
				holdView.category_two = (TextView) convertView
						.findViewById(R.id.category_two);
				holdView.category_three = (TextView) convertView
						.findViewById(R.id.category_three);
				holdView.category_four = (TextView) convertView
						.findViewById(R.id.category_four);

				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			Game game = list.get(position);
			// An image is loaded only when its address string is not empty.
			if (!StringTools.isEmpty(game.getBackgroundpic())) {
				LoadImage.getImage(getActivity(), game.getBackgroundpic(),
						holdView.background_pic);
			}
			if (!StringTools.isEmpty(game.getMarkpic())) {
				LoadImage.getSmailImage(getActivity(), game.getMarkpic(),
						holdView.icon_url, 0);
			}
			holdView.title.setText(game.getTitle());

			if (!StringTools.isEmpty(game.getIntro())) {
				// An intro longer than 23 characters is cut to its first 23 characters plus "...".
				// For example, a 30-character intro shows as 26 characters.
				if (game.getIntro().length() > 23) {
					holdView.intro.setText(game.getIntro().substring(0, 23)
							+ "...");
				} else {
					holdView.intro.setText(game.getIntro());
				}
			} else {
				// An empty intro clears what a recycled row showed.
				holdView.intro.setText(game.getIntro());
			}

			// The last character of the category string is dropped before splitting, e.g.
			// "RPG,Action," gives two tags, "RPG" and "Action". An empty category gives none, as on
			// the other tabs.
			String categaryArr[] = StringTools.isEmpty(game.getCategory()) ? new String[0] : game
					.getCategory()
					.substring(0, game.getCategory().length() - 1)
					.split(",");

			// One to three tags show that many views and hide the rest. Four or more show only the
			// first four.
			if (categaryArr.length == 1) {
				holdView.category_one.setVisibility(View.VISIBLE);
				holdView.category_one.setText(categaryArr[0]);
				holdView.category_two.setVisibility(View.GONE);
				holdView.category_three.setVisibility(View.GONE);
				holdView.category_four.setVisibility(View.GONE);
			} else if (categaryArr.length == 2) {
				holdView.category_one.setVisibility(View.VISIBLE);
				holdView.category_two.setVisibility(View.VISIBLE);
				holdView.category_one.setText(categaryArr[0]);
				holdView.category_two.setText(categaryArr[1]);
				holdView.category_three.setVisibility(View.GONE);
				holdView.category_four.setVisibility(View.GONE);
			} else if (categaryArr.length == 3) {
				holdView.category_one.setVisibility(View.VISIBLE);
				holdView.category_two.setVisibility(View.VISIBLE);
				holdView.category_three.setVisibility(View.VISIBLE);
				holdView.category_one.setText(categaryArr[0]);
				holdView.category_two.setText(categaryArr[1]);
				holdView.category_three.setText(categaryArr[2]);
				holdView.category_four.setVisibility(View.GONE);
			} else if (categaryArr.length >= 4) {
				holdView.category_one.setVisibility(View.VISIBLE);
				holdView.category_two.setVisibility(View.VISIBLE);
				holdView.category_three.setVisibility(View.VISIBLE);
				holdView.category_four.setVisibility(View.VISIBLE);
				holdView.category_one.setText(categaryArr[0]);
				holdView.category_two.setText(categaryArr[1]);
				holdView.category_three.setText(categaryArr[2]);
				holdView.category_four.setText(categaryArr[3]);
			}
			// The listener is rebuilt on every bind, so it always holds this row's game and the
			// action that matches its current state.
			if ("1".equals(game.getIfsubscribe())) {
				holdView.subscribe.setImageResource(R.drawable.dingyue_cancle);
				holdView.subscribe
						.setOnClickListener(new AttentionOnClickListener(game,
								holdView.subscribe, "cancle"));
			} else {
				holdView.subscribe
						.setImageResource(R.drawable.dingyue_click_ago);
				holdView.subscribe
						.setOnClickListener(new AttentionOnClickListener(game,
								holdView.subscribe, "attention"));
			}
			return convertView;
		}
	}

	/**
	 * 点击list某一项，事件监听
	 */
	private class XListViewOnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The game at list index position - 1 is opened, so position 1 opens the first game.
			if (position <= list.size()) {
				Game game = list.get(position - 1);
				Intent intent = new Intent(getActivity(), GameActivity.class);
				intent.putExtra("game", game);
				startActivity(intent);
			}
		}

	}

	/**
	 * 判断用户是否登录，并订阅或取消订阅游戏
	 */
	private class AttentionOnClickListener implements View.OnClickListener {
		/**
		 * "cancle" unsubscribes; anything else subscribes.
		 */
		String action;
		private ImageView imageView;
		private Game game;

		public AttentionOnClickListener(Game game, ImageView imageView,
				String action) {
			this.game = game;
			this.imageView = imageView;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// Login is checked at tap time, not when the row is bound.
			User tempUser = new UserService(getActivity()).getUser();
			if (tempUser != null) {
				if (action.equals("cancle")) {
					new Thread() {
						public void run() {
							super.run();
							CollectHttpService httpService = new CollectHttpService();
							// The request runs off the UI thread and passes the fixed argument
							// "4".
							String result = httpService.cancleAttention(
									activity, tempUser.getMk(),
									AttentionOnClickListener.this.game.getMk(),
									"4");
							// Only a "1" reply changes anything. Any other reply leaves the button
							// and the store as they were.
							if ("1".equals(result)) {
								// Views and the store are updated on the UI thread, because this
								// code runs on the worker thread.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The game is reloaded from the store by its mk, so the
										// count is taken from the stored value. For example, "12"
										// subscribers becomes "11".
										Game game = new GameService(
												activity)
												.getGameByMk(AttentionOnClickListener.this.game
														.getMk());
										game.setIfsubscribe("0");
										game.setSubscribenum("" + (Integer.parseInt(game.getSubscribenum()) - 1));
										new GameService(activity)
												.updateGame(game);
										AttentionOnClickListener.this.imageView
												.setImageResource(R.drawable.dingyue_click_ago);
										// The button now gets a listener with the opposite action,
										// so the next tap subscribes again.
										AttentionOnClickListener.this.imageView
												.setOnClickListener(new AttentionOnClickListener(
														AttentionOnClickListener.this.game,
														AttentionOnClickListener.this.imageView,
														"attention"));
										// After an unsubscribe the rows are reloaded from the
										// store. The subscribe path below does not reload them.
										list.clear();
										list.addAll(new GameService(
												activity).getAttentionList());
										myAdapter.notifyDataSetChanged();
									}
								});
							}
						}
					}.start();
				} else {
					new Thread() {
						public void run() {
							super.run();
							CollectHttpService httpService = new CollectHttpService();
							String result = httpService.attention(activity,
									tempUser.getMk(),
									AttentionOnClickListener.this.game.getMk(),
									"4");
							if ("1".equals(result)) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Game game = new GameService(
												activity)
												.getGameByMk(AttentionOnClickListener.this.game
														.getMk());
										// The stored count goes up by one, for example from "11"
										// to "12".
										game.setIfsubscribe("1");
										int temp = Integer.parseInt(game
												.getSubscribenum()) + 1;
										game.setSubscribenum(temp + "");
										new GameService(activity)
												.updateGame(game);

										AttentionOnClickListener.this.imageView
												.setImageResource(R.drawable.dingyue_cancle);
										// The button switches to the cancel action, so the next
										// tap unsubscribes.
										AttentionOnClickListener.this.imageView
												.setOnClickListener(new AttentionOnClickListener(
														AttentionOnClickListener.this.game,
														AttentionOnClickListener.this.imageView,
														"cancle"));
									}
								});
							}
						}
					}.start();
				}
			} else {
				initDialogIfLogin();
			}
		}
	}

	/**
	 * 未登录提示登录对话框
	 */
	private void initDialogIfLogin() {
		// "取消" only closes the dialog, and "确认" opens LoginActivity with the extra "regist" set to
		// "login".
		android.app.AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity())
				.setMessage("请先登录");

		buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("regist", "login");
				startActivity(intent);
			}
		}).create().show();
	}
	/**
	 * A spinner tap retries the first load. A text tap acts only when the text asks the user to
	 * log in.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_game_img_attention:
			loading_game_img_attention.startAnimation(animation);
			// 动画开始，不允许再次点击
			loading_game_img_attention.setClickable(false);
			// If there is no network, the spinner stops at once and stays clickable for another
			// try.
			loading_game_tv_attention.setText("加载中....");

			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_game_img_attention.clearAnimation();
				loading_game_img_attention.setClickable(true);
				loading_game_tv_attention.setText("网络异常，请稍后重试");
			}
			break;
		case R.id.loading_game_tv_attention:
			if ("请先登录".equals(loading_game_tv_attention.getText())) {
				User user = new UserService(getActivity()).getUser();
				if(user!=null){
					// If the user has logged in since then, onResume is called directly so the
					// whole load path runs again.
					onResume();
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					intent.putExtra("regist", "login");
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}
}
