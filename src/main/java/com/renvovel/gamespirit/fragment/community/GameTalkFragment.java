/*
 * Shows a scrolling list of game-discussion posts for the game category whose id is stored under
 * "sort_game_id" in the "gameSpirit" preferences. Rows come from the local list that
 * CommunionService returns for that id; when that list is empty, a spinning overlay is shown and a
 * worker thread calls CommunionHttpService.getCommunion, passing the shared handler and a result
 * code. The handler, on the looper that built the fragment, reads the String in msg.obj ("1"
 * success, "0" no data, anything else failure), reloads the local list and redraws.
 * Pull-to-refresh and load-more follow the same thread-then-handler path, and the load-more page
 * counter is rolled back whenever a page is not delivered.
 */
package com.renvovel.gamespirit.fragment.community;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.CommunionDetailActivity;
import com.renvovel.gamespirit.adapter.CommunionTalkGridAdapter;
import com.renvovel.gamespirit.entity.Communion;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CommunionHttpService;
import com.renvovel.gamespirit.services.CommunionService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.CircleImageView;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull listener for the XListView and as the click listener for the overlay's
 * retry image.
 */
public class GameTalkFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener{

    private XListView xListView;
    private View rootView;
    private CommunionService communionService;
    private List<Communion> communionList;
    private MyAdapter myAdapter;
    /**
     * Set to true by every onResume and read only by setUserVisibleHint.
     */
    public boolean UPDATA_MARK = false;                                                      //数据更新控制
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Category id sent with every local query and request; re-read from preferences in
     * onCreateView and updataData.
     */
    private String id = "";                                                                  //游戏分类ID
    /**
     * Static, so shared by every instance; this file only reads it, as the page for first loads
     * and refreshes.
     */
    public static Integer REFRESHPAGE = 1;
    /**
     * Static load-more page counter: onRefresh resets it to 1, and onLoadMore raises it before
     * asking. Example: after a refresh it is 1, the next load-more asks for page 2, and if page 2
     * is not delivered it drops back to 1 so the next attempt asks for page 2 again.
     */
    public static Integer LOADMOREPAGE = 1;
    /**
     * The three result codes travel as msg.what and select the branch in the handler.
     */
    public static final int RESULT_ONE = 1;                                                  //获取最近数据
    public static final int RESULT_REFRESH = 2;                                              //刷新数据
    public static final int RESULT_LOADMORE = 3;                                             //加载更多数据
    /**
     * Type value sent with every request from this list.
     */
    public static final String TYPE = "1";
    /**
     * Stays "0" until onRefresh or onLoadMore finds a logged-in user, so first loads from initData
     * send "0" until then.
     */
    private String uid = "0";
    /**
     * Overlay views filled by init; the image doubles as a retry button once it is made clickable.
     */
    private LinearLayout loading_commu_relative_talk;
    private ImageView loading_commu_img_talk;
    private TextView loading_commu_tv_talk;
    private Animation animation;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && UPDATA_MARK) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_communion_gametalk, container, false);
        // Everything below needs the activity as a context; without it the bare view is returned
        // and the list, adapter and overlay stay unset.
        if (this.getActivity() != null) {
            communionService = new CommunionService(getActivity());
            communionList = new ArrayList<>();
            sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
            id = sharedPreferencesHelper.getValue("sort_game_id");
            // init must run before initLoading, because initLoading uses the overlay views that
            // init looks up.
            init();
            initLoading();
            // Cached rows are shown at once with no request; only an empty cache leads to the
            // network or to the offline retry state.
            if (communionService.getCommunionTalkList(id).size() > 0) {
                loading_commu_relative_talk.setVisibility(View.GONE);
                loading_commu_img_talk.clearAnimation();
                communionList.clear();
                communionList.addAll(communionService.getCommunionTalkList(id));
                myAdapter.notifyDataSetChanged();
            } else {
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    initData();
                } else {
                    loading_commu_img_talk.clearAnimation();
                    // Making the image clickable is what turns the overlay into a retry button
                    // handled by onClick.
                    loading_commu_img_talk.setClickable(true);
                    loading_commu_tv_talk.setText("网络异常，请稍后重试");
                }
            }
        }
        return rootView;
    }

    /**
     * Ends both the pull-down and the pull-up states; every handler branch and every offline path
     * calls it so the list never stays in a loading state.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds the adapter before attaching it, and wires this fragment as the pull listener with
     * load-more enabled.
     */
    private void init() {
        myAdapter = new MyAdapter();
        xListView = (XListView) rootView.findViewById(R.id.communion_gametalk_listview);
        xListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        xListView.setAdapter(myAdapter);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(true);
        xListView.setOnItemClickListener(new XListViewOnItemListener());
        loading_commu_relative_talk = (LinearLayout) rootView.findViewById(R.id.loading_llayout);
        loading_commu_img_talk = (ImageView) rootView.findViewById(R.id.loading_img);
        loading_commu_tv_talk = (TextView) rootView.findViewById(R.id.loading_tv);
    }

    /**
     * Puts the overlay into its busy state: visible, spinning and not clickable, so a tap cannot
     * start a second request while one is running. The animation is kept in a field for reuse by
     * onClick.
     */
    private void initLoading() {
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        loading_commu_relative_talk.setVisibility(View.VISIBLE);
        loading_commu_img_talk.startAnimation(animation);
        loading_commu_img_talk.setClickable(false);
        loading_commu_tv_talk.setText("努力加载中...");
        loading_commu_img_talk.setOnClickListener(this);
    }

    /**
     * Runs the request off the main thread; its result reaches the handler as RESULT_ONE.
     */
    private void initData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                CommunionHttpService communionHttpService = new CommunionHttpService();
                communionHttpService.getCommunion(getActivity(), handler, RESULT_ONE, REFRESHPAGE + "", uid, TYPE, id);
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics are paired: started here, ended in onPause.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
        UPDATA_MARK = true;
        updataData();
        sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
        String point = sharedPreferencesHelper.getValue("hasnews");
        // The radio button belongs to the host activity's layout, not to this fragment's view.
        RadioButton radioButton = (RadioButton) getActivity().findViewById(R.id.tab_rb_e);
        // A "hasnews" value of "1" selects the alternative drawable for that tab; any other value,
        // including none, selects the normal one.
        if ("1".equals(point)) {
            radioButton.setCompoundDrawables(null, null, null, LoadImage.getDrawable(getActivity(), R.drawable.selector_tab_my2));
        } else {
            radioButton.setCompoundDrawables(null, null, null, LoadImage.getDrawable(getActivity(), R.drawable.selector_tab_my));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    /**
     * 更新数据
     */
    private void updataData() {
        // Re-reads the category id on every call, so the list always follows the stored
        // "sort_game_id".
        sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
        id = sharedPreferencesHelper.getValue("sort_game_id");
        //修改游戏分类，进行页面刷新
        String updatepub = sharedPreferencesHelper.getValue("updatepub");
        CommunionService communionService = new CommunionService(getActivity());
        List<Communion> tempList = communionService.getCommunionTalkList(id);
        // Cached rows are shown at once; a fresh first page is requested only when "updatepub"
        // says a post was just published, and the RESULT_ONE branch later sets it to
        // "updatepub_ago" once that post is found.
        if (tempList.size() > 0) {
            loading_commu_img_talk.clearAnimation();
            communionList.clear();
            communionList.addAll(tempList);
            myAdapter.notifyDataSetChanged();
            loading_commu_relative_talk.setVisibility(View.GONE);
            if (!StringTools.isEmpty(updatepub) && "pub_success".equals(updatepub)) {
                initData();
            }
        } else {
            // Empty cache: show the busy overlay, then fetch or fall into the retry state.
            initLoading();
            if (CheckNetWork.isConnectInternet(getActivity())) {
                initData();
            } else {
                loading_commu_img_talk.clearAnimation();
                loading_commu_img_talk.setClickable(true);
                loading_commu_tv_talk.setText("网络异常，请稍后重试");
            }
        }
    }

    /**
     * 外界传入ID
     */
    public void onResume(String id) {
        this.id = id;
        if (this.getActivity() != null) {
            updataData();
        }
    }

    /**
     * Pull-down handler: picks up the current user's id, resets the load-more counter, and asks
     * for the refresh page with RESULT_REFRESH.
     */
    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            User user = new UserService(getActivity()).getUser();
            if (user != null) {
                uid = user.getMk();
            }
            if (CheckNetWork.isConnectInternet(getActivity())) {
                LOADMOREPAGE = 1;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        CommunionHttpService httpService = new CommunionHttpService();
                        httpService.getCommunion(getActivity(), handler, RESULT_REFRESH, REFRESHPAGE + "", uid, TYPE, id);
                    }
                }.start();
            } else {
                // Offline: a notice plus onLoad, so the pulled header closes without a request.
                DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
                myAdapter.notifyDataSetChanged();
                onLoad();
            }
        } else {
            myAdapter.notifyDataSetChanged();
            onLoad();
        }
    }

    /**
     * Pull-up handler: the counter is raised before the network check so the request carries the
     * next page number.
     */
    @Override
    public void onLoadMore() {
        if (getActivity() != null) {
            User user = new UserService(getActivity()).getUser();
            if (user != null) {
                uid = user.getMk();
            }
            LOADMOREPAGE += 1;
            if (CheckNetWork.isConnectInternet(getActivity())) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        CommunionHttpService httpService = new CommunionHttpService();
                        httpService.getCommunion(getActivity(), handler, RESULT_LOADMORE, LOADMOREPAGE + "", uid, TYPE, id);
                    }
                }.start();
            } else {
                // Undo the raise, since no page was asked for.
                LOADMOREPAGE -= 1;
                DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
                myAdapter.notifyDataSetChanged();
                onLoad();
            }
        } else {
            myAdapter.notifyDataSetChanged();
            onLoad();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_img:
                loading_commu_img_talk.startAnimation(animation);
                loading_commu_img_talk.setClickable(false);
                loading_commu_tv_talk.setText("努力加载中...");
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    initData();
                } else {
                    loading_commu_img_talk.clearAnimation();
                    loading_commu_img_talk.setClickable(true);
                    loading_commu_tv_talk.setText("网络异常，请稍后重试");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新UI的Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESULT_ONE:
                    // Called before any result check, so it runs on success and failure alike.
                    communionService.delRepeat();
                    String result_one = (String) msg.obj;
                    if ("1".equals(result_one)) {
                        // On success the overlay is hidden even if the reloaded list is empty, and
                        // then the list keeps its earlier rows.
                        loading_commu_relative_talk.setVisibility(View.GONE);
                        loading_commu_img_talk.clearAnimation();
                        List<Communion> tempList = communionService.getCommunionTalkList(id);
                        if (tempList.size() > 0) {
                            communionList.clear();
                            communionList.addAll(tempList);
                            // Id of a post just published; when set, the list scrolls to it. If no
                            // row matches, position stays 0 and the list scrolls to the first
                            // post. Example: a match at index 3 gives setSelection(4).
                            String new_blogid = sharedPreferencesHelper.getValue("pub_blog_id");
                            int position = 0;
                            myAdapter.notifyDataSetChanged();
                            if (!StringTools.isEmpty(new_blogid)) {
                                for (int i = 0; i < tempList.size(); i++) {
                                    Communion communion = tempList.get(i);
                                    if (new_blogid.equals(communion.getMk())) {
                                        position = i;
                                        // Cleared by the list that shows the post, so the jump happens only once per publish;
                                        // "updatepub" with it, as every list reloads after a publish until one shows the post.
                                        sharedPreferencesHelper.putValue("pub_blog_id", "");
                                        sharedPreferencesHelper.putValue("updatepub", "updatepub_ago");
                                    }
                                }
                               xListView.setSelection(position + 1); // 0 is the pull header
                            }
                        }
                    } else if ("0".equals(result_one)) {
                        // The overlay stays visible with a no-data message and becomes tappable to
                        // retry.
                        loading_commu_img_talk.clearAnimation();
                        loading_commu_img_talk.setClickable(true);
                        loading_commu_tv_talk.setText("暂无数据");
                    } else {
                        loading_commu_img_talk.clearAnimation();
                        loading_commu_img_talk.setClickable(true);
                        loading_commu_tv_talk.setText("加载失败，请重试");
                    }
                    onLoad();
                    break;
                case RESULT_REFRESH:
                    String result_refresh = (String) msg.obj;
                    if ("1".equals(result_refresh)) {
                        // Success replaces the whole list with the stored rows; any other result
                        // leaves the list as it was.
                        List<Communion> tempList = communionService.getCommunionTalkList(id);
                        communionList.clear();
                        communionList.addAll(tempList);
                        myAdapter.notifyDataSetChanged();
                    } else if (!"0".equals(result_refresh)) {
                    }
                    onLoad();
                    break;
                case RESULT_LOADMORE:
                    String result = (String) msg.obj;
                    if ("1".equals(result)) {
                        // The list is replaced by the full stored list, not appended to, so
                        // earlier pages must still be in the store to stay visible.
                        List<Communion> tempList = communionService.getCommunionTalkList(id);
                        communionList.clear();
                        communionList.addAll(tempList);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // Any result other than "1" rolls the counter back; only "0" also tells
                        // the user there is nothing more.
                        LOADMOREPAGE -= 1;
                        if ("0".equals(result)) {
                            DialogUtils.shortToast(getActivity(), "无更多数据");
                        }
                    }
                    onLoad();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds a row's child views, kept as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        CircleImageView communion_head_photo;
        ImageView commnion_one_photo;
        TextView communion_nickname;
        TextView communion_time;
        TextView communion_reply_num;
        TextView communion_title;
        TextView communion_brief;
        ImageView hot_blog;
        GridView communion_gridView;
    }

    /**
     * getItem returns null and getItemId returns 0, so the click listener reads posts from
     * communionList directly.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Needs the activity at construction; init creates the adapter only after onCreateView has
         * checked for it.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return communionList.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_communion_friend_photo, null);
                viewHolder.communion_head_photo = (CircleImageView) convertView.findViewById(R.id.communion_head_photo);
                viewHolder.commnion_one_photo = (ImageView) convertView.findViewById(R.id.commnion_one_photo);
                viewHolder.communion_nickname = (TextView) convertView.findViewById(R.id.communion_nickname);
                viewHolder.communion_time = (TextView) convertView.findViewById(R.id.communion_time);
                viewHolder.communion_reply_num = (TextView) convertView.findViewById(R.id.communion_reply_num);
                viewHolder.communion_title = (TextView) convertView.findViewById(R.id.communion_title);
                viewHolder.communion_brief = (TextView) convertView.findViewById(R.id.communion_brief);
                viewHolder.communion_gridView = (GridView) convertView.findViewById(R.id.communion_gridView);
                viewHolder.hot_blog = (ImageView) convertView.findViewById(R.id.hot_blog);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Communion communion = communionList.get(position);
            // A top value of "1" shows the hot marker; both branches set visibility because rows
            // are recycled.
            if ("1".equals(communion.getTop())) {
                viewHolder.hot_blog.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hot_blog.setVisibility(View.GONE);
            }
            // Posts without an avatar URL get the default head image, so a recycled row never
            // keeps another user's picture.
            if (!StringTools.isEmpty(communion.getUserpicture())) {
                LoadImage.getImage(getActivity(), communion.getUserpicture(), viewHolder.communion_head_photo);
            } else {
                viewHolder.communion_head_photo.setImageResource(R.drawable.login_head);
            }
            viewHolder.communion_nickname.setText(communion.getNickname());
            viewHolder.communion_time.setText(communion.getUpdatetime());
            viewHolder.communion_reply_num.setText(communion.getReplycount());
            viewHolder.communion_title.setText(communion.getTitle());
            viewHolder.communion_brief.setText(communion.getIntro());
            if (!StringTools.isEmpty(communion.getImglist())) {
                // Drops the final character, then splits on commas, so a trailing separator is
                // expected. Example: "a.jpg,b.jpg," gives two URLs and shows the grid, while
                // "a.jpg," gives one and shows the single image.
                String[] arrpic = communion.getImglist().substring(0, communion.getImglist().length() - 1).split(",");
                if (arrpic.length == 1) {
                    viewHolder.commnion_one_photo.setVisibility(View.VISIBLE);
                    viewHolder.communion_gridView.setVisibility(View.GONE);
                    LoadImage.getImage(getActivity(), arrpic[0], viewHolder.commnion_one_photo);
                } else {
                    viewHolder.commnion_one_photo.setVisibility(View.GONE);
                    viewHolder.communion_gridView.setVisibility(View.VISIBLE);
                    // A new grid adapter is built on every bind, so a recycled row shows only this
                    // post's pictures.
                    viewHolder.communion_gridView.setAdapter(new CommunionTalkGridAdapter(getActivity(), arrpic));
                }
            } else {
                // No pictures: both picture views are hidden so a recycled row shows none of
                // another post's images.
                viewHolder.commnion_one_photo.setVisibility(View.GONE);
                viewHolder.communion_gridView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * ListView 事件监听
     */
    private class XListViewOnItemListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opening a post needs a connection; offline, only a notice is shown.
            if (CheckNetWork.isConnectInternet(getActivity())) {
                // position 0 is the list header
                if (position > 0 && position <= communionList.size()) {
                    Communion communion = communionList.get(position - 1);
                    Intent intent = new Intent(getActivity(), CommunionDetailActivity.class);
                    // The detail screen receives the whole post plus its type, its mk as "id", and
                    // a fixed title meaning game discussion.
                    intent.putExtra("communion", communion);
                    intent.putExtra("title", "游戏探讨");
                    intent.putExtra("type", communion.getType());
                    intent.putExtra("id", communion.getMk());
                    startActivity(intent);
                }
            } else {
                DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
            }
        }
    }
}
