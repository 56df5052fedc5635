/*
 * Runs the community screen: three pages in a ViewPager with matching tab labels, a game filter
 * and a publish button. The chosen game's mk is kept in preference "sort_game_id", where "" means
 * all games. It is handed to the page on show, both when a page is selected and when a game is
 * picked. Picking a game requests the game list on a background thread when online, and the
 * handler opens the chooser once the reply arrives; offline, the chooser opens at once. Publishing
 * needs a stored user and records the current page's type before it starts the publish screen.
 */
package com.renvovel.gamespirit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.PublishBlogActivity;
import com.renvovel.gamespirit.entity.PopupGame;
import com.renvovel.gamespirit.fragment.community.ChatFragment;
import com.renvovel.gamespirit.fragment.community.GamePhotoFragment;
import com.renvovel.gamespirit.fragment.community.GameTalkFragment;
import com.renvovel.gamespirit.httpservice.CommunionHttpService;
import com.renvovel.gamespirit.services.PopupGameService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区: a pager of the talk, photo and chat lists, a game filter (pref "sort_game_id") and the
 * publish button, which posts the current page's type (pref "pubtype").
 */
public class CommunityFragment extends Fragment implements View.OnClickListener {

	/**
	 * TITLES, TYPES, the three tab views and the fragments list are parallel by index: index 1 is
	 * the photo tab, page and type everywhere. Reordering one without the others mislabels tabs or
	 * posts the wrong type.
	 */
	private static final String[] TITLES = { "游戏探讨", "游戏炫照", "闲聊" };
	private static final String[] TYPES = { GameTalkFragment.TYPE, GamePhotoFragment.TYPE,
			ChatFragment.TYPE };
	/**
	 * The what code that handleMessage matches; it is passed along with the handler to the game
	 * list request.
	 */
	private static final int RESULT_GAMES = 1;

	private View rootView;
	private ViewPager viewPager;
	private TextView[] tabs;
	private TextView community_game_choice;
	private List<Fragment> fragments;
	private SharedPreferencesHelper sharedPreferencesHelper;

