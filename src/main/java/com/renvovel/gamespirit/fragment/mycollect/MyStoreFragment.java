/*
 * Shows the signed-in user's stored items as a list and lets the user delete several at once.
 * onCreateView reads the user's id and starts a loading animation. A background thread then asks
 * CollectHttpService.getStore for the data, and the handler receives the result on the UI thread
 * and fills gameEvalList. The edit button, a long press or the cancel button switch isMulChoice
 * and then build a new MyAdapter, whose constructor reads that flag to show or hide the row
 * checkboxes. Row taps add to or remove from selectedItems. Delete joins the selected ids, calls
 * delStore on a background thread and removes the deleted rows on the UI thread.
 */
package com.renvovel.gamespirit.fragment.mycollect;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.CommunionDetailActivity;
import com.renvovel.gamespirit.activity.NewGameEvalDetailActivity;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyStoreFragment extends Fragment implements View.OnClickListener {

    private static final int ERROR = 0;
    private static final int SUCCESS = 1;

    /**
     * Backing list for every adapter; it is refilled in place with clear/addAll rather than
     * replaced.
     */
    private List<GameEval> gameEvalList;
    private ListView listView;
    private View rootView;
    private TextView collect_edit;
    private TextView collect_mystore_delete;
    private LinearLayout ll_layout_del_show;
    /**
     * Items ticked in multi-select mode, in the order they were tapped; their ids form the delete
     * request.
     */
    private List<GameEval> selectedItems = new ArrayList<GameEval>();

    private TextView collect_mystore_cancle;
    /**
     * Sent to the store and delete requests; stays "0" when no user is stored.
     */
    private String uid = "0";
    private boolean isMulChoice = false;//是否多选

    LayoutInflater inflater;
    private MyAdapter myAdapter;

    private static final String type = "3";
    private static final String DATA_TYPE = "3";

    private ProgressDialog progressDialog;

    /**
     * 初始化加载动画
     **/
    private LinearLayout loading_collect_relative_store;
    private ImageView loading_collect_img_store;
    private TextView loading_collect_tv_store;
    private Animation animation;

    /**
     * Created with the no-argument constructor, so messages run on the thread that built the
     * fragment. SUCCESS must carry a List<GameEval> in obj, or the cast below fails.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ERROR:
                    loading_collect_img_store.clearAnimation();
                    loading_collect_img_store.setClickable(true);
                    loading_collect_tv_store.setText("加载失败，请稍后重试");
                    break;
                case SUCCESS:
                    List<GameEval> tempList = (List<GameEval>) msg.obj;
                    // An empty result leaves the loading layout on screen with a "no data" text,
                    // and makes the image clickable again so a tap retries.
                    if (tempList.size() > 0) {
                        loading_collect_relative_store.setVisibility(View.GONE);
                        loading_collect_img_store.clearAnimation();
                        gameEvalList.clear();
                        gameEvalList.addAll(tempList);
                        // The adapter must be rebuilt whenever the list's size changes: its
                        // constructor fills ischeck and visiblecheck only for positions 0 to
                        // size-1, and getView unboxes those entries.
                        init();
                    } else {
                        loading_collect_img_store.clearAnimation();
                        loading_collect_img_store.setClickable(true);
                        loading_collect_tv_store.setText("暂无数据");
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_collect_mystore, container,
                false);
        // Without an activity, none of the setup runs and the bare view is returned with
        // gameEvalList still null.
        if (getActivity() != null) {
            gameEvalList = new ArrayList<GameEval>();
            // Gives the list an adapter, and myAdapter a value, before data arrives, so the edit
            // and long-press code can use myAdapter.visiblecheck at once.
            init();
            // The edit button is found in the host activity's layout, not in this fragment's view.
            collect_edit = (TextView) getActivity()
                    .findViewById(R.id.collect_edit);
            ll_layout_del_show = (LinearLayout) rootView
                    .findViewById(R.id.ll_layout_del_show);
            collect_mystore_delete = (TextView) rootView
                    .findViewById(R.id.collect_mystore_delete);
            collect_mystore_cancle = (TextView) rootView
                    .findViewById(R.id.collect_mystore_cancle);
            progressDialog = DialogUtils.getProgressDialog(getActivity(),
                    "删除中...");
            ll_layout_del_show.setVisibility(View.GONE);
            collect_edit.setOnClickListener(this);
            collect_mystore_delete.setOnClickListener(this);
            collect_mystore_cancle.setOnClickListener(this);

            UserService userService = new UserService(getActivity());
            User user = userService.getUser();

            if (user != null) {
                uid = user.getMk();
            }

            initLoading();

            // The loading animation is already running here; without a network it is stopped and
            // the image is made clickable, so a tap goes to the retry case in onClick.
            if (CheckNetWork.isConnectInternet(getActivity())) {
                initData();
            } else {
                loading_collect_img_store.clearAnimation();
                loading_collect_img_store.setClickable(true);
                loading_collect_tv_store.setText("网络异常，请稍后重试");
            }
        }
        return rootView;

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
     * Pairs with onPageEnd in onPause under the same page name, so each visible period is counted.
     */
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("MainScreen");
    }

    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("MainScreen");
    }

    /**
     * Each call replaces the adapter, which resets every checkbox to unchecked and sets visibility
     * from the current isMulChoice.
     */
    private void init() {
        listView = (ListView) rootView.findViewById(R.id.my_store_listview);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
    }

    /**
     * The request runs off the UI thread; its outcome comes back only through the handler as ERROR
     * or SUCCESS.
     */
    private void initData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                CollectHttpService httpService = new CollectHttpService();
                httpService.getStore(getActivity(), handler, uid, DATA_TYPE);
            }
        }.start();


    }

    /**
     * 初始化加载动画
     */
    private void initLoading() {
        loading_collect_relative_store = (LinearLayout) rootView
                .findViewById(R.id.loading_llayout);
        loading_collect_img_store = (ImageView) rootView
                .findViewById(R.id.loading_img);
        loading_collect_tv_store = (TextView) rootView
                .findViewById(R.id.loading_tv);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        // Making the image unclickable while loading stops a second request until the handler or a
        // network check enables it again.
        loading_collect_relative_store.setVisibility(View.VISIBLE);
        loading_collect_img_store.startAnimation(animation);
        loading_collect_img_store.setClickable(false);
        loading_collect_tv_store.setText("努力加载中...");
        loading_collect_img_store.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_edit:// 收藏列表编辑 完成
                // The button's own text is the mode state: "编辑" means normal mode, so a tap enters
                // multi-select, and any other text leaves it.
                if ("编辑".equals(collect_edit.getText())) {
                    ll_layout_del_show.setVisibility(View.VISIBLE);
                    collect_edit.setText("完成");
                    isMulChoice = true;
                    selectedItems.clear();
                    for (int i = 0; i < gameEvalList.size(); i++) {
                        myAdapter.visiblecheck.put(i, View.VISIBLE);
                    }
                    // The new adapter reads isMulChoice == true, so every row shows an unchecked
                    // checkbox, which matches the emptied selectedItems.
                    myAdapter = new MyAdapter();
                    listView.setAdapter(myAdapter);
                } else {
                    ll_layout_del_show.setVisibility(View.GONE);
                    collect_edit.setText("编辑");
                    isMulChoice = false;
                    selectedItems.clear();
                    myAdapter = new MyAdapter();
                    listView.setAdapter(myAdapter);
                }

                break;
            // Leaves multi-select exactly as a second tap on the edit button does, and also resets
            // that button's text.
            case R.id.collect_mystore_cancle:// 取消
                collect_edit.setText("编辑");
                isMulChoice = false;
                selectedItems.clear();
                myAdapter = new MyAdapter();
                listView.setAdapter(myAdapter);
                ll_layout_del_show.setVisibility(View.GONE);
                break;
            case R.id.collect_mystore_delete:// 删除
                // The dialog is dismissed on every path: at once when there is no network,
                // otherwise in the UI-thread callback.
                progressDialog.show();
                // Keeps checkboxes visible on the adapter rebuilt after a successful delete, so
                // the user stays in delete mode.
                isMulChoice = true;
                UserService userService = new UserService(getActivity());
                User user = userService.getUser();
                if (user != null) {
                    uid = user.getMk();
                }
                // Joins the ids with commas and no trailing comma. For example, tapping B then A
                // gives "idB,idA", and an empty selection gives "".
                StringBuffer data_ids = new StringBuffer();
                for (int i = 0; i < selectedItems.size(); i++) {
                    GameEval gameEval = selectedItems.get(i);

                    if (i == selectedItems.size() - 1) {
                        data_ids.append(gameEval.getId());
                    } else {
                        data_ids.append(gameEval.getId() + ",");
                    }

                }
                final String listid = data_ids.toString();

                if (CheckNetWork.isConnectInternet(getActivity())) {
                    // Kept for the result, which may come after the screen is left and the fragment detached.
                    final Activity activity = getActivity();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            CollectHttpService httpService = new CollectHttpService();
                            final String result = httpService.delStore(
                                    activity, uid, type, listid);
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // Only the exact string "1" counts as success; any other
                                    // result, null included, shows the failure toast and leaves
                                    // both lists unchanged.
                                    if ("1".equals(result)) {
                                        DialogUtils.shortToast(activity,
                                                "删除成功");
                                        for (int i = 0; i < selectedItems.size(); i++) {
                                            for (int j = 0; j < gameEvalList
                                                    .size(); j++) {
                                                // Entries in selectedItems are the same objects taken
                                                // from gameEvalList in the row click handler, so
                                                // matching them works even with identity equality.
                                                if (selectedItems.get(i).equals(
                                                        gameEvalList.get(j))) {
                                                    gameEvalList.remove(j);
                                                }
                                            }
                                        }
                                        selectedItems.clear();
                                        // A new adapter: the ticks are kept by position and belong to the rows before the delete.
                                        // A screen left meanwhile has no list to show.
                                        if (getActivity() != null) {
                                            myAdapter = new MyAdapter();
                                            listView.setAdapter(myAdapter);
                                        }
                                    } else {
                                        DialogUtils.shortToast(activity,
                                                "删除失败，请重试");
                                    }
                                }
                            });

                        }
                    }.start();
                } else {
                    progressDialog.dismiss();
                    DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
                }

                break;
            // Retry after an error, an empty result or no network; it restarts the animation and
            // blocks further taps the same way initLoading does.
            case R.id.loading_img:
                loading_collect_img_store.startAnimation(animation);
                loading_collect_img_store.setClickable(false);
                loading_collect_tv_store.setText("加载中....");
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    initData();
                } else {
                    loading_collect_img_store.clearAnimation();
                    loading_collect_img_store.setClickable(true);
                    loading_collect_tv_store.setText("网络异常，请稍后重试");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Enters multi-select from any row. Unlike the edit button, it changes neither the button's
     * text nor anything else. Returning true consumes the press, so the row's click handler does
     * not also fire.
     */
    class Onlongclick implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            isMulChoice = true;
            selectedItems.clear();
            ll_layout_del_show.setVisibility(View.VISIBLE);
            for (int i = 0; i < gameEvalList.size(); i++) {
                myAdapter.visiblecheck.put(i, View.VISIBLE);
            }
            myAdapter = new MyAdapter();
            listView.setAdapter(myAdapter);
            return true;
        }

    }

    /**
     * Holds one row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHold {
        TextView title;
        TextView time;
        CheckBox choice;
    }

    /**
     * Keeps per-position checkbox state in maps, because row views are recycled and lose their own
     * state. Both maps are filled once at construction for the list's size at that moment.
     */
    private class MyAdapter extends BaseAdapter {
        public HashMap<Integer, Integer> visiblecheck;
        public HashMap<Integer, Boolean> ischeck;

        private HashMap<Integer, View> mView;

        public MyAdapter() {
            // Sets the fragment's shared inflater field, which getView uses.
            inflater = LayoutInflater.from(getActivity());
            mView = new HashMap<Integer, View>();
            visiblecheck = new HashMap<Integer, Integer>();
            ischeck = new HashMap<Integer, Boolean>();
            // In multi-select every row gets a visible, unchecked checkbox; otherwise each
            // checkbox is INVISIBLE, which still keeps its space in the row.
            if (isMulChoice) {
                for (int i = 0; i < gameEvalList.size(); i++) {
                    ischeck.put(i, false);
                    visiblecheck.put(i, View.VISIBLE);
                }
            } else {
                for (int i = 0; i < gameEvalList.size(); i++) {
                    ischeck.put(i, false);
                    visiblecheck.put(i, View.INVISIBLE);
                }
            }

        }

        @Override
        public int getCount() {
            return gameEvalList.size();
        }

        @Override
        public Object getItem(int position) {
            return gameEvalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final ViewHold holder;
            if (convertView == null) {
                holder = new ViewHold();
                convertView = inflater.inflate(
                        R.layout.item_collect_mystore, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.collect_mystore_title);
                holder.time = (TextView) convertView
                        .findViewById(R.id.collect_mystore_time);
                holder.choice = (CheckBox) convertView
                        .findViewById(R.id.collect_mystore_choice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }
            // A recycled row still shows the previous row's tick and visibility, so both are
            // restored from the maps for this position.
            holder.choice.setChecked(ischeck.get(position));
            holder.choice.setVisibility(visiblecheck.get(position));
            GameEval gameEval = gameEvalList.get(position);

            holder.title.setText(gameEval.getTitle());
            holder.time.setText(gameEval.getUpdatetime());

            // Listeners are set again on every bind because the click handler captures this call's
            // position and holder.
            convertView.setOnLongClickListener(new Onlongclick());
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // In normal mode a tap opens the item instead. Type "1" opens
                    // NewGameEvalDetailActivity and "2" opens CommunionDetailActivity, passing the
                    // item's mk as "id".
                    if (isMulChoice) {// 点击该条目
                        // The row's checkbox state decides the toggle, and selectedItems is kept in
                        // step with it.
                        if (holder.choice.isChecked()) {
                            holder.choice.setChecked(false);
                            selectedItems.remove(gameEvalList.get(position));
                        } else {
                            holder.choice.setChecked(true);
                            selectedItems.add(gameEvalList.get(position));
                        }
                        // Storing the new state by position lets a row scrolled out and back show
                        // the same tick.
                        ischeck.put(position, holder.choice.isChecked());
                    } else {
                        GameEval gameEval = gameEvalList.get(position);
                        Intent intent = new Intent();
                        //评轮
                        if ("1".equals(gameEval.getType())) {
                            intent.setClass(getActivity(),
                                    NewGameEvalDetailActivity.class);
                            //社区
                        } else if ("2".equals(gameEval.getType())) {
                            intent.setClass(getActivity(),
                                    CommunionDetailActivity.class);
                        }

                        intent.putExtra("title", "游戏");
                        intent.putExtra("id", gameEval.getMk());
                        startActivity(intent);
                    }

                }
            });
            return convertView;
        }

    }

}
