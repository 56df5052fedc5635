/*
 * Shows the home list of game evaluations in a pull-to-refresh XListView, with a banner gallery as
 * its header and a spinning loading overlay until data arrives. onCreateView first shows whatever
 * GameEvalService and BannerService already return, and only fetches over the network when that
 * evaluation list is empty. Network work runs on plain threads that call
 * GameHttpService.getBannerGameList with a request code. The reply comes back through handler,
 * whose case for that code refills list, bannerList and imgList and rebuilds the gallery.
 * Load-more paging is tracked in the static LOADMOARE_PAGE, which a refresh resets to the first
 * page.
 */
package com.renvovel.gamespirit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.CommunionDetailActivity;
import com.renvovel.gamespirit.activity.NewGameEvalDetailActivity;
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
import com.renvovel.gamespirit.util.image.LoadImage;
import com.renvovel.gamespirit.util.image.MyGallery;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页界面
 */
public class GameEvalFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	private FragmentActivity activity;
	private View rootView;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Page number that onRefresh puts back into LOADMOARE_PAGE.
	 */
	private final static int FRIST_PAGE = 1;
	/**
	 * FIRST_LOAD, REFRESH and LOADMORE are passed to getBannerGameList as request codes and come
	 * back as msg.what in handler, which chooses its case from them.
	 */
	private final static int FIRST_LOAD = 1; //第一次加载数据
	private final static int REFRESH = 2; // 刷新
	private final static int LOADMORE = 3; // 加载更多数据
	/**
	 * Static, so the page counter is shared by every instance of this fragment and outlives the
	 * view; only onRefresh resets it, not a new onCreateView or initData.
	 */
	private static int LOADMOARE_PAGE = 1;
	
	private RelativeLayout loading_relative_gameeval;
	private ImageView loading_img_gameeval;
	private TextView loading_tv_gameeval;
	private XListView xListView;
	private Animation animation;
	private List<GameEval> list;
	private GameEvalAdapter gameEvalAdapter;
	
	private GameEvalService gameEvalService;//游戏测评业务处理类
	private BannerService bannerService; //banner首页处理类
	/**
	 * bannerList and imgList are always filled together from the same banner list in the same
	 * order, so an index into one names the same banner in the other; the gallery click handler
	 * relies on this.
	 */
	private List<Banner> bannerList;
	private ArrayList<ImageView> portImg; //轮播图片指示器
	/**
	 * Index of the highlighted indicator dot; it must stay below portImg.size(), which is why
	 * initGoGoPic resets it when it rebuilds the dots.
	 */
	private int preSelImgIndex = 0;
	private LinearLayout indicator_container_xycp = null;
	private MyGallery gallery_xycp = null;
	private ArrayList<String> imgList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the fragment is not attached, getActivity() is null and only the inflated layout is
		// returned, with no list, overlay or services set up.
		activity = getActivity();
		rootView = inflater.inflate(R.layout.frg_home, container,false);
		if(activity != null){
			sharedPreferencesHelper = new SharedPreferencesHelper(activity, "gameSpirit");
			bannerList = new ArrayList<Banner>();
			
			bannerService = new BannerService(activity);
			gameEvalService = new GameEvalService(activity);
			
			// initXlistView has to come first: it creates list, imgList and the adapter that the
			// cached data below is copied into.
			initXlistView();
			initLoading();
			// Locally held evaluations are shown at once when there are any; in that case no
			// network request is made here, and fresh data only comes from a pull-to-refresh.
			List<GameEval> tempGeList = gameEvalService.getGameEvalList();
			if(tempGeList.size() > 0){
				loading_relative_gameeval.setVisibility(View.GONE);
				loading_img_gameeval.clearAnimation();
				list.clear();
				list.addAll(tempGeList);
				gameEvalAdapter.notifyDataSetChanged();
				
				// Banners are read from BannerService only on this cached path; when no
				// evaluations are held, they arrive with the network reply instead.
				List<Banner> tempBanList = bannerService.getBannerList();
				if(tempBanList.size() > 0){
					bannerList.clear();
					bannerList.addAll(tempBanList);
					imgList.clear();
					for (int i = 0; i < tempBanList.size(); i++) {
						Banner banner = tempBanList.get(i);
						imgList.add(banner.getThumb());
					}
					initGoGoPic();
				}
				
			}else{
				// With nothing cached and no connection, the spinner stops and the loading image
				// becomes clickable so onClick can retry.
				if(CheckNetWork.isConnectInternet(activity)){
					initData();
				}else{
					loading_img_gameeval.clearAnimation();
					loading_img_gameeval.setClickable(true);
					loading_tv_gameeval.setText("网络异常，请稍后重试");
				}
			}
		}
		
		return rootView;
	}
	
	private void initData(){
		// Page 1 is requested on a background thread, and its result arrives in handler as a
		// FIRST_LOAD message.
		sharedPreferencesHelper.putValue("gameevalpage", "1");
		new Thread() 
		{ 
			@Override
			public void run() 
			{
				super.run();
				GameHttpService gameHttpService = new GameHttpService();
				gameHttpService.getBannerGameList(getActivity(),FIRST_LOAD,handler,"1");
			}
		}.start();	
	}
	private void initXlistView(){
		imgList = new ArrayList<String>();
		list = new ArrayList<GameEval>();
		xListView = (XListView)rootView.findViewById(R.id.xlist_xyeval);
		gameEvalAdapter = new GameEvalAdapter(getActivity(), list);
		xListView.setAdapter(gameEvalAdapter);
		xListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		xListView.setCacheColorHint(Color.TRANSPARENT);
		// Enables the load-more footer that calls onLoadMore; pulling down calls onRefresh, both
		// through the listener set below.
		xListView.setPullLoadEnable(true);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.item_eval_banner_head, null);
		// This banner header is one of the two rows ahead of the data, hence position - 2 in the
		// item click listener. It is not selectable, so a tap on it outside the gallery opens nothing.
		xListView.addHeaderView(view, null, false);
		indicator_container_xycp = (LinearLayout) view.findViewById(R.id.indicator_container_xycp);
		gallery_xycp = (MyGallery) view.findViewById(R.id.gallery_xycp);
		
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen only opens when a connection is available, and the
				// evaluation's mk value goes in the id extra.
				if(CheckNetWork.isConnectInternet(activity)){
					// 减去列表的两个头部
					GameEval gameEval = list.get(position -2);
					Intent intent = new Intent(activity,NewGameEvalDetailActivity.class);
					intent.putExtra("title", "测评");
					intent.putExtra("id", gameEval.getMk());
					startActivity(intent);
				}else{
					DialogUtils.shortToast(activity, "网络异常，请稍后重试");
				}
				
			}
		});
	}
	
	// 初始化加载
	private void initLoading(){
		loading_relative_gameeval = (RelativeLayout)rootView.findViewById(R.id.loading_relative_gameeval);
		loading_img_gameeval = (ImageView) rootView.findViewById(R.id.loading_img_gameeval);
		loading_tv_gameeval = (TextView)rootView.findViewById(R.id.loading_tv_gameeval);
		
		loading_relative_gameeval.setVisibility(View.VISIBLE);
		// The linear interpolator keeps the loading image turning at a steady rate; onClick
		// restarts this same Animation on retry.
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loading_img_gameeval.startAnimation(animation);
		// The image is not clickable while a load is running, so a retry cannot start a second
		// request; the failure paths make it clickable again.
		loading_img_gameeval.setClickable(false);
		loading_tv_gameeval.setText("努力加载中...");
		
		loading_img_gameeval.setOnClickListener(this);
	}
	
	/**
	 * 游戏轮播图片
	 */
	private void initGoGoPic() {
		// The gallery position is reduced modulo imgList.size() to pick the banner, so with 3
		// banners position 7 gives banner 1; this depends on bannerList and imgList having the
		// same length.
		gallery_xycp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {			
			//图片点击事件
			Banner banner = bannerList.get(position % imgList.size());
				// The banner type picks the target: "3" opens its url through ACTION_VIEW, "1"
				// opens the evaluation detail and "2" the communion detail, both with the banner's
				// typetitle and mk; any other type does nothing.
				if("3".equals(banner.getType())){
					String url = banner.getUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse(url);   
					intent.setData(content_url);  
					startActivity(intent);
				} else if("1".equals(banner.getType())){ // 测评详情
					Intent intent = new Intent(getActivity(), NewGameEvalDetailActivity.class);
					intent.putExtra("title", banner.getTypetitle());
					intent.putExtra("id", banner.getMk());
					startActivity(intent);
				} else if("2".equals(banner.getType())){ // 交流详情
					Intent intent = new Intent(getActivity(), CommunionDetailActivity.class);
					intent.putExtra("title", banner.getTypetitle());
					intent.putExtra("id", banner.getMk());
					startActivity(intent);
				}
			}
		});
			
			// The dots are rebuilt on each call, so preSelImgIndex goes back to 0 to stay inside
			// the new portImg list; a stale index from a longer earlier list would be out of
			// range.
			portImg = new ArrayList<ImageView>();
			preSelImgIndex = 0;
			indicator_container_xycp.removeAllViews();
			for (int i = 0; i < imgList.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				// Each dot takes its index as its view id and is 24 by 24 pixels with 5 pixels of
				// padding, starting with the unselected drawable.
				imageView.setId(i);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
				imageView.setLayoutParams(layoutParams);
				imageView.setPadding(5, 5, 5, 5);
				imageView.setImageResource(R.drawable.page_indicator);
				portImg.add(imageView);
				indicator_container_xycp.addView(imageView);
			}
			gallery_xycp.setAdapter(new RollAdapter(getActivity(), imgList));
			gallery_xycp.setFocusable(true);
			gallery_xycp.setAnimationDuration(200);
			gallery_xycp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,int selIndex, long arg3) {
					// As in the click handler, the position is folded back into the banner range,
					// then the previous dot is reset and the new one highlighted; with 4 banners,
					// position 5 lights dot 1.
					selIndex = selIndex % imgList.size();
					portImg.get(preSelImgIndex).setImageResource(R.drawable.page_indicator);
					portImg.get(selIndex).setImageResource(R.drawable.ic_focus_select);
					preSelImgIndex = selIndex;
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	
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
		// Page statistics start here and end in onPause under the same page name, so each visit is
		// counted as a pair.
		MobclickAgent.onPageStart("MainScreen"); //统计页面
		
		if(getActivity()!= null){
			sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
			// A hasnews value of "1" gives the host activity's tab_rb_e tab the selector_tab_my2
			// icon; any other value, or none, gives selector_tab_my.
			String point = sharedPreferencesHelper.getValue("hasnews");
			RadioButton radioButton = (RadioButton)getActivity().findViewById(R.id.tab_rb_e);
			if("1".equals(point)){
				radioButton.setCompoundDrawables(null, null, null, LoadImage.getDrawable(getActivity(),R.drawable.selector_tab_my2));
			}else{
				radioButton.setCompoundDrawables(null, null, null, LoadImage.getDrawable(getActivity(),R.drawable.selector_tab_my));
			}
		}
		
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("MainScreen"); 
	}

	/**
	 * 控件点击事件 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loading_img_gameeval:
				// The spinner restarts and clicks are blocked before the network check, and both
				// are undone when there is no connection.
				loading_img_gameeval.startAnimation(animation);
				loading_img_gameeval.setClickable(false);
				loading_tv_gameeval.setText("努力加载中....");
				if(CheckNetWork.isConnectInternet(getActivity())){
					initData();
				}else{
					loading_img_gameeval.clearAnimation();
					loading_img_gameeval.setClickable(true);
					loading_tv_gameeval.setText("网络异常，请稍后重试");
				}
				break;
		}
	}
	
	/**
	 * xlistview停止刷新 
	 */
	private void onLoad() {
		// Runs after every refresh or load-more outcome, whether success, empty or offline, so
		// that neither indicator keeps spinning.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}
	
	/**
	 * xlisteview 刷新
	 */
	@Override
	public void onRefresh() {
		if(CheckNetWork.isConnectInternet(getActivity())) {
			// A refresh starts paging over: the preference and LOADMOARE_PAGE both go back to the
			// first page, and page "1" is requested with the REFRESH code.
			sharedPreferencesHelper.putValue("gameevalpage", "1");
			LOADMOARE_PAGE = FRIST_PAGE;
			new Thread() 
			{ 
				@Override
				public void run() 
				{
					super.run();
					GameHttpService gameHttpService = new GameHttpService();
					gameHttpService.getBannerGameList(getActivity(),REFRESH,handler,"1");
				}
			}.start();
		}else {
			DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
			// Offline, no request is made, but onLoad still runs so the pull indicator stops.
			gameEvalAdapter.notifyDataSetChanged();
			onLoad();
		}
	}
	
	@Override
	public void onLoadMore() {
		if(CheckNetWork.isConnectInternet(getActivity())) {
			// The counter only advances once at least 10 rows are shown; with fewer, the same page
			// is asked for again. With 10 rows on page 1 the request is for page 2; with 6 rows it
			// stays at page 1.
			if(list.size() >= 10){
				LOADMOARE_PAGE++;
			}
			new Thread(){
				@Override
				public void run() {
					super.run();
					GameHttpService gameHttpService = new GameHttpService();
					// LOADMOARE_PAGE is read when the thread runs, not when it is created.
					gameHttpService.getBannerGameList(getActivity(), LOADMORE, handler, LOADMOARE_PAGE+"");
				}
			}.start();
		}else {
			DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
			gameEvalAdapter.notifyDataSetChanged();
			onLoad();
		}
		
	}
	
	
	/**
	 * Created as a field with no explicit Looper, this Handler binds to the thread that constructs
	 * the fragment. In the first three cases, obj must be a HashMap whose gameEvalList and
	 * bannerList entries are non-null lists, since they are cast and sized without checks.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FIRST_LOAD:{ // 首次进入加载
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				// 测评列表
				List<GameEval> tempEvalList = (List<GameEval>) hashMap.get("gameEvalList");
				if(tempEvalList.size() > 0){
					loading_relative_gameeval.setVisibility(View.GONE);
					loading_img_gameeval.clearAnimation();
					list.clear();
					// The rows shown are read again from gameEvalService; the list in the message
					// only decides between reloading and showing the failure text.
					list.addAll(gameEvalService.getGameEvalList());
					gameEvalAdapter.notifyDataSetChanged();
				}else{
					loading_img_gameeval.clearAnimation();
					loading_img_gameeval.setClickable(true);
					loading_tv_gameeval.setText("加载失败，请重试");
				}
				
				List<Banner> tempBannerList = (List<Banner>) hashMap.get("bannerList");
				// Banners also hide the overlay and stop the spinner, so a reply that has banners
				// but no evaluations still removes the failure text set above.
				if(tempBannerList.size() > 0){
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
			}
			case REFRESH:{ // 刷新
				HashMap<String, Object> hashMapRefresh = (HashMap<String, Object>) msg.obj;
				List<GameEval> tempListRefresh =  (List<GameEval>)hashMapRefresh.get("gameEvalList");
				
				if(tempListRefresh.size() > 0){
					list.clear();
					// A refresh that returns no evaluations keeps the rows already shown.
					list.addAll(gameEvalService.getGameEvalList());
					gameEvalAdapter.notifyDataSetChanged();
				}
				
				List<Banner> tempListReBanner = (List<Banner>) hashMapRefresh.get("bannerList");
				if(tempListReBanner.size() > 0){
					bannerList.clear();
					bannerList.addAll(tempListReBanner);
					imgList.clear();
					for (int i = 0; i < tempListReBanner.size(); i++) {
						Banner banner = tempListReBanner.get(i);
						imgList.add(banner.getThumb());
					}
				}
				// The gallery is rebuilt even when no banners came back, and then it uses the
				// imgList kept from before.
				initGoGoPic();
				onLoad();
				
				break;
			}
			case LOADMORE:{ // 加载更多
				HashMap<String, Object> hashMapLoad = (HashMap<String, Object>) msg.obj;
				List<GameEval> tempListLoad =  (List<GameEval>)hashMapLoad.get("gameEvalList");
				if(tempListLoad.size() > 0){
					// A short page puts the counter back one, when onLoadMore advanced it, so the
					// next load-more asks for the same page again. For example, page 3 returns 4
					// items, the counter drops to 2, and the next load-more raises it to 3 again.
					if(tempListLoad.size() < 10 && list.size() >= 10){ 
						//如果不够一页,加载页数返回去一页 , 但还是显示当前页数
						LOADMOARE_PAGE = LOADMOARE_PAGE - 1;
					}
					list.clear();
					// The whole list is replaced with what a new GameEvalService returns, not
					// appended to, so the reply's own rows only count toward the page check above.
					list.addAll(new GameEvalService(getActivity()).getGameEvalList());
					gameEvalAdapter.notifyDataSetChanged();
				}else{
					//如果没有数据,加载页数返回去一页, 但还是显示当前页数
					if(list.size() >= 10){
						LOADMOARE_PAGE = LOADMOARE_PAGE - 1;
					}
					DialogUtils.shortToast(activity, "无更多数据");
				}
				
				onLoad();
				break;
			}
			// Code 4 is handled like an empty load-more: the page steps back when at least 10 rows
			// are shown, loading stops and the no-more-data toast appears; it then falls through
			// to default, which only breaks.
			case 4:{
				if(list.size() >= 10){
					LOADMOARE_PAGE = LOADMOARE_PAGE - 1;  // 本地数据不少于10条时，页数 = 当前页数 - 1
				}
				onLoad();
				DialogUtils.shortToast(activity, "无更多数据");
			}
			default:
				break;
			}
		};
	};

}
