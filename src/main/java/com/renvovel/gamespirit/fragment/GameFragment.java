/*
 * Hosts a three-page ViewPager of child fragments under a row of three tab labels, with a cursor
 * image that slides beneath the selected label. A page is selected either by swiping or by tapping
 * a label. Either way the labels are restyled: the selected one gets its "end" drawable and white
 * text, and the others get their "ago" drawable and grey text. Its number, 1 to 3, is also stored
 * as "pubtype" in the "gameSpirit" preferences. onActivityCreated must run initImageView before
 * initViewPage, because the page listener created there computes its slide distances from offset
 * and bmpW when it is constructed.
 */
package com.renvovel.gamespirit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.SearchActivity;
import com.renvovel.gamespirit.fragment.game.FragmentAll;
import com.renvovel.gamespirit.fragment.game.FragmentAttention;
import com.renvovel.gamespirit.fragment.game.FragmentRecommand;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏
 * 
 */
public class GameFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated once in onCreateView; every later findViewById call goes through it.
	 */
	private View rootView;// 缓存Fragment view
	private Activity activity;
	private ImageView cursor;// 动画图片
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private TextView game_recom, game_all, game_attention;
	private ImageView jump_search;
	/**
	 * Left margin that centres the cursor under the first label, in pixels; set by initImageView.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page shown before the current selection; onPageSelected reads it to choose where the slide
	 * starts.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width of the scroll_line drawable, which is the cursor's own width.
	 */
	private int bmpW;// 动画图片宽度
	private SharedPreferencesHelper sharedPreferencesHelper;

	public GameFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("GameFragment____onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_game, container, false);
		return rootView;
	}

	/**
	 * 加载视图
	 */
	private void initViewPage() {
		// Built only after initImageView has set offset and bmpW, since MyOnPageChangeListener
		// captures them in its field initializers.
		viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
		fragments = new ArrayList<Fragment>();
		Fragment fragmentRecommand = new FragmentRecommand();
		Fragment fragmentAll = new FragmentAll();
		Fragment fragmentAttention = new FragmentAttention();
		// Insertion order fixes the page indices: 0 is recommended, 1 is all, 2 is attention. The
		// tab listeners and the pubtype values 1 to 3 rely on this order.
		fragments.add(fragmentRecommand);
		fragments.add(fragmentAll);
		fragments.add(fragmentAttention);
		// The child fragment manager makes these nested pages belong to this fragment rather than
		// to the activity.
		viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(),
				fragments));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initImageView() {
		cursor = (ImageView) rootView.findViewById(R.id.cursor);

		// The drawable is decoded only to read its width; the bitmap itself is not kept.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.scroll_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The usable width is taken as 20 pixels less than the display width and is split into
		// three equal label slots.
		int screenW = dm.widthPixels - 20;// 获取分辨率宽度
		// Centres the cursor in the first slot. Example: with a 1080 px display and a 100 px
		// cursor, screenW is 1060, 1060/3 is 353 in integer division, and (353-100)/2 gives an
		// offset of 126.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		// Moves the image by offset inside the ImageView; the slide animations later add their
		// translation on top of this starting point.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views and listeners are wired only while attached to an activity; otherwise every field
		// set below stays null.
		if (getActivity() != null) {
			sharedPreferencesHelper = new SharedPreferencesHelper(
					getActivity(), "gameSpirit");
			game_recom = (TextView) rootView.findViewById(R.id.game_recom);
			game_all = (TextView) rootView.findViewById(R.id.game_all);
			game_attention = (TextView) rootView
					.findViewById(R.id.game_attention);
			jump_search = (ImageView) rootView.findViewById(R.id.jump_search);
			jump_search.setOnClickListener(this);
			initImageView();
			initViewPage();
			// The indices passed here must match the page order in initViewPage.
			game_recom.setOnClickListener(new MyOnClickListener(0));
			game_all.setOnClickListener(new MyOnClickListener(1));
			game_attention.setOnClickListener(new MyOnClickListener(2));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search icon is registered with this listener, so any other id falls through and
		// does nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.jump_search: {
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts MobclickAgent's page timing under "MainScreen"; onPause ends it with the same
		// name so the start and end pair up.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); // 统计页面
	}

	/**
	 * ViewPage动画监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance from one slot's cursor position to the next: two margins plus the cursor width.
		 * With the numbers above, 126*2+100 gives 352.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		/**
		 * Distance from the first slot to the third, for example 704.
		 */
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				// Calls the child's onResume directly each time its page is selected, on top of
				// the calls the framework makes.
				fragments.get(0).onResume();// 推荐游戏
				// Writes the shared "pubtype" selection. MyOnClickListener writes the same value
				// for the same index.
				sharedPreferencesHelper.putValue("pubtype", "1");// 1.推荐， 2.全部，
																	// 3.关注
				game_recom.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_tj_end), null, null, null);
				game_all.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_qb_ago), null, null, null);
				game_attention.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_dy_ago), null, null, null);
				game_recom.setTextColor(Color.parseColor("#ffffff"));
				game_all.setTextColor(Color.parseColor("#adadad"));
				game_attention.setTextColor(Color.parseColor("#adadad"));
				// The slide starts at the x position of the previous page and ends at this page's
				// x (0, one or two). Example: moving from page 2 to page 0 slides from 704 back to
				// 0.
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				fragments.get(1).onResume();// 全部游戏
				sharedPreferencesHelper.putValue("pubtype", "2");// pubtype类型
																	// 1.推荐，
																	// 2.全部， 3.关注
				game_recom.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_tj_ago), null, null, null);
				game_all.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_qb_end), null, null, null);
				game_attention.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_dy_ago), null, null, null);
				game_recom.setTextColor(Color.parseColor("#adadad"));
				game_all.setTextColor(Color.parseColor("#ffffff"));
				game_attention.setTextColor(Color.parseColor("#adadad"));
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				fragments.get(2).onResume();// 关注
				sharedPreferencesHelper.putValue("pubtype", "3");// pubtype类型
																	// 1.推荐，
																	// 2.全部， 3.关注
				game_recom.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_tj_ago), null, null, null);
				game_all.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_qb_ago), null, null, null);
				game_attention.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_dy_end), null, null, null);
				game_recom.setTextColor(Color.parseColor("#adadad"));
				game_all.setTextColor(Color.parseColor("#adadad"));
				game_attention.setTextColor(Color.parseColor("#ffffff"));
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			default:
				break;
			}
			// Updated only after the switch, because each case needs the previous index to pick
			// the start of the slide.
			currIndex = position;
			// Fill-after keeps the cursor at its end position once the 300 ms slide finishes, so
			// the next slide starts where this one stopped.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 界面描述：标题事件监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this label selects, from 0 to 2.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			// When this changes the page, the ViewPager also invokes onPageSelected, which moves
			// the cursor and restyles the labels again.
			viewPager.setCurrentItem(index);// 切换到对应页卡
			// The final else branch handles index 2 and any other value.
			if (index == 0) {
				sharedPreferencesHelper.putValue("pubtype", "1");// pubtype类型 1.推荐，
																	// 2.全部， 3.关注
				game_recom.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_tj_end), null, null, null);
				game_all.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_qb_ago), null, null, null);
				game_attention.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_dy_ago), null, null, null);
				game_recom.setTextColor(Color.parseColor("#ffffff"));
				game_all.setTextColor(Color.parseColor("#adadad"));
				game_attention.setTextColor(Color.parseColor("#adadad"));
			} else if (index == 1) {
				sharedPreferencesHelper.putValue("pubtype", "2");// pubtype类型
																	// 1.推荐，
																	// 2.全部， 3.关注
				game_recom.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_tj_ago), null, null, null);
				game_all.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_qb_end), null, null, null);
				game_attention.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_dy_ago), null, null, null);
				game_recom.setTextColor(Color.parseColor("#adadad"));
				game_all.setTextColor(Color.parseColor("#ffffff"));
				game_attention.setTextColor(Color.parseColor("#adadad"));
			} else {
				sharedPreferencesHelper.putValue("pubtype", "3");// pubtype类型
																	// 1.推荐，
																	// 2.全部， 3.关注
				game_recom.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_tj_ago), null, null, null);
				game_all.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_qb_ago), null, null, null);
				game_attention.setCompoundDrawables(
						LoadImage.getDrawable(getActivity(),
								R.drawable.game_dy_end), null, null, null);

				game_recom.setTextColor(Color.parseColor("#adadad"));
				game_all.setTextColor(Color.parseColor("#adadad"));
				game_attention.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}

	/**
	 * 界面描述：推荐、全部、关注 适配器
	 */
	private class MyFragmentAdapter extends FragmentStatePagerAdapter {
		/**
		 * The same fragment instances created in initViewPage; getItem hands these back rather
		 * than creating new ones.
		 */
		private List<Fragment> fragmentList;

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The constructor initViewPage uses; it supplies the list that getItem and getCount read.
		 */
		public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.fragmentList = list;
		}

		@Override
		public Fragment getItem(int position) {
			// Position always lies between 0 and getCount()-1, which here means 0 to 2.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}
