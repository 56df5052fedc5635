/*
 * Shows the detail of one gift pack chosen by the "mk" extra and lets a logged-in user claim or
 * scavenge a card number from it. onCreate binds the views, shows a spinning loading view and
 * starts a background thread that asks GiftHttpService for the detail, which comes back to handler
 * on the main thread. A message with what 1 and a Gift fills the screen through giveValue, which
 * also stores the gift's mk in giftid for the later requests; what 1 with null, or what 2, turns
 * the spinner into a retry button. Claim and scavenge each run their request on a new thread and
 * build their dialogs back on the UI thread through runOnUiThread.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.Gift;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.GiftHttpService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.image.LoadImage;

import java.util.HashMap;

public class GiftActivity extends Activity implements View.OnClickListener{
	/**
	 * Detail fields filled by giveValue; progress_rate and rate are sized by weight inside a
	 * LinearLayout so that together they draw the remaining share.
	 */
	private TextView gift_detail_gametitle,
					 gift_detail_title,
					 gift_detail_endtime,
					 gift_detail_content,
					 gift_detail_explain,
					 gift_detail_remark,
					 progress_rate,rate,
					 gift_get_num,
					 gift_tao_num;
	private ImageView  gift_detail_img;
	private ScrollView gift_scroll;
	private LinearLayout loading_layout;
	private ImageView loading_img;
	private TextView loading_tv;
	private Animation animation;
	/**
	 * Gift id from the launching intent, passed to getGiftDetail; it stays null when the extra is
	 * absent.
	 */
	private String mk;
	/**
	 * The loaded gift's mk, set by giveValue and sent by the claim and scavenge requests; it is
	 * empty until a detail has arrived.
	 */
	private String giftid = "";
	/**
	 * One dialog shared by claim and scavenge: shown before their thread starts and dismissed on
	 * the UI thread when the reply comes back.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		Bundle bundle = getIntent().getExtras();
		// Only a present "mk" key is read; otherwise mk stays null and is still passed to
		// getGiftDetail.
		if(bundle.containsKey("mk")) {
			mk = bundle.getString("mk");
		}
		findViewById(R.id.gift_back).setOnClickListener(this);
		progressDialog = DialogUtils.getProgressDialog(GiftActivity.this, "获取中...");
		
		// init and initLoading bind every view before initData starts the request, because the
		// handler may touch these fields as soon as the request thread posts.
		init();
		initLoading();
		initData();
	}
	
	private void initLoading() {
		gift_scroll = (ScrollView) findViewById(R.id.gift_scroll);
		// The detail stays hidden until a Gift arrives; the handler then swaps it with
		// loading_layout.
		gift_scroll.setVisibility(View.GONE);
		loading_layout = (LinearLayout) findViewById(R.id.loading_llayout);
		loading_img = (ImageView) loading_layout.findViewById(R.id.loading_img);
		loading_tv = (TextView) loading_layout.findViewById(R.id.loading_tv);
		loading_layout.setVisibility(View.VISIBLE);
		// The listener makes the view clickable, so it is set first and the spinner takes no taps
		// while the first request runs.
		loading_img.setOnClickListener(this);
		loading_img.setClickable(false);
		animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		// A linear interpolator keeps the spin at a constant speed, so repeated loops join without
		// easing in and out.
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loading_img.startAnimation(animation);
		loading_tv.setText("努力加载中...");
	}
	
	private void init() {
		gift_detail_gametitle = (TextView) findViewById(R.id.gift_detail_gametitle);
		gift_detail_title = (TextView) findViewById(R.id.gift_detail_title);
		gift_detail_img = (ImageView) findViewById(R.id.gift_detail_img);
		progress_rate = (TextView) findViewById(R.id.progress_rate);
		rate = (TextView) findViewById(R.id.rate);
		gift_detail_endtime = (TextView) findViewById(R.id.gift_detail_endtime);
		gift_detail_content = (TextView) findViewById(R.id.gift_detail_content);
		gift_detail_explain = (TextView) findViewById(R.id.gift_detail_explain);
		gift_detail_remark = (TextView) findViewById(R.id.gift_detail_remark);
		gift_get_num = (TextView) findViewById(R.id.gift_get_num);
		gift_tao_num = (TextView) findViewById(R.id.gift_tao_num);
		gift_get_num.setOnClickListener(this);
		gift_tao_num.setOnClickListener(this);
	}
	
	/**
	 * Copies a loaded Gift into the views and derives the remaining-share bar from its total and
	 * sent counts; it runs on the main thread, called from the handler.
	 */
	private void giveValue(Gift gift) {
		// The claim and scavenge buttons send this id, not the intent's mk.
		giftid = gift.getMk();
		gift_detail_gametitle.setText(gift.getGametitle());
		gift_detail_title.setText(gift.getTitle());
		LoadImage.getSmailImage(GiftActivity.this, gift.getIconurl(), gift_detail_img, 0);
		gift_detail_endtime.setText("有效期："+gift.getEndtime());
		gift_detail_content.setText(gift.getContent());
		gift_detail_explain.setText(gift.getExplain());
		gift_detail_remark.setText(gift.getRemark());
		Log.i("chyy",gift.getSendcount() + "    ::" +gift.getTotle() );
		// Totle and Sendcount must be decimal integer strings; Integer.parseInt throws on anything
		// else, including null or empty.
		double rest = Integer.parseInt(gift.getTotle()) - Integer.parseInt(gift.getSendcount());
		double total = Integer.parseInt(gift.getTotle());
		// Three cases follow: some left and some sent draws a weighted bar; some left and none
		// sent hides the rate label; none left hides the bar and shows a full-width 0.0%.
		if(Integer.parseInt(gift.getTotle()) - Integer.parseInt(gift.getSendcount()) != 0) {    //有剩余的
			rate.setVisibility(View.VISIBLE);
			if(Integer.parseInt(gift.getTotle()) - Integer.parseInt(gift.getSendcount()) != Integer.parseInt(gift.getTotle())) {  //有领取的
				// The remaining share in whole percent, used as a layout weight. With total 200 and
				// sent 50: 75, progress weight 0.75, rate weight 1.2 - 0.75 = 0.45, label "75%".
				int percent = (int) (rest * 100 / total);
				// Truncation makes the weights coarse: total 3 and sent 1 give 200 / 3 = 66.67, so
				// percent 66, bar weight 0.66 and label weight about 0.54.
				progress_rate.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, percent / 100f));
				// The two weights always sum to 1.2, so the label takes what the bar leaves plus a
				// fixed 0.2 share.
				double  rateWeight = 1.2 - percent / 100f;
				rate.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) rateWeight));
				rate.setText(percent+"%");
			} else { //没有领取时
				// Nothing sent yet: the label is hidden and progress_rate keeps the layout it
				// already had.
				rate.setVisibility(View.GONE);
			}
		} else {   //没有剩余了
			progress_rate.setVisibility(View.GONE);
			rate.setVisibility(View.VISIBLE);
			// With the bar gone, weight 1 alone lets the label fill the row.
			rate.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			rate.setText("0.0%");
		}
		
	}
	
	//初始化数据
	private void initData() {
		// Runs the detail request off the main thread; getGiftDetail reports back only through
		// handler, so no view is touched here.
		new Thread(){
			public void run() {
				super.run();
				GiftHttpService giftHttpService = new GiftHttpService();
				giftHttpService.getGiftDetail(GiftActivity.this,handler,mk);
			};
		}.start();
	}
	/**
	 * Created on the main thread without a looper argument, so it is bound to the main looper and
	 * handleMessage may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:    // 获取到详情
				Gift gift = (Gift) msg.obj;
				// A null Gift is handled like what 2: the spinner stops and becomes tappable,
				// leading to the loading_img case in onClick.
				if(gift != null) {
					loading_layout.setVisibility(View.GONE);
					gift_scroll.setVisibility(View.VISIBLE);
					giveValue(gift);
				} else {  //为null时
					loading_img.clearAnimation();
					loading_tv.setText("加载失败，请重试");
					loading_img.setClickable(true);
				}
				break;
			case 2:
				loading_img.clearAnimation();
				loading_tv.setText("加载失败，请重试");
				loading_img.setClickable(true);
				break;	
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_back:
			finish();
			break;
		// Claiming needs a stored user, because the request carries the user's mk; without one a
		// login prompt is shown instead.
		case R.id.gift_get_num:   //领号
			UserService userService = new UserService(this);
			final User user = userService.getUser();
			if(user != null) {
				if(CheckNetWork.isConnectInternet(this)) {
					progressDialog.show();
					new Thread(){
				    	public void run() {
				    		super.run();
				    		GiftHttpService giftHttpService = new GiftHttpService();
							// The reply map's "flag" selects the outcome: 1 success with
							// "cardnum", 2 already claimed, 3 none left; any other value,
							// including a missing flag, falls to the network message.
							final HashMap<String, String> hashMap = giftHttpService.getCardNum(GiftActivity.this,giftid,user.getMk());
					    	// The dialog and toasts must be built on the main thread, so the
					    	// result is handed over through runOnUiThread.
					    	runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									if("1".equals(hashMap.get("flag"))) {  //获取成功
										final AlertDialog dialog = new AlertDialog.Builder(GiftActivity.this).create();
										// The custom layout is set on the dialog's window after
										// show, and its views are then looked up in that window,
										// not in the activity.
										dialog.show();
										Window window = dialog.getWindow();
										window.setContentView(R.layout.dialog_gift);
										TextView card_num = (TextView) window.findViewById(R.id.card_num);
										card_num.setText(hashMap.get("cardnum"));
										TextView copy = (TextView) window.findViewById(R.id.gift_dialog_copy);
										TextView cancel = (TextView) window.findViewById(R.id.gift_dialog_cancle);
										cancel.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
										copy.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Copying keeps the dialog open; only the cancel
												// button dismisses it.
												ClipboardManager cm = (ClipboardManager)  
												        getSystemService(Context.CLIPBOARD_SERVICE);  
												cm.setText(hashMap.get("cardnum"));
											}
										});
									} else if("2".equals(hashMap.get("flag"))){  //已领取过
										DialogUtils.shortToast(GiftActivity.this, "您已领取过");
									} else if("3".equals(hashMap.get("flag"))) { //礼包已发完
										DialogUtils.shortToast(GiftActivity.this, "礼包已发完");
									} else {
										DialogUtils.shortToast(GiftActivity.this, "请检查网络连接");
									}
								}
							});
				    	};
				    }.start();
				} else {
					DialogUtils.shortToast(this, "请检查网络连接");
				}
			} else {
				DialogUtils.initDialogIfLogin(this);
			}
			break;
		case R.id.gift_tao_num:      //淘号
			// Scavenging also needs a stored user, though the request sends only giftid.
			UserService userService1 = new UserService(this);
			final User user1 = userService1.getUser();
			if(user1 != null) {
				if(CheckNetWork.isConnectInternet(this)) {
					progressDialog.show();
					new Thread(){
				    	public void run() {
				    		super.run();
				    		GiftHttpService giftHttpService = new GiftHttpService();
							// The reply's "cardnum" is empty when no number was found.
							final HashMap<String, String> hashMap = giftHttpService.getCardNumTao(GiftActivity.this,giftid);
					    	runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									// Unlike claiming, the dialog is always shown, holding either
									// the number or a too-late message.
									final AlertDialog dialog = new AlertDialog.Builder(GiftActivity.this).create();
									dialog.show();
									Window window = dialog.getWindow();
									window.setContentView(R.layout.dialog_gift_comeon);
									final TextView card_num = (TextView) window.findViewById(R.id.card_num);
									final TextView gift_come_on = (TextView) window.findViewById(R.id.gift_come_on);
									// An empty number hides the retry button; a missing key is not
									// equal to "", so it takes the other branch.
									if("".equals(hashMap.get("cardnum"))) {   //没获取到
										card_num.setText("你来晚了");
										gift_come_on.setVisibility(View.GONE);
									} else {
										gift_come_on.setVisibility(View.VISIBLE);
										card_num.setText(hashMap.get("cardnum"));
									}
									TextView copy = (TextView) window.findViewById(R.id.gift_dialog_copy);
									TextView cancel = (TextView) window.findViewById(R.id.gift_dialog_cancle);
									
									// Each tap asks for another number on its own thread; taps can
									// overlap, and the last non-empty reply to arrive is the one
									// left shown.
									gift_come_on.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											new Thread(){
										    	public void run() {
										    		super.run();
										    		GiftHttpService giftHttpService = new GiftHttpService();
													// The shown code is replaced only when a non-empty
													// number comes back.
													final HashMap<String, String> hashMap = giftHttpService.getCardNumTao(GiftActivity.this,giftid);
											    	runOnUiThread(new Runnable() {
														public void run() {
															if(!"".equals(hashMap.get("cardnum"))) {
																card_num.setText(hashMap.get("cardnum"));
															}
														}
													});
										    	};
										    }.start();
										}
									});
									cancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									copy.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ClipboardManager cm = (ClipboardManager)  
											        getSystemService(Context.CLIPBOARD_SERVICE);  
											// The code shown, which a retry may have replaced.
											cm.setText(card_num.getText());
										}
									});
								}
							});
				    	};
				    }.start();
				} else {
					DialogUtils.shortToast(this, "请检查网络连接");
				}
			} else {
				DialogUtils.initDialogIfLogin(this);
			}
			break;
		// Retry path, reachable only after a failure has made the spinner clickable.
		case R.id.loading_img:     //重新加载
			loading_img.startAnimation(animation);
			loading_img.setClickable(false);
			loading_tv.setText("努力加载中...");
			// Without a network the retry ends at once with another message and the spinner stays
			// tappable; otherwise initData starts a fresh request whose result again reaches
			// handler.
			if(CheckNetWork.isConnectInternet(this)) {
				initData();
			} else {
				loading_img.clearAnimation();
				loading_img.setClickable(true);
				loading_tv.setText("网络异常，请重试");
			}
			break;
		}
	}
}
