/*
 * Shows one game evaluation article with its comments, and lets the user comment, collect the
 * article, resize its text and share the app. onCreate reads the article id from the intent,
 * builds the views and starts a worker-thread fetch through GameHttpService. The result comes back
 * through handler, which fills the article header and the comment list, or stops the spinner and
 * allows a retry. Comment posting and collect/cancel requests also run on worker threads and
 * return to the UI thread through runOnUiThread or handler. Most clicks reach onClick, which picks
 * its action by view id; sharing uses one Umeng controller that sharedWeiXin creates.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.Discuss;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.Reply;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.httpservice.GameHttpService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.WebUtils;
import com.renvovel.gamespirit.util.face.FaceConversionUtil;
import com.renvovel.gamespirit.util.face.FaceRelativeLayout;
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
import java.util.HashMap;
import java.util.List;

/**
 * Also the click listener for most views here. The collect button is the exception: it gets a
 * CollectContentOnClickListener instead.
 */
public class NewGameEvalDetailActivity extends Activity implements View.OnClickListener {

    
    /**
     * Sent as the content-type argument, the string "1", with both the collect request and the
     * cancel request.
     */
    private static final int COLLECT_CONTENT_TYPE = 1;
    /**
     * Message code for a failed comment post. It is kept apart from the codes 1, 2 and 3 that
     * handler reads for load results.
     */
    private static final int REPLY_RESULT = 5;
    private ImageView loading_img, increase_font, show_increase_font;
    private ImageView normal_font, decrease_font, hidder_increase_font, collect_content,
            shared_weixin, shared_qqzone, shared_xlweibo, share_xycp;
    private TextView  xycp_time, xycp_title, xycp_resource, title;
    /**
     * Backs MyAdapter. Handler code 1 clears and refills it, and send appends to it. Both changes
     * happen on the UI thread.
     */
    private List<Discuss> discussList;
    private MyAdapter adapter;
    /**
     * Null until handler code 1 delivers the article. giveValue, send and the collect listener all
     * read it. The reply layout and the collect listener are only switched on once it is set.
     */
    private GameEval gameEval;
    private LinearLayout loading_llayout, font_mark_line, newgame_reply_layout;
    private WebView webView;
    private ProgressDialog progressDialog;
    private Animation animation;
    private InputMethodManager imm;
    private View viewShare, faceView;
    private PopupWindow popupWindow_font, popupWindow_public, popupWindow_share;
    private View getViewPopup_public, viewPopup_font;
    private TextView loading_tv;
    private ListView listView;
    private ImageView newgame_eval_back;
    private boolean SHOW_ENJOY = false;
    private boolean PUBLIC_OR_REPLY = true;
    private EditText blog_content_edit;

    /**
     * Passed to publicBlog as its type argument when a comment is posted.
     */
    private String MAIN_TYPE = "1";
    private UMSocialService mController;
    /**
     * Heading text taken from the "title" extra. It stays null when the intent carries no extras.
     */
    private String titleStr = null;
    private String id;
    /**
     * User key sent with the detail request. It is "0" when no user is stored locally, and
     * initData replaces it with getMk() when one is.
     */
    private String uid = "0";

    /**
     * Call order matters here. init must run before initPopupFont, because initPopupFont wires
     * show_increase_font, which comes from the header view that init inflates. initLoading must
     * run before the network check, which uses loading_img and loading_tv. sharedWeiXin sets
     * mController, so it must come before sharedxlWeibo.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aaa_activity_xyeval_detail);
        //设置软键盘不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            titleStr = bundle.getString("title");
            id = bundle.getString("id");
            // When both keys are present, data_id wins over id. For example, extras with id "7"
            // and data_id "9" load item 9.
            if (bundle.containsKey("data_id")) {
                id = bundle.getString("data_id");
            }
        }
        initTitle();
        init();
        initPopupFont();
        initPublicEdit();
        initLoading();
        // When offline at start, the spinner stops and the loading image becomes clickable, so
        // onClick's loading_img case can retry.
        if (CheckNetWork.isConnectInternet(this)) initData();
        else {
            loading_img.clearAnimation();
            loading_img.setClickable(true);
            loading_tv.setText("网络异常，请重新加载");
        }
        sharedWeiXin();
        sharedQQZone();
        sharedxlWeibo();
        initSharePopupWindow();
    }

    /**
     * Registers two WeChat handlers on the shared Umeng controller, both with the same app id and
     * secret. The plain one covers chats; the one with setToCircle(true) covers Moments, which the
     * shard_weixin click posts to.
     */
    private void sharedWeiXin() {
        // Assigns mController. sharedxlWeibo, the share cases in onClick and onActivityResult all
        // use it later.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        String appId = getString(R.string.wxid);
        String appSecret = getString(R.string.wxkey);
// 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();
// 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this,
                appId, appSecret);
        wxCircleHandler.showCompressToast(false);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * Registers a QQ SSO handler and a QZone SSO handler with the same id and key. Both point
     * their target URL at the app's download page.
     */
    private void sharedQQZone() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
                getString(R.string.qqid), getString(R.string.qqkey));
        qqSsoHandler.setTargetUrl("http://www.app.example/download/download.html");
        qqSsoHandler.setTitle("游戏精灵，为游戏而生");
        qqSsoHandler.addToSocialSDK();

