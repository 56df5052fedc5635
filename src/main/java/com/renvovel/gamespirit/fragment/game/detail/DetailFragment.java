/*
 * Shows one game's detail page. It binds the info text views once the activity exists. On each
 * resume it starts a background fetch until a game has arrived. The result comes back through the
 * handler on the main thread, which either fills the text views and the WebView body or leaves the
 * spinner as a tap-to-retry button. The fetch uses the game id given to the constructor and the
 * current user's id.
 */
package com.renvovel.gamespirit.fragment.game.detail;

import android.annotation.SuppressLint;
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.GameDetailService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.StringTools;
import com.umeng.analytics.MobclickAgent;

/**
 * 游戏详情介绍
 * 
 */
public class DetailFragment extends Fragment implements View.OnClickListener {
	private int fontSize = 20;
	private View rootView;
	private WebView webView;
	private TextView info_version, info_class, info_update_time, info_size,
			info_productor;
	private Game game = null;
	/**
	 * Stays empty when no user is stored; onResume overwrites it before each fetch it starts.
	 */
	private String uid = "";
	private UserService userService;

	// 加载数据
	private ImageView loading_game_img_detail;
	private LinearLayout loading_game_relative_detail, game_detail_layout;
	private TextView loading_game_tv_detail;
	private Animation animation;

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, normally the
	 * main thread, so the views can be touched here even though the fetch runs on a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Assigning the field also stops later onResume calls from fetching again once a
				// non-null game has been stored.
				game = (Game) msg.obj; // 获取数据的对象

				// A null object means the fetch failed; the spinner stops and becomes clickable so
				// onClick can retry.
				if (game == null) {
					loading_game_img_detail.clearAnimation();
					loading_game_img_detail.setClickable(true);
					loading_game_tv_detail.setText("加载失败，请稍后重试");
				} else {
					game_detail_layout.setVisibility(View.VISIBLE);
					loading_game_relative_detail.setVisibility(View.GONE);
					loading_game_img_detail.clearAnimation();
					giveInitValue();
					initWebView(game.getContent());
				}
				break;

			default:
				break;
			}
		}
	};
	private String gameid;

	@SuppressLint("ValidFragment")
	public DetailFragment() {
	}

	@SuppressLint("ValidFragment")
	public DetailFragment(String gameid) {
		this.gameid = gameid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_game_detail, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has set rootView and before onResume, so the info views are
		// bound before any result can reach giveInitValue.
		init();
	}

	/**
	 * Looks up the loading views and reloads the rotating animation each time it is called. It
	 * hides the detail body and registers this fragment as the spinner's click listener. Clickable
	 * is turned off while a request is in flight, so a tap cannot start a second thread.
	 */
	private void initLoading() {
		game_detail_layout = (LinearLayout) rootView
				.findViewById(R.id.game_detail_layout);
		game_detail_layout.setVisibility(View.GONE);
		loading_game_relative_detail = (LinearLayout) rootView
				.findViewById(R.id.loading_llayout);

		loading_game_img_detail = (ImageView) rootView
				.findViewById(R.id.loading_img);

		loading_game_tv_detail = (TextView) rootView
				.findViewById(R.id.loading_tv);
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();

		animation.setInterpolator(lin);

		loading_game_relative_detail.setVisibility(View.VISIBLE);
		loading_game_img_detail.startAnimation(animation);
		loading_game_img_detail.setClickable(false);
		loading_game_tv_detail.setText("努力加载中...");

		loading_game_img_detail.setOnClickListener(this);
	}

	private void initData() {
		// The service call runs off the main thread and reports back only through the handler,
		// passing the current uid and gameid.
		new Thread() {
			public void run() {
				super.run();
				GameDetailService gameDetailService = new GameDetailService();
				gameDetailService.getGameDetail(getActivity(), handler, gameid,
						uid);
			};
		}.start();
	}

	private void init() {

		info_class = (TextView) rootView.findViewById(R.id.info_class);
		info_productor = (TextView) rootView.findViewById(R.id.info_productor);
		info_update_time = (TextView) rootView
				.findViewById(R.id.info_update_time);
		info_version = (TextView) rootView.findViewById(R.id.info_version);
		info_size = (TextView) rootView.findViewById(R.id.info_size);

	}

	// 给textView设定初始值
	@SuppressLint("NewApi")
	private void giveInitValue() {

		info_version.setText("版本：" + game.getVersion());
		StringBuffer stringBuffer = new StringBuffer();
		// Comma-separated categories become space-separated, e.g. "RPG,Action" shows as "RPG
		// Action " with a trailing space.
		String[] category = game.getCategory().split(",");
		for (int i = 0; i < category.length; i++) {
			stringBuffer.append(category[i] + " ");
		}
		info_class.setText("类别：" + stringBuffer.toString());
		info_update_time.setText("更新：" + game.getUpdatetime());
		info_productor.setText("出版商 ：" + game.getProducer());

		// An empty size or "0" shows as unknown. Otherwise integer division truncates, e.g. "2500"
		// gives 2500 / 1000 = 2, shown as "2M".
		if (!StringTools.isEmpty(game.getSize())
				&& !"0".equals(game.getSize())) {
			int size = Integer.parseInt(game.getSize());
			info_size.setText("大小：" + size / 1000 + "M");
		} else {
			info_size.setText("大小：未知");
		}

	}

	private void initWebView(String content) {
		WebView webView = (WebView) rootView
				.findViewById(R.id.webview_game_detail);
		// Wraps the content in a page with a dark background and light text, and caps images at
		// the page width. It also defines a fontsize(size) function that sets the body's font size
		// in pixels.
		String html = "<html><meta http-equiv='Content-Type'  content='text/html;charset=utf-8'>"
				+ "<script type='text/javascript'>function fontsize(size) "
				+ "{document.getElementById('fontsize').style.fontSize=size+'px'}</script> "
				+ "<style>img{max-width:100% !important;} body{ background-image:url(\"http://www.appvendor.example/download/images/background_piece.jpg\");}\n</style><body id='fontsize' bgcolor='#1d1d1d' style='color:#bebebe' >"
				+ content + "</body></html>";
		// A null base URL loads the markup as a data page, with relative links left unresolved
		// against any site.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPageEnd call in onPause under the same page name.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		User user = new UserService(getActivity()).getUser();
		if (user != null) {
			uid = user.getMk();
		}

		// The load runs only while no game has been received, so returning to the page after a
		// success reuses the shown data.
		if (game == null) {
			initLoading();
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				// Offline: the spinner is stopped and made clickable so the user can retry through
				// onClick.
				loading_game_img_detail.clearAnimation();
				loading_game_img_detail.setClickable(true);
				loading_game_tv_detail.setText("网络异常，请重试");
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); // 统计页面
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The spinner image is the only view registered here; it restarts the animation and
		// repeats the connectivity check before fetching again.
		case R.id.loading_img:
			loading_game_img_detail.startAnimation(animation);
			loading_game_img_detail.setClickable(false);
			loading_game_tv_detail.setText("努力加载中....");
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_game_img_detail.clearAnimation();
				loading_game_img_detail.setClickable(true);
				loading_game_tv_detail.setText("网络异常，请稍后重试");
			}
			break;
		default:
			break;
		}
	}
}
