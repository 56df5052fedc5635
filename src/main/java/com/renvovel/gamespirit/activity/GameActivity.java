/*
 * Shows one game's detail page: a header with the game's images, title and subscriber count, a tab
 * bar that sticks to the top while scrolling, and the game's tab fragments below. The game comes
 * either as a whole object in the intent extras, which is refreshed from local storage, or as an
 * id that is fetched on a worker thread and handed back through the handler. Either way, initValue
 * and initFragment then fill the views. The share popup posts fixed text, image and link to WeChat
 * Moments, Qzone or Sina Weibo through one shared social controller, and onActivityResult passes
 * login results back to it.
 */
package com.renvovel.gamespirit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.fragment.CenterFragment;
import com.renvovel.gamespirit.fragment.game.detail.CommunionFragment;
import com.renvovel.gamespirit.fragment.game.detail.DataFragment;
import com.renvovel.gamespirit.fragment.game.detail.DetailFragment;
import com.renvovel.gamespirit.fragment.game.detail.EvalFragment;
import com.renvovel.gamespirit.fragment.game.detail.FragmentGameTabAdapter;
import com.renvovel.gamespirit.fragment.game.detail.StrategyFragment;
import com.renvovel.gamespirit.httpservice.GameDetailService;
import com.renvovel.gamespirit.services.GameService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.MyScrollView;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情页面
 */
public class GameActivity extends FragmentActivity implements MyScrollView.OnScrollListener,View.OnClickListener{

	private GameService gameService;//游戏业务类
	private UMSocialService mController;//分享控制类
	private PopupWindow popupWindow_share;
	private RadioGroup rgs;
	private ImageView game_detail_back,game_detail_share;//返回键，分享键
	private String id = "";//游戏ID
	/**
	 * Stays empty when no user is stored, and is sent that way with the detail request.
	 */
	private String uid = "";//用户ID
	private UserService userService;//用户业务类
	/**
	 * 我的框架控件
	 * */
	private LinearLayout menu_down,tab_content_newgame;
	/**
	 * The floating tab bar, moved by onScroll; menu_down only marks the spot where it rests when
	 * the page is not scrolled.
	 */
	private LinearLayout menu_up;
	private MyScrollView myScrollView;
	private LinearLayout load_game_detail;//加载布局
	private LinearLayout loading_layout;//加载布局
	private Animation animation; // 加载动画
	private ImageView loading_img; // 加载ImageView
	private ImageView shared_qqzone;
	private ImageView shared_xlweibo;
	private ImageView shared_weixin;
	private List<Fragment> fragments;//框架列表
	private TextView loading_tv;//加载框
	private View viewShare;
	private User user;//用户类
	private Game game;//游戏类
	private ImageView game_welcom_photo;//游戏图片
	private ImageView game_user_photo;//游戏图片

	private TextView game_user_name;//游戏名称
	private TextView subscribe_num;//订阅量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments come back: the tabs are built anew below with the game's id, which the
		// copies the system would rebuild no longer have.
		super.onCreate(null);
		setContentView(R.layout.activity_game);
		Bundle bundle = getIntent().getExtras();
		// Views must be bound by init and initLoading before either branch below, since both
		// branches write to them.
		gameService = new GameService(this);
		userService = new UserService(this);
		user = userService.getUser();
		if(user!=null){
			uid = user.getMk();
		}

		game_detail_share = (ImageView) findViewById(R.id.game_detail_share);
		game_detail_share.setOnClickListener(this);
		// The WeChat setup must run first: it creates mController, which sharedxlWeibo and the
		// share clicks use.
		sharedWeiXin();
		sharedQQZone();
		sharedxlWeibo();
		initSharePopupWindow();
		
		init();
		initLoading();
		myScrollView = (MyScrollView) findViewById(R.id.scrollView);
		menu_down = (LinearLayout) findViewById(R.id.menu_down);

		menu_up = (LinearLayout) findViewById(R.id.menu_up);
		//监听函数
		myScrollView.setOnScrollListener(this);
		
		findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(
			    new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {
			            GameActivity.this.onScroll(myScrollView.getScrollY());
			            System.out.println(myScrollView.getScrollY());
			        }
			    });


		// If the extras hold neither key, nothing is loaded and the loading view stays up with its
		// image not clickable.
		if(bundle!=null && bundle.containsKey("game")){
			loading_layout.setVisibility(View.GONE);
			this.game = (Game) bundle.get("game");
			// Only the mk of the passed game is used; the shown data comes from the local copy
			// that gameService returns.
			game = gameService.getGameByMk(game.getMk());
			initValue();
			initFragment();
		}else if(bundle!=null && bundle.containsKey("id")){
			id = bundle.getString("id");
			if (CheckNetWork.isConnectInternet(this)) {
				initData();
				
			} else {
				loading_img.clearAnimation();
				loading_img.setClickable(true);
				loading_tv.setText("网络异常，请重试");
			}
		}
	
		
	}

	/**
	 * 从网络获取游戏详情
	 * */
	private void initData() {
		new Thread(){
			public void run() {
				super.run();
				GameDetailService detailService = new GameDetailService();
				// The fetch blocks this worker thread; its result comes back as a message to
				// handler, so the views are only touched on the UI thread.
				detailService.getGameDetail(GameActivity.this, handler,id,uid);
			}
		}.start();
	}
	
	/**
	 * 注册微信
	 * */
	private void sharedWeiXin() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 参数1为当前Activity，参数2为微信APP ID，参数3为微信APP KEY
		UMWXHandler wxHandler = new UMWXHandler(this,getString(R.string.wxid),getString(R.string.wxkey));
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,getString(R.string.wxid),getString(R.string.wxkey));
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * 注册QQ空间
	 * */
	private void sharedQQZone() {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, getString(R.string.qqid), getString(R.string.qqkey));
		qqSsoHandler.setTargetUrl("http://www.download.example/download/download.html");
		qqSsoHandler.setTitle("游戏精灵，为游戏而生");
		qqSsoHandler.addToSocialSDK();
		
		QZoneSsoHandler  qZoneSsoHandler = new QZoneSsoHandler(this, getString(R.string.qqid), getString(R.string.qqkey));
		qZoneSsoHandler.addToSocialSDK();  
	}
	
	/**
	 * 注册新浪微博
	 * */
	private void sharedxlWeibo() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	/**
	 * 分享按钮
	 * */
	private void initSharePopupWindow() {
		viewShare = LayoutInflater.from(this).inflate(R.layout.item_shared, null);
		popupWindow_share = DialogUtils.getPopupWindow(this, viewShare, 1);
		shared_weixin = (ImageView) viewShare.findViewById(R.id.shard_weixin);
		shared_qqzone = (ImageView) viewShare.findViewById(R.id.shard_qqzone);
		shared_xlweibo = (ImageView) viewShare.findViewById(R.id.shard_xlweibo);
		shared_weixin.setOnClickListener(this);
		shared_qqzone.setOnClickListener(this);
		shared_xlweibo.setOnClickListener(this);
	}

	/**
	 * 初始话数据
	 * */
	private void initValue() {
		// The game images come as a comma list, and only the first is shown, e.g. "a.jpg,b.jpg"
		// loads "a.jpg". A string of just "," splits to an empty array, so the length check leaves
		// the header image unset.
		if(!StringTools.isEmpty(game.getGameimages())){
			String backPic[] =  game.getGameimages().split(",");
			if(backPic.length>0)LoadImage.getImageGameDetail(this, backPic[0], game_welcom_photo);
		}else{
			LoadImage.getImage(this, game.getBackgroundpic(), game_welcom_photo);
		}
		LoadImage.getImage(this, game.getMarkpic(), game_user_photo);
		game_user_name.setText(game.getTitle());
		subscribe_num.setText(game.getSubscribenum());
	}

	/**
	 * The five game fragments each get the game's mk, and CenterFragment fills positions 1, 3, 5
	 * and 7 between them. The adapter takes the list together with the radio group and the
	 * container that receives the fragments.
	 */
	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new DetailFragment(game.getMk()));
		fragments.add(new CenterFragment());
		fragments.add(new EvalFragment(game.getMk()));
		fragments.add(new CenterFragment());
		fragments.add(new StrategyFragment(game.getMk()));
		fragments.add(new CenterFragment());
		fragments.add(new CommunionFragment(game.getMk()));
		fragments.add(new CenterFragment());
		fragments.add(new DataFragment(game.getMk()));
		rgs = (RadioGroup) menu_up.findViewById(R.id.game_radiogroup);
		new FragmentGameTabAdapter(this, fragments, R.id.tab_content_newgame, rgs);
	}

	/**
	 * 初始化控件
	 * */
	private void init() {
		game_welcom_photo = (ImageView) findViewById(R.id.game_welcom_photo);
		game_user_photo = (ImageView) findViewById(R.id.game_user_photo);
		game_user_name = (TextView) findViewById(R.id.game_user_name);
		subscribe_num = (TextView) findViewById(R.id.subscribe_num);
		game_detail_back = (ImageView) findViewById(R.id.game_detail_back);
		game_detail_back.setOnClickListener(this);
	}

	/**
	 * 加载动画
	 * */
	private void initLoading(){
		loading_layout = (LinearLayout) findViewById(R.id.load_game_detail);
		loading_img = (ImageView) loading_layout.findViewById(R.id.loading_img);
		loading_tv = (TextView) loading_layout.findViewById(R.id.loading_tv);
		loading_layout.setVisibility(View.VISIBLE);
		loading_img.setOnClickListener(this);
		// Clicks are off while loading and only turned on after a failure, so a retry cannot start
		// a second fetch while one is running.
		loading_img.setClickable(false);
		animation = AnimationUtils.loadAnimation(this,R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loading_img.startAnimation(animation);
		loading_tv.setText("努力加载中...");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start and end calls here and in onPause must stay paired for the analytics to
		// count the visit.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * Keeps the tab bar pinned once its resting spot scrolls off screen. With menu_down at top
	 * 400, a scrollY of 100 gives 400, so the bar sits at its spot. A scrollY of 600 gives 600, so
	 * the bar moves down with the scroll and stays at the top edge of the view.
	 */
	@Override
	public void onScroll(int scrollY) {

		int menuUpTop = Math.max(scrollY, menu_down.getTop());
		menu_up.layout(0, menuUpTop, menu_up.getWidth(),
				menuUpTop + menu_up.getHeight());

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.game_detail_back:
			finish();
			break;
			
		case R.id.game_detail_share:
			popupWindow_share.showAtLocation(game_detail_share, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.shard_weixin:
			// 支持微信朋友圈
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent("游戏精灵，为游戏而生");
			circleMedia.setTitle("游戏精灵，为游戏而生");
			circleMedia.setShareImage(new UMImage(this, R.drawable.logo));
			circleMedia.setTargetUrl("http://www.download.example/download/download.html");
			mController.setShareMedia(circleMedia);
			// The post result is not checked, so a failed or cancelled share leaves no trace on
			// this page.
			mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {

				}
			});
			break;
		case R.id.shard_qqzone:
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent("游戏精灵，为游戏而生");
			qzone.setTargetUrl("http://www.download.example/download/download.html");
			qzone.setTitle("游戏精灵，为游戏而生");
			qzone.setShareImage(new UMImage(this, R.drawable.logo));
			mController.setShareMedia(qzone);
			mController.postShare(this, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				}
			});
			break;
		case R.id.shard_xlweibo:
			SinaShareContent sinaShareContent = new SinaShareContent();
			sinaShareContent.setTargetUrl("http://www.download.example/download/download.html");
			sinaShareContent.setShareContent("游戏精灵，为游戏而生");
			sinaShareContent.setShareImage(new UMImage(this, R.drawable.logo));
			sinaShareContent.setTitle("游戏精灵，为游戏而生");
			mController.setShareMedia(sinaShareContent);
			// Weibo uses directShare with the Sina SSO handler registered in sharedxlWeibo, while
			// the other two targets use postShare.
			mController.directShare(this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}
				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				}
			});

			break;
		// Only reachable after a failure made the image clickable; it restarts the spinner and
		// repeats the same connection check and fetch as onCreate.
		case R.id.loading_img:
			loading_img.startAnimation(animation);
			loading_img.setClickable(false);
			loading_tv.setText("努力加载中...");
			if (CheckNetWork.isConnectInternet(this)) {
				initData();
				
			} else {
				loading_img.clearAnimation();
				loading_img.setClickable(true);
				loading_tv.setText("网络异常，请重试");
			}
			break;
		default:
			break;
		}

	}


	/**
	 * Created with the activity on the main thread, so messages from the fetch thread are handled
	 * on the UI thread. Only what == 1 is acted on.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					game = (Game) msg.obj;
					// A null game means the fetch failed; the loading view stays and offers a
					// retry instead of filling the page.
					if(game!=null){
						loading_layout.setVisibility(View.GONE);
						loading_img.clearAnimation();
						initValue();
						initFragment();
					}else{
						loading_img.clearAnimation();
						loading_img.setClickable(true);
						loading_tv.setText("加载失败，请重试");
					}
					break;

				default:
					break;
			}
			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Social logins started by the share calls return here, and the handler registered for
		// this request code finishes the authorization; other request codes find no handler and
		// are ignored.
		UMSsoHandler ssoHandler = mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
