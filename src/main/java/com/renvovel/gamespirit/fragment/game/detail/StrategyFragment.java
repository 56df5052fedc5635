/*
 * Shows a game's strategy entries in a pull-to-refresh list that loads page by page. onResume
 * starts the first load when the list is empty and shows a spinning loading view. Load, refresh
 * and load-more each start a worker thread that calls GameDetailService with a result code. The
 * handler receives that code as msg.what and, on its own thread, fills the shared list, switches
 * the loading views and stops the list indicators. Tapping a row opens the entry's detail screen
 * by its mk.
 */
package com.renvovel.gamespirit.fragment.game.detail;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.NewGameEvalDetailActivity;
import com.renvovel.gamespirit.adapter.StrategyAdapter;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.GameDetailService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.ContantMethod;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.sticky.SimpleSectionedListAdapter;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrategyFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {
	private String gameid;
	private XListView xListView;
	private View rootView;
	private StrategyAdapter strategyAdapter;
	/**
	 * Backing list shared by the adapter, the click listener and the handler. It is created in
	 * onCreateView, so onResume's size check depends on the view existing first.
	 */
	private List list;
	// 加载失败后的相关布局,控件，动画
	private LinearLayout loading_game_relative_strategy;
	private ImageView loading_game_img_strategy;
	private TextView loading_game_tv_strategy;
	private Animation animation;
	private PopupWindow popupWindow;

	// 空表示没登陆，有值表示登陆了的用户
	private String uid = "";
	private UserService userService;
	private int creamNum = 0;
	// 设置xListView刷新加载更多的标志
	public static final int RESULT_ONE = 1;
	public static final int RESULT_REFRESH = 2;
	public static final int RESULT_LOADMORE = 3;
	// 第一次加载的页数
	public static Integer REFRESHPAGE = 1;
	// 点击加载更多的页数
	public static Integer LOADMOREPAGE = 1;
	private Game game;

	public StrategyFragment() {
		super();
	}

	/**
	 * gameid is kept only in a field, not in the fragment arguments, so an instance built through
	 * the no-argument constructor has a null gameid.
	 */
	@SuppressLint("ValidFragment")
	public StrategyFragment(String gameid) {
		super();
		this.gameid = gameid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_game_strategy, container,
				false);
		// A fresh empty list on each view creation makes onResume trigger a new first load.
		list = new ArrayList();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();

	}

	private void initData() {
		LOADMOREPAGE = 1;
		// The request runs off the main thread, and its result comes back as a message to handler.
		new Thread() {
			public void run() {
				super.run();
				GameDetailService detailService = new GameDetailService();
				detailService.getGameDetailStrategy(getActivity(), RESULT_ONE,
						REFRESHPAGE, handler, gameid, uid);
			}

		}.start();
	}

	private ArrayList<SimpleSectionedListAdapter.Section> sections = new ArrayList<>();

	private void init() {
		xListView = (XListView) rootView.findViewById(R.id.stragegy_listview);
		strategyAdapter = new StrategyAdapter(getActivity(), list);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// Stays hidden until the first load returns entries; the loading layout is shown
		// meanwhile.
		xListView.setVisibility(View.GONE);
		xListView.setAdapter(strategyAdapter);
		// Recomputes the list height from its children; this is repeated after every data change
		// in the handler.
		ContantMethod.setListViewHeightBasedOnChildren(xListView);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Positions are offset by one from list indexes, so position 1 maps to list index
				// 0.
				if (position <= list.size()) {
					if(CheckNetWork.isConnectInternet(getActivity())){
						GameEval gameEval = (GameEval) list
								.get(position - 1);
						Intent intent = new Intent(getActivity(),
								NewGameEvalDetailActivity.class);
						intent.putExtra("title", "攻略");
						intent.putExtra("id", gameEval.getMk());
						startActivity(intent);
					}else{
						DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
					}

				}
			}
		});
	}

	// 初始化loading
	private void initLoading() {
		loading_game_relative_strategy = (LinearLayout) rootView
				.findViewById(R.id.loading_llayout);
		loading_game_img_strategy = (ImageView) rootView.findViewById(R.id.loading_img);
		loading_game_tv_strategy = (TextView) rootView.findViewById(R.id.loading_tv);
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator(); // 匀速
		animation.setInterpolator(lin);
		loading_game_relative_strategy.setVisibility(View.VISIBLE);
		loading_game_img_strategy.startAnimation(animation);
		// The image is blocked while loading and made clickable on failure, so a tap retries
		// through onClick.
		loading_game_img_strategy.setClickable(false);
		loading_game_tv_strategy.setText("努力加载中...");
		loading_game_img_strategy.setOnClickListener(this);
	}

	/**
	 * Ends both the pull-refresh and the load-more indicators, whichever is active.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面

		// The user is re-read on every resume so a login is picked up. If no user is found, uid
		// keeps its earlier value.
		User user = new UserService(getActivity()).getUser();
		if (user != null) {
			uid = user.getMk();
		}

		// Loads only when nothing is shown yet, so returning to the screen keeps existing entries.
		if (list.size() <= 0) {
			initLoading();
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_game_img_strategy.clearAnimation();
				loading_game_img_strategy.setClickable(true);
				loading_game_tv_strategy.setText("网络异常，请稍后重试");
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
		// Retry tap from the failed loading view; it repeats the same loading state and request as
		// onResume.
		case R.id.loading_img:
			loading_game_img_strategy.startAnimation(animation);
			loading_game_img_strategy.setClickable(false);
			loading_game_tv_strategy.setText("努力加载中....");
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_game_img_strategy.clearAnimation();
				loading_game_img_strategy.setClickable(true);
				loading_game_tv_strategy.setText("网络异常，请稍后重试");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (CheckNetWork.isConnectInternet(getActivity())) {
			// A refresh restarts paging, so the next load-more asks for page 2 again.
			LOADMOREPAGE = 1;
			new Thread() {
				public void run() {
					super.run();
					GameDetailService detailService = new GameDetailService();
					detailService.getGameDetailStrategy(getActivity(),
							RESULT_REFRESH, REFRESHPAGE, handler, gameid, uid);
				}
			}.start();
		} else {
			DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
			// Without a network no request is made, so the indicator must be stopped here.
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (CheckNetWork.isConnectInternet(getActivity())) {
			// Raised before the request is sent; the handler undoes this if the page is empty or
			// fails.
			LOADMOREPAGE = LOADMOREPAGE + 1;
			new Thread() {
				public void run() {
					super.run();
					GameDetailService detailService = new GameDetailService();
					detailService.getGameDetailStrategy(getActivity(),
							RESULT_LOADMORE, LOADMOREPAGE, handler, gameid, uid);
				}
			}.start();
		} else {
			DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
			onLoad();
		}
	}

	/**
	 * Created with the fragment, this handler runs handleMessage on the looper of the thread that
	 * built the fragment. Each branch ends in a UI update.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_ONE:
				// msg.obj is expected to be a HashMap holding "gameEvalList". A null list is shown
				// as a network failure, and the retry tap is re-enabled.
				HashMap map = (HashMap) msg.obj;
				List<GameEval> strategyList = (List) map.get("gameEvalList");
				if (strategyList == null) {
					loading_game_img_strategy.clearAnimation();
					loading_game_img_strategy.setClickable(true);
					loading_game_tv_strategy.setText("网络异常，请重试");
				} else {
					// Only a non-empty result replaces the list and hides the loading layout. An
					// empty one shows "暂无数据" and allows retry.
					if (strategyList.size() > 0) {
						loading_game_relative_strategy.setVisibility(View.GONE);
						loading_game_img_strategy.clearAnimation();
						list.clear();
						list.addAll(strategyList);
						xListView.setVisibility(View.VISIBLE);
						strategyAdapter.notifyDataSetChanged();
						ContantMethod.setListViewHeightBasedOnChildren(xListView);

					} else {
						loading_game_img_strategy.clearAnimation();
						loading_game_img_strategy.setClickable(true);
						loading_game_tv_strategy.setText("暂无数据");
					}
				}
				break;
			case RESULT_REFRESH:
				HashMap mapRefresh = (HashMap) msg.obj;
				List<GameEval> strategyListRef = (List) mapRefresh.get("gameEvalList");
				// Refresh replaces the entries only when the result is non-empty; otherwise the
				// current list stays.
				if (strategyListRef != null && strategyListRef.size() > 0) {
					list.clear();
					list.addAll(strategyListRef);
					strategyAdapter.notifyDataSetChanged();
					ContantMethod.setListViewHeightBasedOnChildren(xListView);
				}
				onLoad();
				break;
			case RESULT_LOADMORE:
				HashMap mapLoadcm = (HashMap) msg.obj;
				List<GameEval> strategyListLC = (List) mapLoadcm.get("gameEvalList");
				if (strategyListLC != null && strategyListLC.size() > 0) {
					// Load-more appends the new page after the existing entries.
					list.addAll(strategyListLC);
					strategyAdapter.notifyDataSetChanged();
					ContantMethod
							.setListViewHeightBasedOnChildren(xListView);
				} else if (strategyListLC != null && strategyListLC.size() == 0) {
					DialogUtils
							.shortToast(getActivity(), "无更多数据");
					// Undoes the increment from onLoadMore, so the next attempt asks for the same
					// page again.
					LOADMOREPAGE = LOADMOREPAGE - 1;
				} else {
					DialogUtils.shortToast(getActivity(), "网络异常");
					LOADMOREPAGE = StrategyFragment.LOADMOREPAGE - 1;
				}
				// Runs for all three load-more outcomes, so the footer indicator always stops.
				onLoad();
				break;
			default:
				break;
			}
		};
	};
}
