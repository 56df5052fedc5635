/*
 * Shows a pull-to-refresh list of community posts of type "3", with a loading panel, retry on tap,
 * refresh and paged load-more. Worker threads call CommunionHttpService.getCommunion with the
 * handler and a request code, and the result comes back as a String in msg.obj. On success the
 * handler does not read the posts from the message: it reloads them from
 * CommunionService.getCommunionPhotoList(id) into communionList. The adapter holds that same list
 * instance, so clear/addAll followed by notifyDataSetChanged redraws the rows. onCreateView must
 * run before onResume or updateData, because both touch the views and the adapter that init()
 * creates.
 */
package com.renvovel.gamespirit.fragment.community;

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
import com.renvovel.gamespirit.util.image.LoadImage;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏炫照Fragment
 */
public class GamePhotoFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Request codes sent as Message.what; the handler switches on them to decide how to treat the
     * result string ("1" success, "0" no data, anything else failure).
     */
    public static final int RESULT_ONE = 1; //第一次请求数据
    public static final int RESULT_REFRESH = 2;//刷新
    public static final int RESULT_LOADMORE = 3;//加载更多
    public static final String TYPE = "3";
    /**
     * Static, so every instance of this fragment shares the page counters; REFRESHPAGE is sent for
     * first load and refresh, LOADMOREPAGE for paging.
     */
    public static Integer REFRESHPAGE = 1;//刷新的页数
    public static Integer LOADMOREPAGE = 1;//加载更多的页数
    /**
     * Set to true by the lifecycle onResume and read only in setUserVisibleHint.
     */
    public boolean UPDATA_MARK = false;//更新标记
    private View rootView;
    private CommunionService communionService;
    /**
     * Built in init() over communionList itself, so changes to that list reach the adapter without
     * copying.
     */
    private CommunionPhotoAdapter myAdapter;
    private List<Communion> communionList;
    private XListView xListView;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Sent as the user argument of every request; it stays "0" until onRefresh or onLoadMore finds
     * a stored user and takes its mk.
     */
    private String uid = "0";
    /**
     * Filter passed both to the store query and to the requests; empty unless onResume(String)
     * sets it.
     */
    private String id = "";

    //读取数据页面加载动画
    private LinearLayout loading_commu_relative_photo;
    private ImageView loading_commu_img_photo;
    private TextView loading_commu_tv_photo;
    private Animation animation;

    /**
     * Created without a looper argument, so it binds to the thread that builds the fragment, and
     * its view updates run there while the HTTP calls run on worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //第一次读取数据
                case RESULT_ONE:
                    // Runs before the result is checked, on each first-load reply, including
                    // failures.
                    communionService.delRepeat();
                    String result_one = (String) msg.obj;
                    if ("1".equals(result_one)) {
                        loading_commu_relative_photo.setVisibility(View.GONE);
                        loading_commu_img_photo.clearAnimation();
                        List<Communion> tempList = communionService.getCommunionPhotoList(id);
                        if (tempList.size() > 0) {
                            communionList.clear();
                            communionList.addAll(tempList);
                            // Pull-load is re-enabled and the footer shown only when the store
                            // returned posts.
                            xListView.setPullLoadEnable(true);
                            xListView.showmFooterView();
                            // "pub_blog_id" is compared with each entry's mk, and the list jumps
                            // to the matching row. If several rows match, the last one wins. With
                            // no match the list stays at the top.
                            String new_blogid = sharedPreferencesHelper.getValue("pub_blog_id");
                            int position = 0;
                            myAdapter.notifyDataSetChanged();
                            if (!StringTools.isEmpty(new_blogid)) {
                                for (int i = 0; i < tempList.size(); i++) {
                                    Communion communion = tempList.get(i);
                                    if (new_blogid.equals(communion.getMk())) {
                                        position = i;
                                        // Cleared by the list that shows the post, so later loads do not jump again; "updatepub"
                                        // with it, as every list reloads after a publish until one shows the post.
                                        sharedPreferencesHelper.putValue("pub_blog_id", "");//清空该对象
                                        sharedPreferencesHelper.putValue("updatepub", "updatepub_ago");
                                    }
                                }
                                xListView.setSelection(position + 1);//定位 (0 is the pull header)
                            }
                        }

                    } else if ("0".equals(result_one)) {
                        loading_commu_img_photo.clearAnimation();
                        loading_commu_img_photo.setClickable(true);
                        loading_commu_tv_photo.setText("暂无数据");
                    } else {
                        loading_commu_img_photo.clearAnimation();
                        loading_commu_img_photo.setClickable(true);
                        loading_commu_tv_photo.setText("加载失败，请重试");
                    }
                    // Called in every branch so the list never stays in the refreshing state.
                    onLoad();
                    break;
                case RESULT_REFRESH:
                    String result_refresh = (String) msg.obj;
                    // Only success changes the list, which is rebuilt whole from the store.
                    if ("1".equals(result_refresh)) {
                        List<Communion> tempList = communionService.getCommunionPhotoList(id);
                        communionList.clear();
                        communionList.addAll(tempList);
                        myAdapter.notifyDataSetChanged();
                    } else if ("0".equals(result_refresh)) {

                    } else {

                    }
                    onLoad();
                    break;
                case RESULT_LOADMORE:
                    String result = (String) msg.obj;
                    // Even after paging, the whole list is rebuilt from the store rather than
                    // having the new page appended.
                    if ("1".equals(result)) {
                        List<Communion> tempList = communionService.getCommunionPhotoList(id);
                        communionList.clear();
                        communionList.addAll(tempList);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // Undoes the increment made in onLoadMore, so the next pull asks for the
                        // same page again.
                        LOADMOREPAGE--;
                        if ("0".equals(result)) {
                            DialogUtils.shortToast(getActivity(), "无更多数据");
                        } else {

                        }
                    }
                    onLoad();
                    break;


            }
        }
    };

    /**
     * 此方法在Fragment可见时回调，即切换会调用
     *
     * @param isVisibleToUser 是否可见，当调用使为true
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (UPDATA_MARK) {
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the view is returned even when there is no activity, in
        // which case nothing is set up.
        rootView = inflater.inflate(R.layout.frg_communion_gamephoto, container, false);
        if (getActivity() != null) {
            communionList = new ArrayList<Communion>();
            communionService = new CommunionService(getActivity());
            // init() must come first: initLoading uses the loading views that init() finds.
            init();
            initLoading();
            // Posts already in the store are shown at once with no network request; the store is
            // only fetched from the network when it is empty.
            if (communionService.getCommunionPhotoList(id).size() > 0) {
                loading_commu_relative_photo.setVisibility(View.GONE);
                loading_commu_img_photo.clearAnimation();
                communionList.clear();
                communionList.addAll(communionService.getCommunionPhotoList(id));
                myAdapter.notifyDataSetChanged();
            } else {
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    initData();
                } else {
                    // Offline with an empty store: the spinner stops and tapping the image
                    // retries.
                    loading_commu_img_photo.clearAnimation();
                    loading_commu_img_photo.setClickable(true);
                    loading_commu_tv_photo.setText("网络异常，请稍后重试");
                }
            }

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initData() {
        // Plain thread per call; the reply arrives through the handler as RESULT_ONE.
        new Thread() {
            public void run() {
                super.run();
                //request 数据存到数据库中 在提示加载成功

                CommunionHttpService communionHttpService = new CommunionHttpService();
                // REFRESHPAGE is converted to a string, so with its initial value the server
                // receives "1".
                communionHttpService.getCommunion(getActivity(), handler, RESULT_ONE, REFRESHPAGE + "", uid, TYPE, id);

            }
        }.start();
    }

    private void initLoading() {
        // The linear interpolator makes the loading animation run at a constant speed instead of
        // easing in and out.
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        loading_commu_relative_photo.setVisibility(View.VISIBLE);
        loading_commu_img_photo.startAnimation(animation);
        // Not clickable while loading, so taps cannot start a second request; the failure paths
        // turn it back on.
        loading_commu_img_photo.setClickable(false);
        loading_commu_tv_photo.setText("努力加载中...");
        loading_commu_img_photo.setOnClickListener(this);
    }

    private void init() {
        myAdapter = new CommunionPhotoAdapter(getActivity(), communionList);
        xListView = (XListView) rootView.findViewById(R.id.communion_photo_listview);
        //取消回弹效果，5.0以上默认回弹
        xListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        xListView.setAdapter(myAdapter);
        xListView.setXListViewListener(this);
        // Load-more starts enabled here; RESULT_ONE enables it again after a successful first
        // load.
        xListView.setPullLoadEnable(true);
        xListView.setOnItemClickListener(new XListViewOnItemListener());

        //初始化读取数据加载样式
        loading_commu_relative_photo = (LinearLayout) rootView.findViewById(R.id.loading_llayout);
        loading_commu_img_photo = (ImageView) rootView.findViewById(R.id.loading_img);
        loading_commu_tv_photo = (TextView) rootView.findViewById(R.id.loading_tv);
    }

    /*
       * 停止下拉刷新，上拉加载更多动作
    */
    private void onLoad() {
        // Stops both indicators whichever one was active, and labels the last refresh as "just
        // now".
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {//@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Called when the fragment is visible to the user and actively running.
     * This is generally
     * tied to {//@link Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle resume: updates the bottom-tab badge, sets UPDATA_MARK and reloads from the
        // store.
        if (getActivity() != null) {
            sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
            String point = sharedPreferencesHelper.getValue("hasnews");//是否有新消息  1有
            // The tab button is looked up in the host activity, so that layout must contain
            // R.id.tab_rb_e.
            RadioButton radioButton = (RadioButton) getActivity().findViewById(R.id.tab_rb_e);
            // "hasnews" equal to "1" picks the drawable with the new-message mark; any other
            // value, or none, picks the plain one.
            if ("1".equals(point)) {

                radioButton.setCompoundDrawables(
                        null,
                        null,
                        null,
                        LoadImage.getDrawable(getActivity(), R.drawable.selector_tab_my2)
                );
            } else {
                radioButton.setCompoundDrawables(
                        null,
                        null,
                        null,
                        LoadImage.getDrawable(getActivity(), R.drawable.selector_tab_my));
            }
            UPDATA_MARK = true;
            updateData();
        }


    }

    /**
     * 更新数据
     */
    private void updateData() {
        // Reads a new CommunionService each time; this is the path both resume methods use to show
        // posts.
        sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
        String updatepub = sharedPreferencesHelper.getValue("updatepub");
        CommunionService service = new CommunionService(getActivity());
        List<Communion> tempList = service.getCommunionPhotoList(id);
        // Stored posts are shown immediately and the loading panel is hidden.
        if (tempList.size() > 0) {
            loading_commu_img_photo.clearAnimation();
            communionList.clear();
            communionList.addAll(tempList);
            myAdapter.notifyDataSetChanged();
            loading_commu_relative_photo.setVisibility(View.GONE);
            // A network reload runs only when "updatepub" is exactly "pub_success"; RESULT_ONE
            // later moves it to "updatepub_ago".
            if (!StringTools.isEmpty(updatepub) && "pub_success".equals(updatepub)) {
                initData();
            }
        } else {
            // An empty store shows the loading panel again and fetches if online, otherwise it
            // shows the retry message.
            initLoading();
            if (CheckNetWork.isConnectInternet(getActivity())) {
                initData();
            } else {
                loading_commu_img_photo.clearAnimation();
                loading_commu_img_photo.setClickable(true);
                loading_commu_tv_photo.setText("网络异常，请稍后重试");
            }

        }
    }

    /**
     * Not a lifecycle callback: the caller passes the filter id, and super.onResume() is invoked
     * directly. Unlike onResume() it starts page analytics and does not set UPDATA_MARK.
     */
    public void onResume(String id) {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
        this.id = id;
        if (getActivity() != null) {
            sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
            String point = sharedPreferencesHelper.getValue("hasnews");//是否有新消息  1有
            RadioButton radioButton = (RadioButton) getActivity().findViewById(R.id.tab_rb_e);
            if ("1".equals(point)) {

                radioButton.setCompoundDrawables(
                        null,
                        null,
                        null,
                        LoadImage.getDrawable(getActivity(), R.drawable.selector_tab_my2)
                );
            } else {
                radioButton.setCompoundDrawables(
                        null,
                        null,
                        null,
                        LoadImage.getDrawable(getActivity(), R.drawable.selector_tab_my));
            }
            updateData();
        }
    }

    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {//@link Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the loading image is handled; it restarts the animation and repeats the
            // first-load request, or shows the offline message again.
            case R.id.loading_img:
                loading_commu_img_photo.startAnimation(animation);
                loading_commu_img_photo.setClickable(false);
                loading_commu_tv_photo.setText("努力加载中...");
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    initData();
                } else {
                    loading_commu_img_photo.clearAnimation();
                    loading_commu_img_photo.setClickable(true);
                    loading_commu_tv_photo.setText("网络异常，请稍后重试");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With no activity, the indicators are still stopped so the pull gesture ends.
        if (getActivity() != null) {
            UserService userService = new UserService(getActivity());
            User user = userService.getUser();
            // uid keeps its previous value when no user is stored.
            if (user != null) {
                uid = user.getMk();
            }
            if (CheckNetWork.isConnectInternet(getActivity())) {
                // A refresh restarts paging, so the next load-more asks for page 2 again.
                LOADMOREPAGE = 1;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        CommunionHttpService httpService = new CommunionHttpService();
                        // Uses the RESULT_REFRESH code, so the handler only replaces the list and
                        // leaves the loading panel alone.
                        httpService.getCommunion(getActivity(), handler, RESULT_REFRESH, REFRESHPAGE + "", uid, TYPE, id);
                    }
                }.start();
            } else {
                DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
                myAdapter.notifyDataSetChanged();
                onLoad();
            }
        } else {
            myAdapter.notifyDataSetChanged();
            onLoad();
        }
    }

    @Override
    public void onLoadMore() {
        if (getActivity() != null) {
            UserService userService = new UserService(getActivity());
            User user = userService.getUser();
            if (user != null) {
                uid = user.getMk();
            }
            // Incremented before the request: with page 1 shown, LOADMOREPAGE becomes 2 and "2" is
            // sent.
            ++LOADMOREPAGE;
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
                // Offline: the page goes back, for example from 2 to 1, so the counter matches
                // what is shown.
                --LOADMOREPAGE;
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
     * Binds each Communion to a row with avatar, nickname, time, reply count, title, summary and
     * either one image or a grid.
     */
    public class CommunionPhotoAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<Communion> communionList;

        public CommunionPhotoAdapter(Context context, List<Communion> communionList) {
            this.context = context;
            this.communionList = communionList;
            this.inflater = LayoutInflater.from(context);
        }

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
            ViewHolder viewHolder = null;
            // Rows are recycled through ViewHolder tags, so each visibility below is set in both
            // branches; otherwise a reused row would keep the previous post's state.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_communion_friend_photo, null);
                viewHolder.communion_head_photo = (ImageView) convertView.findViewById(R.id.communion_head_photo);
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
            // A top value of "1" shows the hot badge.
            if ("1".equals(communion.getTop())) {
                viewHolder.hot_blog.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hot_blog.setVisibility(View.GONE);
            }
            // Without an avatar URL, the default head image is used.
            if (!StringTools.isEmpty(communion.getUserpicture())) {
                LoadImage.getSmailImage(context, communion.getUserpicture(), viewHolder.communion_head_photo, 0);
            } else {
                viewHolder.communion_head_photo.setImageResource(R.drawable.login_head);
            }
            viewHolder.communion_nickname.setText(communion.getNickname());
            viewHolder.communion_time.setText(communion.getUpdatetime());
            viewHolder.communion_reply_num.setText(communion.getReplycount());
            viewHolder.communion_title.setText(communion.getTitle());
            viewHolder.communion_brief.setText(communion.getIntro());
            if (!StringTools.isEmpty(communion.getImglist())) {
                // The last character is dropped before splitting, since the list is treated as
                // ending with a comma: "a.jpg,b.jpg," gives ["a.jpg", "b.jpg"].
                String[] arrpic = communion.getImglist().substring(0, communion.getImglist().length() - 1).split(",");
                // A single image goes into the large ImageView and the grid is hidden; two or more
                // go into the grid instead.
                if (arrpic.length == 1) {
                    viewHolder.commnion_one_photo.setVisibility(View.VISIBLE);
                    viewHolder.communion_gridView.setVisibility(View.GONE);
                    LoadImage.getImage(context, arrpic[0], viewHolder.commnion_one_photo);
                } else {
                    viewHolder.commnion_one_photo.setVisibility(View.GONE);
                    viewHolder.communion_gridView.setVisibility(View.VISIBLE);
                    // A new grid adapter is built on every bind, so a recycled row always shows
                    // the current post's images.
                    CommunionTalkGridAdapter gridAdapter = new CommunionTalkGridAdapter(context, arrpic);
                    viewHolder.communion_gridView.setAdapter(gridAdapter);
                }

            } else {
                // Without images, both image areas are hidden.
                viewHolder.commnion_one_photo.setVisibility(View.GONE);
                viewHolder.communion_gridView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView communion_head_photo, commnion_one_photo, hot_blog;
            TextView communion_nickname;
            TextView communion_reply_num;
            TextView communion_time;
            TextView communion_title;
            TextView communion_brief;
            GridView communion_gridView;
        }
    }


    /* 描述：点击事件监听器
   */
    private class XListViewOnItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opening a post needs a connection; offline it only shows a toast.
            if (CheckNetWork.isConnectInternet(getActivity())) {
                //显示详情
                if (position <= communionList.size()) {
                    // One is subtracted because the list's row 0 is the pull header, so list
                    // position 1 is communionList index 0.
                    Communion communion = communionList.get(position - 1);
                    Intent intent = new Intent(getActivity(), CommunionDetailActivity.class);
                    // Besides the whole post, the detail activity receives this tab's title plus
                    // the post's type and its mk as "id".
                    intent.putExtra("communion", communion);
                    intent.putExtra("title", "游戏炫照");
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
