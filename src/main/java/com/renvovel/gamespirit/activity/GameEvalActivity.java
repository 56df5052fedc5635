/*
 * Shows a pull-to-refresh list of game evaluations under a header gallery of banners, with a
 * spinning loading panel until data arrives. onCreate fills the list and gallery from the local
 * GameEvalService and BannerService, and starts a network fetch only when no evaluation is stored.
 * Each fetch runs GameHttpService.getBannerGameList on a new thread and passes handler, which runs
 * on the main thread and branches on msg.what: FIRST_LOAD, REFRESH, LOADMORE or 4. The reply's
 * lists decide which branch runs, but the evaluations shown are always reread from
 * gameEvalService. Paging rests on the static LOADMOARE_PAGE counter, which every instance shares.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.adapter.GameEvalAdapter;
import com.renvovel.gamespirit.adapter.RollAdapter;
import com.renvovel.gamespirit.entity.Banner;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.httpservice.GameHttpService;
import com.renvovel.gamespirit.services.BannerService;
import com.renvovel.gamespirit.services.GameEvalService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.image.MyGallery;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 游戏评测
 */
public class GameEvalActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	//xlist加载更多开始数值
	private static int LOADMOARE_PAGE=1;
	
	/**
	 * Page sent for the first load and for every refresh; onRefresh also resets LOADMOARE_PAGE to
	 * it.
	 */
	private static  final int FRIST_PAGE   = 1; 
	/**首次加载*/
	private static  final int FIRST_LOAD   = 1;
	/**下拉刷新*/
	private static  final int REFRESH      = 2;
	
	/**上拉加载更多*/
	private static  final int LOADMORE     = 3;
	/**动画*/
	private Animation animation;
	/**Loading加载*/
	private RelativeLayout loading_relative_gameeval;
	/**
	 * The spinner image doubles as the retry button: it is clickable only after a failed load, and
	 * onClick restarts the fetch.
	 */
	private ImageView loading_img_gameeval;
	/**
	 * Shows either the loading text or a failure message telling the user to retry.
	 */
	private TextView loading_tv_gameeval;
	
	/** 数据的Xlistview 对象. */
	private XListView xListView;
	/**
	 * Given to gameEvalAdapter at creation; the code only clears and refills it in place, then
	 * calls notifyDataSetChanged.
	 */
	private List<GameEval> list;
	/** 游戏评测. */
	private GameEvalService gameEvalService;
	/**适配器对象*/
	private GameEvalAdapter gameEvalAdapter;
	/** SharedPreferencesHelper */
	private SharedPreferencesHelper sharedPreferencesHelper;
	
	
	/** 上一次所选的图片位置 */
	private int preSelImgIndex = 0;
	
	/** 存放动态小圆点的LinearLayout */
	private LinearLayout indicator_container_xycp = null;
	/**gallery容器*/
	private MyGallery gallery_xycp = null;
	/**imglist*/
	private ArrayList<String> imgList;
	/**小圆点图片列表*/
	private ArrayList<ImageView> portImg;
	/** 广告 */
	private BannerService bannerService;
	/**
	 * Kept parallel to imgList, so index i of both refers to the same banner; the gallery click
	 * handler depends on this.
	 */
	private List<Banner> bannerList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_home);
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "gameSpirit");
		bannerList = new ArrayList<Banner>();
		bannerService = new BannerService(this);
		gameEvalService = new GameEvalService(this);
		// Must run before the cache check below, because it creates list, imgList and
		// gameEvalAdapter, which that code fills.
		initXlistView();
		initLoading();
		findViewById(R.id.gameeval_back).setOnClickListener(this);
		List<GameEval> tempGeList = gameEvalService.getGameEvalList();
		// Cached evaluations skip the network entirely; cached banners are read only on this path,
		// so banners alone never suppress the fetch.
		if (tempGeList.size() >0){
			loading_relative_gameeval.setVisibility(View.GONE);
			loading_img_gameeval.clearAnimation();
			list.clear();
			list.addAll(tempGeList);
			gameEvalAdapter.notifyDataSetChanged();
			
			List<Banner> tempBanList = bannerService.getBannerList();
			if (tempBanList.size()>0){
				bannerList.clear();
				bannerList.addAll(tempBanList);
				imgList.clear();
				for (int i = 0; i < tempBanList.size(); i++) {
					Banner banner = tempBanList.get(i);
					imgList.add(banner.getThumb());
				}
				initGoGoPic();
			}
		}else {
			// With no cache and no connection, the panel stays up in its retry state, and a tap on
			// the image goes through onClick.
			if (CheckNetWork.isConnectInternet(GameEvalActivity.this)) {
				initData();
			} else {
				loading_img_gameeval.clearAnimation();
				loading_img_gameeval.setClickable(true);
				loading_tv_gameeval.setText("网络异常，请稍后重试");
			}
		}
	}
	private void initData() {

		// Page one is requested, so the stored page preference is reset to "1".
		sharedPreferencesHelper.putValue("gameevalpage", "1");
		// The request runs off the main thread; its result comes back through handler under
		// FIRST_LOAD.
		new Thread() {
			@Override
			public void run() {
				super.run();
				GameHttpService gameHttpService = new GameHttpService();
				gameHttpService.getBannerGameList(GameEvalActivity.this,
						FIRST_LOAD, handler, "" + FRIST_PAGE);
			}
		}.start();
	}
	private void initXlistView() {
		imgList = new ArrayList<String>();
		list = new ArrayList<GameEval>();
		xListView = (XListView) findViewById(R.id.xlist_xyeval);
		gameEvalAdapter = new GameEvalAdapter(this,list);
		xListView.setAdapter(gameEvalAdapter);
		xListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		xListView.setCacheColorHint(Color.TRANSPARENT);
		xListView.setPullLoadEnable(true);

		View view = LayoutInflater.from(this).inflate(R.layout.item_eval_banner_head, null);
		// Not selectable, so a tap on the banner row outside the gallery opens nothing.
		xListView.addHeaderView(view, null, false);
		// These views are looked up inside the inflated header, not the activity layout, since the
		// gallery and dots live in the header row.
		indicator_container_xycp = (LinearLayout)view. findViewById(R.id.indicator_container_xycp);
		gallery_xycp = (MyGallery)view. findViewById(R.id.gallery_xycp);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断网络
				if (CheckNetWork.isConnectInternet(GameEvalActivity.this)) {
					// The list's positions count two rows ahead of the first evaluation, one of
					// them the banner header added above, so position 2 maps to list index 0.
					GameEval gameEval = list.get(position - 2);
					Intent intent = new Intent(GameEvalActivity.this, NewGameEvalDetailActivity.class);
					intent.putExtra("title", "测评");
					intent.putExtra("id", gameEval.getMk());
					startActivity(intent);
				} else {
					DialogUtils.shortToast(GameEvalActivity.this, "网络异常，请稍后重试");
				}


			}
		});
	}
	private void initLoading() {
		loading_relative_gameeval = (RelativeLayout)findViewById(R.id.loading_relative_gameeval);
		loading_img_gameeval = (ImageView)findViewById(R.id.loading_img_gameeval);
		loading_tv_gameeval = (TextView)findViewById(R.id.loading_tv_gameeval);
		loading_relative_gameeval.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();  
		animation.setInterpolator(lin);
		loading_img_gameeval.startAnimation(animation);
		loading_img_gameeval.setClickable(false);
		loading_tv_gameeval.setText("努力加载中...");
		loading_img_gameeval.setOnClickListener(this);
	}
	private void initGoGoPic() {
		gallery_xycp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The modulo folds any position the gallery reports onto a banner index; with 3
				// banners, position 7 gives 7 % 3 = 1, the second banner.
				int j = position % imgList.size();

				Banner banner = bannerList.get(j);

				// Banners of any type other than "1", "2" or "3" do nothing on click.
				if ("3".equals(banner.getType())){
					//3外部链接
					String url = banner.getUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}else if ("1".equals(banner.getType())){
					Intent intent = new Intent(GameEvalActivity.this, NewGameEvalDetailActivity.class);
					intent.putExtra("title",banner.getTypetitle());
					intent.putExtra("id",banner.getMk());
					startActivity(intent);
				}else if ("2".equals(banner.getType())){
					Intent intent = new Intent(GameEvalActivity.this, CommunionDetailActivity.class);
					intent.putExtra("title",banner.getTypetitle());
					intent.putExtra("id",banner.getMk());
					startActivity(intent);
				}
			}
		});

		// Dots are rebuilt from scratch on every call; removeAllViews keeps a refresh from
		// stacking new dots after the old ones, and resetting preSelImgIndex keeps it inside the
		// new portImg.
		portImg = new ArrayList<ImageView>();
		preSelImgIndex = 0;
		indicator_container_xycp.removeAllViews();
		for (int i = 0; i < imgList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each dot is 24 by 24 pixels with 5-pixel padding, and its id is its banner index.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(R.drawable.page_indicator);
			portImg.add(imageView);
			indicator_container_xycp.addView(imageView);
		}
		gallery_xycp.setAdapter(new RollAdapter(this,imgList));
		gallery_xycp.setFocusable(true);
		gallery_xycp.setAnimationDuration(200);
		gallery_xycp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Clears the old dot and highlights the new one; with 4 banners, a move to
				// position 9 lights dot 1 and records 1 for the next change.
				int selIndex = position % imgList.size();
				portImg.get(preSelImgIndex).setImageResource(R.drawable.page_indicator);
				portImg.get(selIndex).setImageResource(R.drawable.ic_focus_select);
				preSelImgIndex = selIndex;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The "MainScreen" page start here is paired with the page end in onPause.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry: the spinner restarts and the image stops taking clicks, so repeated taps cannot
		// start more fetches before a reply.
		case R.id.loading_img_gameeval:
			loading_img_gameeval.startAnimation(animation);
			loading_img_gameeval.setClickable(false);
			loading_tv_gameeval.setText("努力加载中....");
			if (CheckNetWork.isConnectInternet(GameEvalActivity.this)) {
				initData();
			} else {
				loading_img_gameeval.clearAnimation();
				loading_img_gameeval.setClickable(true);
				loading_tv_gameeval.setText("网络异常，请稍后重试");
			}
			break;
		case R.id.gameeval_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Ends both the pull-down and pull-up indicators; it is called after every REFRESH, LOADMORE
	 * and 4 reply and on each offline attempt.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvovel.gamespirit.util.xlistview.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		if (CheckNetWork.isConnectInternet(GameEvalActivity.this)) {
			sharedPreferencesHelper.putValue("gameevalpage", "1");
			// A refresh restarts paging, so the next load-more starts counting from page one
			// again.
			LOADMOARE_PAGE=FRIST_PAGE;
			new Thread() {
				@Override
				public void run() {
					super.run();
					GameHttpService gameHttpService = new GameHttpService();
					gameHttpService.getBannerGameList(GameEvalActivity.this,
							REFRESH, handler, "" + FRIST_PAGE);
				}
			}.start();
		} else {
			DialogUtils.shortToast(this, "网络异常，请稍后重试");
			// Offline, the pull header would keep spinning, so onLoad closes it after the toast.
			gameEvalAdapter.notifyDataSetChanged();
			onLoad();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.renvovel.gamespirit.util.xlistview.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		if (CheckNetWork.isConnectInternet(GameEvalActivity.this)) {
			//list当前总条数
			int zongtiaoshu = list.size();
			//判断是否加载满一页面
			if (zongtiaoshu >= 10){
				LOADMOARE_PAGE++;
			}
			new Thread() {
				@Override
				public void run() {
					super.run();
					GameHttpService gameHttpService = new GameHttpService();
					gameHttpService.getBannerGameList(GameEvalActivity.this,
							LOADMORE, handler, ""+LOADMOARE_PAGE);
				}
			}.start();
		} else {
			DialogUtils.shortToast(this, "网络异常，请稍后重试");
			gameEvalAdapter.notifyDataSetChanged();
			onLoad();
		}
	}
	/** 
	 * 获取游侠评测数据
	 * */
	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj holds a map with "gameEvalList" and "bannerList"; only their sizes, and the
			// banners themselves, are read from the reply.
			switch (msg.what) {
			case FIRST_LOAD:
				HashMap<String,List<?>> hashMap = (HashMap<String,List<?>>) msg.obj;
				List<?> tempEvalList = hashMap.get("gameEvalList");
				// An empty first page leaves the panel visible and turns the spinner into a
				// clickable retry button.
				if (tempEvalList.size() > 0){
					loading_relative_gameeval.setVisibility(View.GONE);
					loading_img_gameeval.clearAnimation();

					list.clear();
					list.addAll(gameEvalService.getGameEvalList());
					gameEvalAdapter.notifyDataSetChanged();
				}else {
					loading_img_gameeval.clearAnimation();
					loading_img_gameeval.setClickable(true);
					loading_tv_gameeval.setText("加载失败，请重试");
				}
				//bannerList
				List<?> tempBannerList = hashMap.get("bannerList");
				// A non-empty banner list hides the loading panel on its own as well, even when
				// the evaluation list came back empty.
				if (tempBannerList.size() > 0){
					loading_relative_gameeval.setVisibility(View.GONE);
					loading_img_gameeval.clearAnimation();
					List<Banner> tempList = (List<Banner>) hashMap.get("bannerList");
					bannerList.clear();
					bannerList.addAll(tempList);
					imgList.clear();
					for (int i = 0; i < tempList.size(); i++) {
						Banner banner = tempList.get(i);
						imgList.add(banner.getThumb());
					}
					initGoGoPic();
				}
				break;
			case REFRESH:
				HashMap<String,List<?>> hashMapRefresh = (HashMap<String,List<?>>) msg.obj;
				List<?> tempListRefresh = hashMapRefresh.get("gameEvalList");
				if (tempListRefresh.size() > 0){
					list.clear();
					list.addAll(gameEvalService.getGameEvalList());
					gameEvalAdapter.notifyDataSetChanged();
				}
				//listReBanner
				List<?> tempListReBanner = hashMapRefresh.get("bannerList");
				if (tempListReBanner.size() > 0){
					bannerList.clear();
					bannerList.addAll((Collection<? extends Banner>) tempListReBanner);
					imgList.clear();
					for (int i = 0; i < tempListReBanner.size(); i++) {
						Banner banner = (Banner) tempListReBanner.get(i);
						imgList.add(banner.getThumb());
					}
				}
				// Runs even when no banners came back, rebuilding the dots and gallery from the
				// existing imgList.
				initGoGoPic();
				onLoad();
				break;
			case LOADMORE:
				HashMap<String,List<?>> hashMapLoad = (HashMap<String,List<?>>) msg.obj;
				List<?> tempListLoad = hashMapLoad.get("gameEvalList");
				if (tempListLoad.size() > 0){
					//当加载服务器数据，小于十条时候，页面数据不再增加
					if (tempListLoad.size()<10 && list.size() >= 10){
						// A short page steps the counter back, when onLoadMore advanced it, so the
						// next load-more asks for that page again. If page 2 returns 4 items, the
						// counter drops to 1, and the next pull (14 items shown) raises it to 2 again.
						LOADMOARE_PAGE=LOADMOARE_PAGE-1;
					}
					// The list is replaced with everything gameEvalService now returns, not
					// appended with the new page alone.
					list.clear();
					list.addAll(new GameEvalService(GameEvalActivity.this).getGameEvalList());
					gameEvalAdapter.notifyDataSetChanged();
				}else {
					// An empty page steps back the counter that onLoadMore advanced, so the same
					// page is asked for next time.
					if (list.size() >= 10) {
						LOADMOARE_PAGE=LOADMOARE_PAGE-1;
					}
					DialogUtils.shortToast(GameEvalActivity.this, "无更多数据");
				}
				onLoad();
				break;
			// Reply code 4 is handled like an empty load-more page: the counter steps back, the
			// indicators stop and "无更多数据" is shown.
			case 4:
				if (list.size() >= 10) {
					LOADMOARE_PAGE=LOADMOARE_PAGE-1;
				}
				onLoad();
				DialogUtils.shortToast(GameEvalActivity.this, "无更多数据");
				break;
			}
		}
	};
}
