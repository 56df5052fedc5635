/*
 * Shows a list of game evaluations under a banner gallery, both filled from one background
 * request. onCreate puts up a spinning loading overlay. If the device is online, init creates the
 * list state and adapter, and initData starts a thread that calls GameHttpService, which answers
 * through handler with message 0 carrying a map. The handler copies "gameEvalList" into the list
 * the adapter reads, and "bannerList" into the banner and thumbnail lists before building the
 * gallery. When the device is offline or the load fails, the spinner stops and becomes tappable,
 * and a tap retries the load.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.adapter.RollAdapter;
import com.renvovel.gamespirit.entity.Banner;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.httpservice.GameHttpService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.renvovel.gamespirit.util.image.MyGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewGameEvalActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	private ImageView newgame_eval_back;
	private ListView listView;
	/**
	 * Stays null until init runs; the retry tap in onClick uses that null to tell whether init has
	 * run yet.
	 */
	private List<GameEval> list;
	private ImageView loading_img_gameeval;
	private TextView loading_tv_gameeval;
	private Animation animation;
	private MyAdapter myAdapter;
	/**
	 * Created in onCreate and refilled by the handler; index i here matches thumbnail i in imgList
	 * because both are filled in the same loop order.
	 */
	private List<Banner> bannerList;

	private RelativeLayout loading_relative_gameeval;

	/**
	 * Holds one indicator dot per thumbnail; preSelImgIndex is the dot currently shown as focused.
	 */
	private ArrayList<ImageView> portImg;
	private int preSelImgIndex = 0;
	/**
	 * Holds banner thumbnail URLs for RollAdapter; its size is the modulus that maps gallery
	 * positions back to banners and dots.
	 */
	private ArrayList<String> imgList;
	private LinearLayout indicator_container_xycp = null;
	private MyGallery gallery_xycp = null;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xyeval);

		bannerList = new ArrayList<Banner>();

		newgame_eval_back = (ImageView) findViewById(R.id.newgame_eval_back);
		newgame_eval_back.setOnClickListener(this);

		initLoading();

		// Only an online start creates the list and adapter; offline, list stays null and the
		// spinner turns into a tappable retry button.
		if (CheckNetWork.isConnectInternet(this)) {
			init();
		} else {
			loading_img_gameeval.clearAnimation();
			loading_img_gameeval.setClickable(true);
			loading_tv_gameeval.setText("网络异常，请稍后重试");

		}

	}

	private void init() {
		
		imgList = new ArrayList<String>();

		list = new ArrayList<GameEval>();

		initXlistView();

		initData();

	}

	/**
	 * 初始化加载进度条
	 */
	private void initLoading() {

		loading_relative_gameeval = (RelativeLayout) findViewById(R.id.loading_relative_gameeval);

		loading_img_gameeval = (ImageView) findViewById(R.id.loading_img_gameeval);
		loading_tv_gameeval = (TextView) findViewById(R.id.loading_tv_gameeval);

		loading_relative_gameeval.setVisibility(View.VISIBLE);

		// The same Animation object is restarted by the retry tap in onClick.
		animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);

		loading_img_gameeval.startAnimation(animation);

		// Not clickable while a load is running, so a tap cannot start a second request; it
		// becomes clickable again only on failure or no network.
		loading_img_gameeval.setClickable(false);
		loading_tv_gameeval.setText("努力加载中...");

		loading_img_gameeval.setOnClickListener(this);
	}

	private void initXlistView() {

		listView = (ListView) findViewById(R.id.xlist_xyeval);

		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// A transparent cache color hint keeps the list background from flashing while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position <= list.size()) {

					if (CheckNetWork.isConnectInternet(NewGameEvalActivity.this)) {
						// The row's mk becomes the "id" extra of the detail screen, sent with a
						// fixed title.
						GameEval gameEval = list.get(position);

						Intent intent = new Intent(NewGameEvalActivity.this, NewGameEvalDetailActivity.class);
						intent.putExtra("title", "测评");
						intent.putExtra("id", gameEval.getMk());

						startActivity(intent);

					} else {

						DialogUtils.shortToast(NewGameEvalActivity.this, "网络异常，请稍后重试");
					}

				}

			}
		});

		listView.setOnScrollListener(this);

	}

	private void initData() {

		// The request runs off the main thread; its results come back through handler, whose
		// no-argument constructor ties it to the thread that created the activity, so the
		// handler's view and list updates run there.
		new Thread() {

			public void run() {

				super.run();

				new GameHttpService().getBannerGameList(NewGameEvalActivity.this, 0, handler, "1");

			};

		}.start();

	}

	private void initGoGoPic() {

		indicator_container_xycp = (LinearLayout) findViewById(R.id.indicator_container_xycp);
		gallery_xycp = (MyGallery) findViewById(R.id.gallery_xycp);

		gallery_xycp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Gallery positions can exceed the banner count, so the modulo maps them back,
				// e.g. with 3 banners position 7 gives 7 % 3 = 1, the second banner.
				Banner banner = bannerList.get(position % imgList.size());
				// Type "3" opens the banner URL through an ACTION_VIEW intent, "1" the evaluation
				// and "2" the community post, with the banner's own title. Any other type does
				// nothing.
				if ("3".equals(banner.getType())) {

					String url = banner.getUrl();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);

				} else if ("1".equals(banner.getType())) {

					Intent intent = new Intent(NewGameEvalActivity.this, NewGameEvalDetailActivity.class);
					intent.putExtra("title", banner.getTypetitle());
					intent.putExtra("id", banner.getMk());

					startActivity(intent);

				} else if ("2".equals(banner.getType())) {

					Intent intent = new Intent(NewGameEvalActivity.this, CommunionDetailActivity.class);
					intent.putExtra("title", banner.getTypetitle());
					intent.putExtra("id", banner.getMk());

					startActivity(intent);

				}

			}

		});

		portImg = new ArrayList<ImageView>();

		// Adds one 24×24 pixel dot per thumbnail, each with its index as view id.
		for (int i = 0; i < imgList.size(); i++) {

			Log.i("chyy", "返回的imgLis 的长度" + imgList.size());
			ImageView imageView = new ImageView(this);
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(R.drawable.page_indicator);
			portImg.add(imageView);
			indicator_container_xycp.addView(imageView);
		}

		gallery_xycp.setAdapter(new RollAdapter(this, imgList));

		gallery_xycp.setFocusable(true);

		gallery_xycp.setAnimationDuration(200);

		gallery_xycp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex, long arg3) {
				// Uses the same modulo as the click handler, e.g. with 4 images selIndex 9 gives
				// dot 1; the old dot is reset before the new one is marked, then its index is
				// remembered for the next change.
				int i = selIndex % imgList.size();
				portImg.get(preSelImgIndex).setImageResource(R.drawable.page_indicator);
				portImg.get(i).setImageResource(R.drawable.ic_focus_select);
				preSelImgIndex = i;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Page and session tracking are paired with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.newgame_eval_back:
		
			finish();

			break;

		// This is the retry tap on the spinner image, which is only clickable after a failure or
		// when there is no network.
		case R.id.loading_img_gameeval:

			loading_img_gameeval.startAnimation(animation);

			loading_img_gameeval.setClickable(false);
			loading_tv_gameeval.setText("努力加载中....");

			if (CheckNetWork.isConnectInternet(this)) {

				// An offline start never ran init, so the list and its adapter are made first.
				if (list == null) {
					init();
				} else {
					// init already ran, so only the request is sent again; the handler replaces
					// the list contents when the reply comes.
					initData();
				}

			} else {
				loading_img_gameeval.clearAnimation();
				loading_img_gameeval.setClickable(true);
				loading_tv_gameeval.setText("网络异常，请稍后重试");
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(NewGameEvalActivity.this);
		}

		@Override
		public int getCount() {
			// The count follows list, which the handler changes only on the main thread and always
			// just before notifyDataSetChanged.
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

			HoldView holdView = null;

			// A recycled row already carries its HoldView as its tag, so inflating and finding the
			// child views happen only for new rows.
			if (convertView == null) {

				holdView = new HoldView();

				convertView = inflater.inflate(R.layout.item_newgame_eval, null);

				holdView.xy_icon_url = (ImageView) convertView.findViewById(R.id.xy_icon_url);
				holdView.xy_brief = (TextView) convertView.findViewById(R.id.xy_bref);
				holdView.xy_time = (TextView) convertView.findViewById(R.id.xy_time);
				holdView.xy_reply_num = (TextView) convertView.findViewById(R.id.xy_reply_num);
				holdView.xy_grade = (TextView) convertView.findViewById(R.id.xy_grade);

				convertView.setTag(holdView);
			} else {

				holdView = (HoldView) convertView.getTag();

			}

			GameEval gameEval = list.get(position);

			LoadImage.getImage(NewGameEvalActivity.this, gameEval.getThumb(), holdView.xy_icon_url);
			holdView.xy_brief.setText(gameEval.getTitle());
			holdView.xy_time.setText(gameEval.getPublishtime());

			// An empty reply count is shown as "0" instead of blank text.
			if (StringTools.isEmpty(gameEval.getReplycount())) {

				holdView.xy_reply_num.setText("0");
			} else {
				holdView.xy_reply_num.setText(gameEval.getReplycount());
			}

			holdView.xy_grade.setText(gameEval.getTestgrade());

			return convertView;
		}

	}

	/**
	 * Caches one row's child views in its tag so that findViewById runs once per inflated row.
	 */
	private static class HoldView {
		ImageView xy_icon_url;
		TextView xy_brief;
		TextView xy_time;
		TextView xy_reply_num;
		TextView xy_grade;
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Only message 0 from GameHttpService is handled; its obj is a map that may hold
			// "gameEvalList", "bannerList" or both.
			switch (msg.what) {

			case 0:
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;

				// The two keys are checked separately, so a reply with banners but no evaluations
				// shows the failure text and still builds the gallery.
				if (hashMap.containsKey("gameEvalList")) {

					loading_relative_gameeval.setVisibility(View.GONE);
					loading_img_gameeval.clearAnimation();

					// Clearing and refilling the same list object replaces the rows instead of
					// appending them, and the adapter keeps reading the object it already holds.
					list.clear();
					List<GameEval> tempList = (List<GameEval>) hashMap.get("gameEvalList");
					list.addAll(tempList);

					myAdapter.notifyDataSetChanged();

				} else {

					loading_img_gameeval.clearAnimation();
					loading_img_gameeval.setClickable(true);
					loading_tv_gameeval.setText("加载失败，请重试");

				}

				if (hashMap.containsKey("bannerList")) {
					
					loading_relative_gameeval.setVisibility(View.GONE);
					loading_img_gameeval.clearAnimation();

					bannerList.clear();
					List<Banner> tempList = (List<Banner>) hashMap.get("bannerList");
					bannerList.addAll(tempList);
					
					// Thumbnails are appended in banner order so that gallery index i matches
					// banner i.
					for (int i = 0; i < tempList.size(); i++) {

						Banner banner = tempList.get(i);
						
						imgList.add(banner.getThumb());

					}

					// The gallery and dots are built only once data has arrived, because the
					// number of dots depends on imgList's size.
					initGoGoPic();
				}

				break;

			default:
				break;

			}

		};
	};

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the default key handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			finish();
		}
			return super.onKeyDown(keyCode, event);
	}

}