// 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
                getString(R.string.qqid),
                getString(R.string.qqkey));
        qZoneSsoHandler.setTargetUrl("http://www.app.example/download/download.html");
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Uses mController, so sharedWeiXin must already have run.
     */
    private void sharedxlWeibo() {
// 设置新浪sso handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    /**
     * just initial shared what's app  popupwindow
     */
    private void initSharePopupWindow() {
        // The popup is built once and shown from onClick's share_xycp case. Its three icons send
        // their clicks back to onClick.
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
     * 加载数据
     */
    private void initData() {
        // Reads the stored user on the UI thread, then fetches on a worker thread. GameHttpService
        // reports back through handler, whose codes 1, 2 and 3 drive the UI. onCreate calls this,
        // and so does every retry tap.
        UserService userService = new UserService(this);
        User user = userService.getUser();
        if (null != user) uid = user.getMk();
        // Only the request runs off the UI thread; only handler touches views with its result.
        new Thread() {
            public void run() {
                super.run();
                GameHttpService gameHttpService = new GameHttpService();
                gameHttpService.getContendReply(NewGameEvalDetailActivity.this, handler, id, uid);
            }
        }.start();
    }


    /**
     * The article header (date, title, source, WebView body and font toggle) is added as a
     * ListView header view. The article therefore scrolls together with the comments below it.
     */
    private void init() {
        // 评论对象和评论适配器
        discussList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.xycp_listview);
        //将listview进行隐藏
        listView.setVisibility(View.GONE);
        adapter = new MyAdapter();
        View view = LayoutInflater.from(this).inflate(R.layout.item_newgame_eval_detail_head, null);
        xycp_time = (TextView) view.findViewById(R.id.xycp_time);
        xycp_title = (TextView) view.findViewById(R.id.xycp_title);
        xycp_resource = (TextView) view.findViewById(R.id.xycp_resource);
        webView = (WebView) view.findViewById(R.id.webview_content);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addHeaderView(view);
        listView.setAdapter(adapter);
        // 头布局上的字体放大控件和不显示字体放大控件
        show_increase_font = (ImageView) view.findViewById(R.id.show_increase_font);
        font_mark_line = (LinearLayout) view.findViewById(R.id.font_mark_line);
        // webview和listview的触摸控制监听
        webView.setOnTouchListener(new View.OnTouchListener() {
                                       @Override
                                       public boolean onTouch(View v, MotionEvent event) {
                                           ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView();
                                           imm.hideSoftInputFromWindow(findViewById(R.id.et_sendmessage).getWindowToken(), 0); //强制隐藏键盘
                                           return false;
                                       }
                                   }

        );
        // Does the same for the comment list. Returning false keeps list scrolling and row touches
        // intact.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView();
                imm.hideSoftInputFromWindow(findViewById(R.id.et_sendmessage).getWindowToken(), 0); //强制隐藏键盘
                return false;
            }
        });
    }

    /**
     * Share starts clickable but has no listener until giveValue sets one. Collect starts
     * unclickable until the article loads.
     */
    private void initTitle() {
        newgame_eval_back = (ImageView) findViewById(R.id.newgame_eval_detail_back);
        newgame_eval_back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(titleStr);
        collect_content = (ImageView) findViewById(R.id.attention_xycp);
        share_xycp = (ImageView) findViewById(R.id.share_xycp);
        newgame_reply_layout = (LinearLayout) findViewById(R.id.newgame_reply_layout);
        // The comment bar stays hidden until handler code 1 shows it with the loaded article.
        newgame_reply_layout.setVisibility(View.GONE);
        share_xycp.setClickable(true);
        collect_content.setClickable(false);
    }


    /**
     * Wires the comment bar: the emoji button, the text field and the send button. faceView is the
     * emoji panel that btn_face shows and hides.
     */
    private void initPublicEdit() {
        findViewById(R.id.btn_face).setOnClickListener(this);
        blog_content_edit = (EditText) findViewById(R.id.et_sendmessage);
        blog_content_edit.setOnClickListener(this);
        // On focus, the field closes the emoji panel and the keyboard; see
        // EditOnFocusChangeListenre.
        blog_content_edit.setOnFocusChangeListener(new EditOnFocusChangeListenre());
        findViewById(R.id.btn_send).setOnClickListener(this);
        faceView = findViewById(R.id.ll_facechoose);
    }


    /**
     * just initial popupwindow_font
     */
    private void initPopupFont() {
        // 字体放大和不都能的点击事件
        viewPopup_font = LayoutInflater.from(this).inflate(R.layout.popup_font_increase, null);
        // The popup holds hide, larger, normal and smaller buttons. show_increase_font, which
        // opens it, is found in init's header view.
        popupWindow_font = DialogUtils.getPopupWindow(this, viewPopup_font, 2);
        // 产生点击事件使popupwindow隐藏
        popupWindow_font.setOutsideTouchable(true);
        // Outside touches dismiss the popup. Because it does not take focus, key events stay with
        // the activity while it is shown.
        popupWindow_font.setFocusable(false);
        hidder_increase_font = (ImageView) viewPopup_font.findViewById(R.id.hidder_increase_font);
        increase_font = (ImageView) viewPopup_font.findViewById(R.id.increase_font);

        decrease_font = (ImageView) viewPopup_font.findViewById(R.id.decrease_font);
        normal_font = (ImageView) viewPopup_font.findViewById(R.id.normal_font);
        hidder_increase_font.setOnClickListener(this);
        show_increase_font.setOnClickListener(this);
        increase_font.setOnClickListener(this);
        decrease_font.setOnClickListener(this);
        normal_font.setOnClickListener(this);
    }

    /**
     * 加载页面
     */
    private void initLoading() {
        // Shows the loading panel with the spinning image. The image stays unclickable while a
        // request is in flight; the failure paths make it clickable again so a tap can retry.
        loading_llayout = (LinearLayout) findViewById(R.id.loading_llayout);
        loading_img = (ImageView) findViewById(R.id.loading_img);
        loading_tv = (TextView) findViewById(R.id.loading_tv);
        loading_llayout.setVisibility(View.VISIBLE);
        animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        loading_img.startAnimation(animation);
        loading_img.setClickable(false);
        loading_img.setOnClickListener(this);
        loading_tv.setText("努力加载中...");
    }

    /**
     * 给控件赋值
     */
    private void giveValue() {
        // Called only from handler code 1, after gameEval is set. It fills the header and switches
        // on share and collect.
        share_xycp.setClickable(true);
        share_xycp.setOnClickListener(this);
        collect_content.setClickable(true);
        // set the collect_content onclick listener
        if ("1".equals(gameEval.getIfsubscribe())) {
            collect_content.setImageResource(R.drawable.store_true);
            collect_content.setOnClickListener(new CollectContentOnClickListener("" + gameEval.getId(), "cancle"));
        } else {
            collect_content.setImageResource(R.drawable.store);
            collect_content.setOnClickListener(new CollectContentOnClickListener("" + gameEval.getId(), "store"));
        }
        // Keeps the first ten characters of publishtime, so a value with a trailing time part
        // shows only its leading date part.
        xycp_time.setText("时间：" + gameEval.getPublishtime().substring(0, 10));
        xycp_title.setText(gameEval.getTitle());
        xycp_resource.setText("来源：" + gameEval.getUsername());
        // Hands the article body to WebUtils to render in the header WebView.
        WebUtils.webViewGame(webView, gameEval.getContent());
    }

    /**
     * just show the font size popupWindow_font
     */
    private void showPopupFontWindow() {
        // Anchored under show_increase_font_mark with no offset.
        popupWindow_font.showAsDropDown(findViewById(R.id.show_increase_font_mark), 0, 0);
    }

    /**
     * the page statistics
     */
    protected void onResume() {
        // onPageStart/onResume here pair with onPageEnd/onPause in onPause. The page name must
        // match in both, or the duration is not recorded.
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Dispatches by view id each click from a view that registered this activity as its listener.
     * Ids not listed fall to default and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newgame_eval_detail_back:
                finish();
                break;
            case R.id.share_xycp:
                popupWindow_share.showAtLocation(newgame_eval_back, Gravity.BOTTOM,
                        0, 0);
                break;
            case R.id.show_increase_font:
                showPopupFontWindow();
                break;
            case R.id.btn_face:
                //打开关闭表情布局
                if (faceView.getVisibility() == View.VISIBLE) {
                    faceView.setVisibility(View.GONE);
                } else {
                    faceView.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.et_sendmessage).getWindowToken(), 0); //强制隐藏键盘
                }
                break;
            case R.id.btn_send:
                // Disabled before send so a double tap cannot post twice. Every path re-enables
                // it: send's empty-text and no-user branches, its success runnable, and handler's
                // REPLY_RESULT.
                findViewById(R.id.btn_send).setClickable(false);
                send();
                //发表评论
                break;
            case R.id.et_sendmessage:
                //隐藏表情布局
                faceView.setVisibility(View.GONE);
                break;
            case R.id.shard_weixin:
                // wei  xin
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent("游戏精灵，为游戏而生");
                circleMedia.setTitle("游戏精灵，为游戏而生");
                circleMedia.setShareImage(new UMImage(NewGameEvalDetailActivity.this, R.drawable.logo));
                circleMedia.setTargetUrl("http://www.app.example/download/download.html");
                mController.setShareMedia(circleMedia);
                mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                    }
                });
                break;
            case R.id.shard_qqzone:
                //  qq空间
                QZoneShareContent qzone = new QZoneShareContent();
                qzone.setShareContent("游戏精灵，为游戏而生");
                qzone.setTargetUrl("http://www.app.example/download/download.html");
                qzone.setTitle("游戏精灵，为游戏而生");
                qzone.setShareImage(new UMImage(NewGameEvalDetailActivity.this, R.drawable.logo_share));
                mController.setShareMedia(qzone);
                mController.postShare(NewGameEvalDetailActivity.this, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                    }
                });
                break;
            case R.id.shard_xlweibo:
                // For Sina, the download link is also appended to the title and the text. This
                // listener toasts at start and reports success only on code 200.
                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setTitle("游戏精灵，为游戏而生" + "http://www.app.example/download/download.html");
                sinaShareContent.setTargetUrl("http://www.app.example/download/download.html");
                sinaShareContent.setShareContent("游戏精灵，为游戏而生" + "http://www.app.example/download/download.html");
                sinaShareContent.setShareImage(new UMImage(NewGameEvalDetailActivity.this, R.drawable.logo));
                mController.setShareMedia(sinaShareContent);
                mController.postShare(this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {
                        Toast.makeText(NewGameEvalDetailActivity.this, "开始分享.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform,
                                           int eCode, SocializeEntity entity) {
                        // Any other code shows no message.
                        if (eCode == 200) {
                            Toast.makeText(NewGameEvalDetailActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            // Retry: restarts the spinner and disables the image, then repeats onCreate's network
            // check. When offline, it toasts and re-enables the retry.
            case R.id.loading_img:
                loading_img.startAnimation(animation);
                loading_img.setClickable(false);
                loading_tv.setText("努力加载中...");
                if (CheckNetWork.isConnectInternet(this)) initData();
                else {
                    DialogUtils.shortToast(this, "网络异常，请检查连接");
                    loading_img.clearAnimation();
                    loading_img.setClickable(true);
                    loading_tv.setText("网络异常，请重新加载");
                }
                break;
            case R.id.hidder_increase_font:
                popupWindow_font.dismiss();
                break;
            case R.id.increase_font:
                // Font sizes apply to the WebView only; the comment rows keep their size. Each
                // choice also closes the popup.
                webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                popupWindow_font.dismiss();
                break;
            case R.id.normal_font:
                webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                popupWindow_font.dismiss();
                break;
            case R.id.decrease_font:
                webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                popupWindow_font.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a stored user and non-empty text. It posts on a worker thread, passing the article id
     * twice along with MAIN_TYPE, the text, the user key and the nickname. On status "1" it
     * appends a locally built Discuss instead of reloading the list.
     */
    private void send() {
        // 那么就获得用户对象，然后判断状态进行下一步的操作
        UserService userService = new UserService(this);
        final User user = userService.getUser();
        if (null != user) {
            if (!StringTools.isEmpty(blog_content_edit.getText().toString())) {
                new Thread() {
                    public void run() {
                        super.run();
                        GameHttpService gameHttpService = new GameHttpService();
                        HashMap<String, String> hashMap = gameHttpService.publicBlog(NewGameEvalDetailActivity.this, "" +
                                gameEval.getId(), MAIN_TYPE, StringTools.getString(blog_content_edit.getText()), user.getMk(), "" + gameEval.getId(), user.getNickname(), "");
                        // Any status other than "1" goes to handler as REPLY_RESULT, which
                        // re-enables send and shows the message.
                        if (hashMap.get("status").equals("1")) {
                            // 使用硬编码的方式提高用户体验
                            final Discuss discuss = new Discuss();
                            discuss.setUsername(user.getNickname());
                            discuss.setContent(blog_content_edit.getText().toString().trim());
                            discuss.setId(hashMap.get("id"));
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Added on the UI thread, where the list reads discussList.
                                    discussList.add(discuss);
                                    findViewById(R.id.btn_send).setClickable(true);
                                    adapter.notifyDataSetChanged();
                                    // Resets the field and its hint, and closes the emoji panel
                                    // and keyboard, ready for the next comment.
                                    blog_content_edit.setText("");
                                    blog_content_edit.setHint("我也说两句...");
                                    ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView();
                                    imm.hideSoftInputFromWindow(blog_content_edit.getWindowToken(), 0);
                                }
                            });
                        } else {
                            Message message = new Message();
                            message.obj = "评论失败，请检查网络连接";
                            message.what = REPLY_RESULT;
                            handler.sendMessage(message);
                        }
                    }
                }.start();
            } else {
                // With empty text, send is re-enabled and a warning shown; no request is made.
                findViewById(R.id.btn_send).setClickable(true);
                DialogUtils.shortToast(this, "评论内容不能为空");
            }
        } else {
            findViewById(R.id.btn_send).setClickable(true);
            // Without a stored user, send is re-enabled and a login prompt is shown instead.
            DialogUtils.initDialogIfLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the emoji panel. When hideFaceView returns true the key is
            // consumed; otherwise the default back handling runs.
            if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with the activity, so it handles messages on the main thread and may touch views.
     * Code 1 carries a HashMap that may hold gameEval and discussList, codes 2 and 3 are load
     * errors, and REPLY_RESULT is a failed comment post.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    // Without gameEval the load counts as failed and retry is enabled. A
                    // discussList in the same map is still applied.
                    if (map.containsKey("gameEval")) {
                        newgame_reply_layout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        loading_llayout.setVisibility(View.GONE);
                        loading_img.clearAnimation();
                        gameEval = (GameEval) map.get("gameEval");
                        giveValue();
                    } else {
                        loading_img.clearAnimation();
                        loading_img.setClickable(true);
                        loading_tv.setText("加载失败");
                    }
                    if (map.containsKey("discussList")) {
                        // The list is replaced, not appended to, so a retry does not duplicate
                        // comments.
                        discussList.clear();
                        List<Discuss> tempList = (List<Discuss>) map.get("discussList");
                        discussList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    loading_img.clearAnimation();
                    loading_img.setClickable(true);
                    loading_tv.setText("加载异常");
                    break;
                case 3:
                    loading_img.clearAnimation();
                    loading_img.setClickable(true);
                    loading_tv.setText("网络异常，请重试");
                    break;
                case REPLY_RESULT:
                    findViewById(R.id.btn_send).setClickable(true);
                    String result = (String) msg.obj;
                    DialogUtils.shortToast(NewGameEvalDetailActivity.this, result);
                    break;
            }
        }
    };

    /**
     * 评论对象的适配器
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Counts only the comments; ListView adds the header row itself.
         */
        public int getCount() {
            return discussList.size();
        }

        /**
         * No item object or id is supplied. getView reads discussList by position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView through the ViewHolder tag. Because rows are recycled, ll_reply is
         * emptied first; otherwise a recycled row would keep another comment's replies.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NewGameEvalDetailActivity.this).inflate(R.layout.item_newgame_eval_detail, null);
                viewHolder.reply_btn = (TextView) convertView.findViewById(R.id.reply_btn);
                viewHolder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
                viewHolder.blog_content = (TextView) convertView.findViewById(R.id.blog_content);
                viewHolder.public_user_name = (TextView) convertView.findViewById(R.id.public_user_name);
                viewHolder.public_time = (TextView) convertView.findViewById(R.id.public_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Discuss discuss = discussList.get(position);
            // The comment text goes through FaceConversionUtil's getExpressionString, the same
            // path the replies below use.
            viewHolder.blog_content.setText(FaceConversionUtil.getInstace().getExpressionString(NewGameEvalDetailActivity.this, discuss.getContent()));
            viewHolder.public_user_name.setText(discuss.getUsername());
            viewHolder.public_time.setText(discuss.getInputtime());
            List<Reply> replyList = discuss.getReplyList();
            viewHolder.ll_reply.removeAllViews();
            if (replyList != null) {
                for (Reply reply : replyList) {
                    TextView tv = new TextView(NewGameEvalDetailActivity.this);
                    // Each reply becomes one plain TextView line in the form name：content.
                    tv.setText(FaceConversionUtil.getInstace().getExpressionString(NewGameEvalDetailActivity.this, reply.getUsername() + "：" + reply.getContent()));
                    viewHolder.ll_reply.addView(tv);
                }
            }
            return convertView;
        }
    }
    /**
     * Caches a row's views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        TextView public_user_name;
        TextView public_time, blog_content;
        LinearLayout ll_reply;
        TextView reply_btn;
    }

    /**
     * edittext的焦点监听
     */
    private class EditOnFocusChangeListenre implements View.OnFocusChangeListener {

        /**
         * Gaining focus closes both the emoji panel and the keyboard; losing focus does nothing.
         */
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                //表情布局隐藏
                ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView();
                imm.hideSoftInputFromWindow(findViewById(R.id.et_sendmessage).getWindowToken(), 0); //强制隐藏键盘
            }
        }
    }

    /**
     * Holds the article id and the action. A store value of "cancle" cancels the collection, and
     * any other value collects. It needs a stored user (otherwise a login prompt) and a connection
     * (otherwise a toast), then calls CollectHttpService on a worker thread.
     */
    private class CollectContentOnClickListener implements View.OnClickListener {
        private String data_id;
        private String store;

        public CollectContentOnClickListener(String data_id, String store) {
            this.data_id = data_id;
            this.store = store;
        }

        public void onClick(View v) {
            // 如果用户没有登录那么就提示用户需要登录
            // 那么就获得用户对象，然后判断状态进行下一步的操作
            UserService userService = new UserService(NewGameEvalDetailActivity.this);
            final User user = userService.getUser();
            if (null != user) {
                // 此时需要进行联网请求的操作，因此先对网络连接进行判断，如果没有网络那么就进行提示
                if (CheckNetWork.isConnectInternet(getApplicationContext())) {
                    new Thread() {
                        public void run() {
                            super.run();
                            CollectHttpService httpService = new CollectHttpService();
                            if (store.equals("cancle")) {
                                String result = httpService.cancleAttention(NewGameEvalDetailActivity.this, user.getMk(), data_id, COLLECT_CONTENT_TYPE + "");
                                // Only a result of "1" updates the UI. Any other result leaves the
                                // icon and listener as they were, with no message.
                                if ("1".equals(result)) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            collect_content.setImageResource(R.drawable.store);
                                            // Puts in a fresh listener for the opposite action and
                                            // updates gameEval, so a later giveValue shows the
                                            // same state.
                                            collect_content.setOnClickListener(new CollectContentOnClickListener( "" + gameEval.getId(), "store"));
                                            gameEval.setIfsubscribe("0");
                                            DialogUtils.shortToast(NewGameEvalDetailActivity.this, "取消成功");
                                        }
                                    });
                                }
                            } else {
                                String result = httpService.attention(NewGameEvalDetailActivity.this, user.getMk(), data_id, COLLECT_CONTENT_TYPE
                                        + "");
                                if ("1".equals(result)) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Mirrors the cancel branch: the filled icon, a
                                            // listener that cancels next time, and Ifsubscribe set
                                            // to "1".
                                            collect_content.setImageResource(R.drawable.store_true);
                                            collect_content.setOnClickListener(new CollectContentOnClickListener("" + gameEval.getId(), "cancle"));
                                            gameEval.setIfsubscribe("1");
                                            DialogUtils.shortToast(NewGameEvalDetailActivity.this, "收藏成功");
                                        }
                                    });
                                }
                            }
                        }
                    }.start();
                } else {
                    DialogUtils.shortToast(NewGameEvalDetailActivity.this, "网络异常，请稍后重试");
                }
            } else {
                DialogUtils.initDialogIfLogin(NewGameEvalDetailActivity.this);
            }
        }
    }

}