	/** The game list request ends here; the chooser then reads the popupgame table. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply can arrive after the fragment has been detached. showGameDialog needs the
			// activity for its services and dialog, so the reply is dropped then.
			if (msg.what == RESULT_GAMES && getActivity() != null) {
				showGameDialog();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here (false); the fragment machinery adds the view to the container itself.
		rootView = inflater.inflate(R.layout.frg_community, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every view and the preference helper are set up only when an activity exists. Otherwise
		// the fields stay null, and the click and page handlers would have nothing to work on.
		if (getActivity() != null) {
			sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
			community_game_choice = (TextView) rootView.findViewById(R.id.community_game_choice);
			community_game_choice.setOnClickListener(this);
			rootView.findViewById(R.id.community_publish).setOnClickListener(this);
			// getValue returns "" when unset, so the label is left at its layout default for "all
			// games". A stored mk not found in the local table also leaves the label unchanged.
			String gameId = sharedPreferencesHelper.getValue("sort_game_id");
			if (!StringTools.isEmpty(gameId)) {
				PopupGame popupGame = new PopupGameService(getActivity()).getPopupGameByMk(gameId);
				if (popupGame != null) {
					community_game_choice.setText(popupGame.getPopupname());
				}
			}
			tabs = new TextView[] { (TextView) rootView.findViewById(R.id.community_tab_talk),
					(TextView) rootView.findViewById(R.id.community_tab_photo),
					(TextView) rootView.findViewById(R.id.community_tab_chat) };
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setText(TITLES[i]);
				// The loop variable cannot be captured by the anonymous listener, so each tab gets
				// its own final copy of its page index.
				final int index = i;
				tabs[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(index);
					}
				});
			}
			// Must run after tabs is filled, because initViewPager calls selectTab, which loops
			// over tabs.
			initViewPager();
		}
	}

	private void initViewPager() {
		// The list order must match TITLES, TYPES and the tab views. The same instances are reused
		// by the adapter and by filterPage, so a filter reaches the page actually shown.
		fragments = new ArrayList<Fragment>();
		fragments.add(new GameTalkFragment());
		fragments.add(new GamePhotoFragment());
		fragments.add(new ChatFragment());
		viewPager = (ViewPager) rootView.findViewById(R.id.community_pager);
		// A child fragment manager, because these pages are nested inside this fragment.
		viewPager.setAdapter(new CommunityAdapter(getChildFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				// The game filter applies to whichever page is shown.
				filterPage(position, sharedPreferencesHelper.getValue("sort_game_id"));
			}
		});
		// onPageSelected does not fire for the page shown first, so tab 0 is highlighted by hand.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab is white and the rest grey; the colours are parsed on each call.
			tabs[i].setTextColor(Color.parseColor(i == position ? "#ffffff" : "#adadad"));
		}
	}

	/**
	 * The page at position receives the game mk through its onResume(String). Any fragment that is
	 * not a talk or photo page is treated as the chat page.
	 */
	private void filterPage(int position, String gameId) {
		Fragment fragment = fragments.get(position);
		if (fragment instanceof GameTalkFragment) {
			((GameTalkFragment) fragment).onResume(gameId);
		} else if (fragment instanceof GamePhotoFragment) {
			((GamePhotoFragment) fragment).onResume(gameId);
		} else {
			((ChatFragment) fragment).onResume(gameId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_game_choice:
			// Online, the game list is requested first, so the chooser lists fresh games when the
			// handler fires.
			if (CheckNetWork.isConnectInternet(getActivity())) {
				// The Context is taken on the main thread before the thread starts, since
				// getActivity may return null by the time run executes.
				final Context context = getActivity();
				new Thread() {
					@Override
					public void run() {
						super.run();
						// Runs off the main thread; the result comes back through handler with
						// what RESULT_GAMES, and handleMessage opens the chooser on the main
						// thread.
						new CommunionHttpService().getSuoYinCommunion(context, handler, RESULT_GAMES);
					}
				}.start();
			} else {
				// Offline, the chooser offers the games stored by an earlier request.
				showGameDialog();
			}
			break;
		case R.id.community_publish:
			// PublishBlogActivity sends the stored user's id, so a user is required.
			if (new UserService(getActivity()).getUser() == null) {
				DialogUtils.initDialogIfLogin(getActivity());
				break;
			}
			// The current page index picks both the type stored under "pubtype" and the title sent
			// along; for example, page 2 gives TYPES[2] and TITLES[2].
			int page = viewPager.getCurrentItem();
			// Stored before startActivity, so it is already written when the publish screen
			// starts.
			sharedPreferencesHelper.putValue("pubtype", TYPES[page]);
			Intent intent = new Intent(getActivity(), PublishBlogActivity.class);
			// The current game filter is forwarded, and it is "" when "all" is selected.
			intent.putExtra("id", sharedPreferencesHelper.getValue("sort_game_id"));
			intent.putExtra("title", TITLES[page]);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** "全部" first, then the games of the popupgame table. */
	private void showGameDialog() {
		// Read from the local popupgame table. The list is final because the click listener
		// indexes into it after this method returns.
		final List<PopupGame> games = new PopupGameService(getActivity()).getPopupList();
		// One extra slot for the "all" entry. With two games, names has length 3: all, game 0,
		// game 1.
		final String[] names = new String[games.size() + 1];
		names[0] = "全部";
		for (int i = 0; i < games.size(); i++) {
			names[i + 1] = games.get(i).getPopupname();
		}
		new AlertDialog.Builder(getActivity()).setTitle("选择游戏")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Entry 0 stores "" for all games. Any other entry maps back one place, so
						// tapping entry 2 stores games.get(1).getMk().
						String gameId = which == 0 ? "" : games.get(which - 1).getMk();
						sharedPreferencesHelper.putValue("sort_game_id", gameId);
						community_game_choice.setText(names[which]);
						// Only the visible page is refreshed now; the other pages pick up the
						// stored filter from onPageSelected when shown.
						filterPage(viewPager.getCurrentItem(), gameId);
					}
				}).show();
	}

	private class CommunityAdapter extends FragmentPagerAdapter {

		public CommunityAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances rather than new ones, so the adapter and filterPage
			// refer to the same page objects.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
