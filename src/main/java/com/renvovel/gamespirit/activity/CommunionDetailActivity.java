/*
 * Shows one community post and its reply floors. onCreate reads title, id and type from the
 * extras, builds the list with the post as a non-selectable header and starts the loading spinner.
 * initData then passes handler to CommunionHttpService on a worker thread; handler reads what 1 as
 * the result map and what 3 as a network failure. Praise, reply and the collect toggle each run
 * their request on a new thread and come back through handler or runOnUiThread before touching
 * views. These controls are hidden or inactive until a post has loaded, since they read
 * communionDetail.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.CommunionDetail;
import com.renvovel.gamespirit.entity.Discuss;
import com.renvovel.gamespirit.entity.Reply;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.httpservice.CommunionHttpService;
import com.renvovel.gamespirit.httpservice.GameHttpService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.face.FaceConversionUtil;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区帖子详情：帖子（标题、作者、时间、内容、图片）作为列表头，下面是回复楼层。
 * 可赞、回复（需登录）和收藏（datatype 2，我的收藏按此类型打开本页）。
 */
public class CommunionDetailActivity extends Activity implements View.OnClickListener {

	/** 收藏类型：帖子 */
	private static final String COLLECT_TYPE = "2";
	/** 回复社区帖子的maintype */
	private static final String MAIN_TYPE = "2";
	/**
	 * Codes for the reply and praise results, kept apart from 1 and 3, which handler reads as the
	 * outcome of loading the post.
	 */
	private static final int REPLY_RESULT = 5;
	private static final int PRAISE_RESULT = 6;

	private String titleStr, id;
	/** 只有社区列表传type，其他入口（首页、横幅、收藏等）按话题帖处理 */
	private String type = "1";
	/**
	 * Sent as the user id when nobody is logged in; initData replaces it with the logged-in user's
	 * mk.
	 */
	private String uid = "0";

	/**
	 * Null until the first successful load in handler case 1; giveValue, praise and the collect
	 * toggle all read it.
	 */
	private CommunionDetail communionDetail;
	/**
	 * Backing list of MyAdapter; handler clears and refills it in place, so the adapter keeps the
	 * same reference.
	 */
	private List<Discuss> discussList = new ArrayList<Discuss>();
	private MyAdapter adapter;

