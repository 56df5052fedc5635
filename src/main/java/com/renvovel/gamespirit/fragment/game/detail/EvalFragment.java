/*
 * Shows a game's review list. On each resume it fetches reviews on a worker thread while the
 * shared list is empty. The handler on the main thread then fills that list, and builds the
 * ListView and adapter, which read from it directly. Tapping a row opens the review detail screen
 * with the review's id. The spinner doubles as a retry button after a failure, an empty result or
 * no network.
 */
package com.renvovel.gamespirit.fragment.game.detail;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.NewGameEvalDetailActivity;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.GameDetailService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.ContantMethod;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏测评
 * 
 */
public class EvalFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Created in onCreateView and shared by the handler, the adapter and the item click listener;
	 * its size being zero is what makes onResume load again.
	 */
	private List list;
	private ListView listView;
	private MyAdapter adapter;
	private String uid = "";

	// 加载数据
	private ImageView loading_game_img_eval;
	private LinearLayout loading_game_relative_eval;
	private TextView loading_game_tv_eval;
	private Animation animation;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<GameEval> tempList = (List<GameEval>) msg.obj; // 获取数据的对象
				// A null list means the request failed, while an empty list means there are no
				// reviews. Both leave the spinner clickable so onClick can request again.
				if (tempList == null) {
					loading_game_img_eval.clearAnimation();
					loading_game_img_eval.setClickable(true);
					loading_game_tv_eval.setText("加载失败，请重试");
				} else if (tempList.size() > 0) {
					loading_game_relative_eval.setVisibility(View.GONE);
					loading_game_img_eval.clearAnimation();
					// The current contents are replaced rather than appended, so a repeated load
					// cannot duplicate rows.
					list.clear();
					list.addAll(tempList);
					// Builds a fresh adapter and listener on each successful load, after the list
					// has been filled.
					init();
				} else {
					loading_game_img_eval.clearAnimation();
					loading_game_img_eval.setClickable(true);
					loading_game_tv_eval.setText("暂无数据");
				}
				break;
			default:
				break;
			}
		}
	};
	private String gameid;

	@SuppressLint("ValidFragment")
	public EvalFragment() {
	}

	@SuppressLint("ValidFragment")
	public EvalFragment(String gameid) {
		this.gameid = gameid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_game_eval, container, false);
		list = new ArrayList();
		return rootView;
	}

	private void initLoading() {
		loading_game_relative_eval = (LinearLayout) rootView
				.findViewById(R.id.loading_llayout);

		loading_game_img_eval = (ImageView) rootView.findViewById(R.id.loading_img);

		loading_game_tv_eval = (TextView) rootView.findViewById(R.id.loading_tv);
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();

		animation.setInterpolator(lin);
		
		loading_game_relative_eval.setVisibility(View.VISIBLE);
		loading_game_img_eval.startAnimation(animation);
		loading_game_img_eval.setClickable(false);
		loading_game_tv_eval.setText("努力加载中...");

		loading_game_img_eval.setOnClickListener(this);
	}

	// 初始化界面的相关对象
	private void init() {
		listView = (ListView) rootView.findViewById(R.id.eval_listview);
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);
		// Called after setAdapter so the list already has its rows when passed in.
		ContantMethod.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Rows are read from the fragment's list because the adapter's getItem returns
				// null.
				if (position <= list.size()) {
					// Connectivity is checked before opening the detail screen; when offline only
					// a short toast is shown.
					if (CheckNetWork.isConnectInternet(getActivity())) {
						GameEval gameEval = (GameEval) list.get(position);
						Intent intent = new Intent(getActivity(),
								NewGameEvalDetailActivity.class);
						intent.putExtra("title", "测评");
						// The detail screen receives the review's own id and a fixed title string.
						intent.putExtra("id", gameEval.getMk());
						startActivity(intent);
					} else {
						DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
					}
				}

			}
		});

	}

	private void initData() {
		// Network work stays off the main thread; results arrive only through the handler built on
		// the main thread.
		new Thread() {
			public void run() {
				super.run();
				GameDetailService detailService = new GameDetailService();
				detailService.getGameDetailEval(getActivity(), handler, gameid,
						uid);
			};
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		User user = new UserService(getActivity()).getUser();
		if (user != null) {
			// Refreshed on every resume so a fetch uses the user stored at that moment, or the
			// empty string when none is stored.
			uid = user.getMk();
		}
		// Loads only while nothing has been received, so coming back after a successful load keeps
		// the current rows.
		if (list.size() <= 0) {
			initLoading();
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_game_img_eval.clearAnimation();
				loading_game_img_eval.setClickable(true);
				loading_game_tv_eval.setText("网络异常，请稍后重试");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onPageStart call in onResume under the same page name.
		MobclickAgent.onPageEnd("MainScreen"); // 统计页面
	}

	/**
	 * Reads row count and data straight from the fragment's list; getItem and getItemId return
	 * null and 0, so callers must index that list themselves.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		// 用上下文初始化LayoutInflater
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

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

			ViewHolder viewHolder = null;
			// Only newly inflated rows look up their child views. Recycled rows take the holder
			// stored in their tag, which saves repeated findViewById calls while scrolling.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_game_detail_eval, null);
				viewHolder.detail_eval_item_pic = (ImageView) convertView
						.findViewById(R.id.detail_eval_item_pic);
				viewHolder.detail_eval_item_title = (TextView) convertView
						.findViewById(R.id.detail_eval_item_title);
				viewHolder.detail_eval_item_description = (TextView) convertView
						.findViewById(R.id.detail_eval_item_description);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			GameEval gameEval = (GameEval) list.get(position);
			// Rows with an empty thumbnail show a bundled placeholder instead of calling the image
			// loader.
			if(!StringTools.isEmpty(gameEval.getThumb())){
				LoadImage.getSmailImage(getActivity(), gameEval.getThumb(),
						viewHolder.detail_eval_item_pic, 0);
			} else {
				viewHolder.detail_eval_item_pic.setImageResource(R.drawable.loading_ago_two);
			}

			viewHolder.detail_eval_item_title.setText(gameEval.getTitle());
			viewHolder.detail_eval_item_description.setText(gameEval
					.getDescription());
			
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView detail_eval_item_pic;

		TextView detail_eval_item_title;

		TextView detail_eval_item_description;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same retry path as onResume minus the view lookup; the spinner stays unclickable until
		// the handler or the offline branch re-enables it.
		case R.id.loading_img:
			loading_game_img_eval.startAnimation(animation);
			loading_game_img_eval.setClickable(false);
			loading_game_tv_eval.setText("努力加载中....");
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_game_img_eval.clearAnimation();
				loading_game_img_eval.setClickable(true);
				loading_game_tv_eval.setText("网络异常，请稍后重试");
			}
			break;
		default:
			break;
		}
	}
}