	private ListView listView;
	private ImageView collect_img, loading_img;
	private TextView head_title, head_author, head_time, head_content, head_replycount, head_praise, loading_tv;
	private LinearLayout head_pictures, loading_llayout, reply_layout;
	private EditText reply_edit;
	private View reply_send;
	private Animation animation;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_communion_detail);
		// Keeps the keyboard closed on entry even though reply_edit can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titleStr = bundle.getString("title");
			id = bundle.getString("id");
			// An empty or missing type keeps the default "1".
			if (!StringTools.isEmpty(bundle.getString("type"))) {
				type = bundle.getString("type");
			}
		}
		// init and initLoading look up every view that the branch below and handler touch, so they
		// must run first.
		init();
		initLoading();
		if (CheckNetWork.isConnectInternet(this)) {
			initData();
		} else {
			loading_img.clearAnimation();
			loading_img.setClickable(true);
			loading_tv.setText("网络异常，请重新加载");
		}
	}

	private void init() {
		findViewById(R.id.communion_detail_back).setOnClickListener(this);
		((TextView) findViewById(R.id.communion_detail_title)).setText(titleStr);
		collect_img = (ImageView) findViewById(R.id.communion_detail_collect);
		collect_img.setImageResource(R.drawable.store);
		// 帖子加载前收藏和回复都不可用
		collect_img.setClickable(false);
		reply_layout = (LinearLayout) findViewById(R.id.communion_reply_layout);
		reply_layout.setVisibility(View.GONE);
		reply_edit = (EditText) findViewById(R.id.communion_reply_edit);
		reply_send = findViewById(R.id.communion_reply_send);
		reply_send.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.communion_detail_listview);
		listView.setVisibility(View.GONE);
		View head = LayoutInflater.from(this).inflate(R.layout.item_communion_detail_head, null);
		head_title = (TextView) head.findViewById(R.id.communion_head_title);
		head_author = (TextView) head.findViewById(R.id.communion_head_author);
		head_time = (TextView) head.findViewById(R.id.communion_head_time);
		head_content = (TextView) head.findViewById(R.id.communion_head_content);
		head_pictures = (LinearLayout) head.findViewById(R.id.communion_head_pictures);
		head_replycount = (TextView) head.findViewById(R.id.communion_head_replycount);
		head_praise = (TextView) head.findViewById(R.id.communion_head_praise);
		head_praise.setOnClickListener(this);
		// Passing false for isSelectable stops taps on the post body from acting as item clicks.
		// It is added before setAdapter, which older Android versions require for header views.
		listView.addHeaderView(head, null, false);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	private void initLoading() {
		loading_llayout = (LinearLayout) findViewById(R.id.loading_llayout);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		loading_tv = (TextView) findViewById(R.id.loading_tv);
		loading_llayout.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		animation.setInterpolator(new LinearInterpolator());
		loading_img.startAnimation(animation);
		loading_img.setClickable(false);
		// The listener is set once here; retry availability is controlled only through
		// setClickable.
		loading_img.setOnClickListener(this);
		loading_tv.setText("努力加载中...");
	}

	/**
	 * Runs on first load, on retry and after a successful reply. Each call re-reads the logged-in
	 * user, so a login in between changes uid, and starts a new thread whose result replaces
	 * discussList as a whole.
	 */
	private void initData() {
		User user = new UserService(this).getUser();
		if (user != null) uid = user.getMk();
		new Thread() {
			public void run() {
				new CommunionHttpService().getCommunionDetail(CommunionDetailActivity.this, handler, id, uid, type);
			}
		}.start();
	}

	/**
	 * A favorite flag of "1" shows the filled icon with a cancel action; any other value shows the
	 * empty icon with a store action.
	 */
	private void giveValue() {
		head_title.setText(communionDetail.getTitle());
		head_author.setText(communionDetail.getAuthor());
		head_time.setText(communionDetail.getUpdatetime());
		head_content.setText(FaceConversionUtil.getInstace().getExpressionString(this, communionDetail.getContent()));
		addPictures(head_pictures, communionDetail.getPictureurl());
		head_replycount.setText("回复：" + communionDetail.getReplycount());
		head_praise.setText("赞 " + communionDetail.getPraisecount());
		collect_img.setClickable(true);
		if ("1".equals(communionDetail.getFavorite())) {
			collect_img.setImageResource(R.drawable.store_true);
			collect_img.setOnClickListener(new CollectOnClickListener("cancle"));
		} else {
			collect_img.setImageResource(R.drawable.store);
			collect_img.setOnClickListener(new CollectOnClickListener("store"));
		}
	}

	/** 图片地址为逗号分隔的列表（可能带结尾逗号），每张一行 */
	private void addPictures(LinearLayout layout, String urls) {
		// Cleared first because the header and recycled floor rows reuse the same layout across
		// reloads.
		layout.removeAllViews();
		if (StringTools.isEmpty(urls)) return;
		for (String url : urls.split(",")) {
			// "a.jpg,b.jpg," splits into two entries, since split drops trailing empty pieces; a
			// blank inner piece such as the " " in "a.jpg, ,b.jpg" is skipped here.
			if (StringTools.isEmpty(url.trim())) continue;
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(0, 8, 0, 0);
			layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			LoadImage.getImage(this, url.trim(), imageView);
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.communion_detail_back:
				finish();
				break;
			case R.id.loading_img:
				// Retry repeats the start sequence of onCreate. The overlay is still visible
				// because a failed load never hid loading_llayout.
				loading_img.startAnimation(animation);
				loading_img.setClickable(false);
				loading_tv.setText("努力加载中...");
				if (CheckNetWork.isConnectInternet(this)) {
					initData();
				} else {
					loading_img.clearAnimation();
					loading_img.setClickable(true);
					loading_tv.setText("网络异常，请重新加载");
				}
				break;
			case R.id.communion_head_praise:
				praise();
				break;
			case R.id.communion_reply_send:
				// Disabled before send() so a double tap cannot post twice; each early return in
				// send() and the REPLY_RESULT case make it clickable again.
				reply_send.setClickable(false);
				send();
				break;
			default:
				break;
		}
	}

	private void praise() {
		// The server flag "1" blocks another praise. PRAISE_RESULT sets the flag after a success,
		// so a second tap is stopped without a request.
		if ("1".equals(communionDetail.getIfpraise())) {
			DialogUtils.shortToast(this, "您已经赞过了");
			return;
		}
		if (!CheckNetWork.isConnectInternet(this)) {
			DialogUtils.shortToast(this, "网络异常，请稍后重试");
			return;
		}
		// The PRAISE_RESULT case makes it clickable again whatever the outcome.
		head_praise.setClickable(false);
		new Thread() {
			public void run() {
				// The new count comes back as a string; PRAISE_RESULT treats an empty value or "0"
				// as a failure.
				String count = new CommunionHttpService().getPraise(CommunionDetailActivity.this, id, uid, type);
				Message message = new Message();
				message.what = PRAISE_RESULT;
				message.obj = count;
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 回复帖子：需登录，内容不能为空；成功后重新加载楼层 */
	private void send() {
		final User user = new UserService(this).getUser();
		if (user == null) {
			reply_send.setClickable(true);
			DialogUtils.initDialogIfLogin(this);
			return;
		}
		// Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
		final String content = StringTools.getString(reply_edit.getText());
		if (StringTools.isEmpty(content.trim())) {
			reply_send.setClickable(true);
			DialogUtils.shortToast(this, "评论内容不能为空");
			return;
		}
		if (!CheckNetWork.isConnectInternet(this)) {
			reply_send.setClickable(true);
			DialogUtils.shortToast(this, "网络异常，请稍后重试");
			return;
		}
		new Thread() {
			public void run() {
				// publicBlog gets the post id in two positions, MAIN_TYPE, the text, the user's mk
				// and nickname, and an empty last argument. Only the "status" entry of the
				// returned map is posted back.
				HashMap map = new GameHttpService().publicBlog(CommunionDetailActivity.this, id, MAIN_TYPE, content,
						user.getMk(), id, user.getNickname(), "");
				Message message = new Message();
				message.what = REPLY_RESULT;
				message.obj = map.get("status");
				handler.sendMessage(message);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					// Both entries are required: a null post or a missing floor list is treated as
					// a failed load and leaves the retry image clickable.
					if (map.get("communionDetail") != null && map.containsKey("discussList")) {
						communionDetail = (CommunionDetail) map.get("communionDetail");
						loading_img.clearAnimation();
						loading_llayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						reply_layout.setVisibility(View.VISIBLE);
						giveValue();
						// Clearing before adding makes a reload after a reply replace the floors
						// instead of appending duplicates.
						discussList.clear();
						discussList.addAll((List<Discuss>) map.get("discussList"));
						adapter.notifyDataSetChanged();
					} else {
						loading_img.clearAnimation();
						loading_img.setClickable(true);
						loading_tv.setText("加载失败，请重试");
					}
					break;
				case 3:
					loading_img.clearAnimation();
					loading_img.setClickable(true);
					loading_tv.setText("网络异常，请重试");
					break;
				case REPLY_RESULT:
					reply_send.setClickable(true);
					if ("1".equals(msg.obj)) {
						reply_edit.setText("");
						imm.hideSoftInputFromWindow(reply_edit.getWindowToken(), 0);
						DialogUtils.shortToast(CommunionDetailActivity.this, "评论成功");
						// Reloads the whole post so the new floor and reply count appear; initData
						// does not bring back the loading overlay.
						initData();
					} else {
						DialogUtils.shortToast(CommunionDetailActivity.this, "评论失败，请检查网络连接");
					}
					break;
				case PRAISE_RESULT:
					head_praise.setClickable(true);
					String count = (String) msg.obj;
					// For example, "12" marks the post as praised and sets the label to "赞 12". An
					// empty value or "0" shows a toast and leaves the flag unset, so the user can
					// try again.
					if (!StringTools.isEmpty(count) && !"0".equals(count)) {
						communionDetail.setIfpraise("1");
						communionDetail.setPraisecount(count);
						head_praise.setText("赞 " + count);
					} else {
						DialogUtils.shortToast(CommunionDetailActivity.this, "点赞失败，请稍后重试");
					}
					break;
			}
		}
	};

	/** 楼层列表，楼中回复逐条加到ll_replies */
	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return discussList.size();
		}

		public Object getItem(int position) {
			return discussList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is none to recycle; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommunionDetailActivity.this).inflate(R.layout.item_communion_detail_floor, null);
				holder.username = (TextView) convertView.findViewById(R.id.floor_username);
				holder.floor = (TextView) convertView.findViewById(R.id.floor_num);
				holder.content = (TextView) convertView.findViewById(R.id.floor_content);
				holder.time = (TextView) convertView.findViewById(R.id.floor_time);
				holder.pictures = (LinearLayout) convertView.findViewById(R.id.floor_pictures);
				holder.replies = (LinearLayout) convertView.findViewById(R.id.floor_replies);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Discuss discuss = discussList.get(position);
			holder.username.setText(discuss.getUsername());
			// Floor "3" shows "3楼"; an empty number shows nothing, rather than "楼" on its own.
			holder.floor.setText(StringTools.isEmpty(discuss.getFloorNum()) ? "" : discuss.getFloorNum() + "楼");
			holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(CommunionDetailActivity.this, discuss.getContent()));
			holder.time.setText(discuss.getInputtime());
			addPictures(holder.pictures, discuss.getImglst());
			// A recycled row still holds the previous floor's reply views, so they are removed
			// before this floor's replies are added.
			holder.replies.removeAllViews();
			List<Reply> replyList = discuss.getReplyList();
			if (replyList != null) {
				for (Reply reply : replyList) {
					TextView tv = new TextView(CommunionDetailActivity.this);
					tv.setPadding(12, 6, 12, 6);
					tv.setTextColor(0xFF555555);
					// With an original author, the line reads "name 回复 original：text"; without
					// one, it reads "name：text".
					String who = StringTools.isEmpty(reply.getOriginalauthor()) ? reply.getUsername()
							: reply.getUsername() + " 回复 " + reply.getOriginalauthor();
					tv.setText(FaceConversionUtil.getInstace().getExpressionString(CommunionDetailActivity.this,
							who + "：" + reply.getContent()));
					holder.replies.addView(tv);
				}
			}
			// The reply block is hidden when this floor has no replies, so no empty box is shown.
			holder.replies.setVisibility(holder.replies.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView username, floor, content, time;
		LinearLayout pictures, replies;
	}

	/** 收藏开关，成功后换成相反动作的监听 */
	private class CollectOnClickListener implements View.OnClickListener {
		/**
		 * "cancle" removes the collect; any other value adds it.
		 */
		private String action;

		public CollectOnClickListener(String action) {
			this.action = action;
		}

		/**
		 * Requires a logged-in user and a network connection. Only a "1" result changes anything:
		 * the UI thread then swaps the icon, the stored favorite flag and this listener for one
		 * with the opposite action.
		 */
		public void onClick(View v) {
			final User user = new UserService(CommunionDetailActivity.this).getUser();
			if (user == null) {
				DialogUtils.initDialogIfLogin(CommunionDetailActivity.this);
				return;
			}
			if (!CheckNetWork.isConnectInternet(getApplicationContext())) {
				DialogUtils.shortToast(CommunionDetailActivity.this, "网络异常，请稍后重试");
				return;
			}
			new Thread() {
				public void run() {
					CollectHttpService httpService = new CollectHttpService();
					if (action.equals("cancle")) {
						if ("1".equals(httpService.cancleAttention(CommunionDetailActivity.this, user.getMk(), id, COLLECT_TYPE))) {
							runOnUiThread(new Runnable() {
								public void run() {
									collect_img.setImageResource(R.drawable.store);
									collect_img.setOnClickListener(new CollectOnClickListener("store"));
									communionDetail.setFavorite("0");
									DialogUtils.shortToast(CommunionDetailActivity.this, "取消成功");
								}
							});
						}
					} else {
						if ("1".equals(httpService.attention(CommunionDetailActivity.this, user.getMk(), id, COLLECT_TYPE))) {
							runOnUiThread(new Runnable() {
								public void run() {
									collect_img.setImageResource(R.drawable.store_true);
									collect_img.setOnClickListener(new CollectOnClickListener("cancle"));
									communionDetail.setFavorite("1");
									DialogUtils.shortToast(CommunionDetailActivity.this, "收藏成功");
								}
							});
						}
					}
				}
			}.start();
		}
	}
}
