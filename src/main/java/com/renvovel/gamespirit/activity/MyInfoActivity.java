/*
 * Shows the signed-in user's profile and lets the user edit it, save it to the server, set a new
 * avatar or sign out. Each time the screen starts, it binds the views, copies the locally stored
 * user into the display widgets and builds the province and city spinners from a bundled JSON
 * resource. Tapping the edit label swaps the display rows for input rows. Tapping it again
 * validates the form and sends the values on a background thread, and the outcome comes back
 * through the handler as a SAVE_RESTLT message that updates local storage and redraws the screen.
 * The avatar flow chains a gallery pick, a 1:1 crop and an upload, and the upload outcome arrives
 * on the same handler as message 4.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.httpservice.UploadService;
import com.renvovel.gamespirit.services.GameService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.Validate;
import com.renvovel.gamespirit.util.constant.Constants;
import com.renvovel.gamespirit.util.image.CircleImageView;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity implements View.OnClickListener,Constants {
	
	private ImageView back;	//标题条
	
	/**
	 * Marks drawn at the right end of the nickname and email inputs to show whether the last
	 * validation passed (drawableTrue) or failed (drawableFalse).
	 */
	private Drawable drawableTrue;
	private Drawable drawableFalse;
	

	/**
	 * Its text also holds the edit-mode state: onClick compares it with "编  辑" (with two spaces),
	 * so changing that label in one place but not the other stops the toggle from working.
	 */
	private TextView edit_myinfo_click;//编辑点击按钮（编辑、保存）
	private LinearLayout edit_click_end;//保存点击按钮（编辑、保存）
	private LinearLayout edit_click_ago;//编辑点击按钮
	

	private CircleImageView head_update;  //头像上传	
	private ProgressBar loadHeadPhoto;//上传头像进度
	
	private TextView nickname_show;		//昵称（展示）
	private EditText nickname_edit;		//昵称（编辑）
	
	private TextView pro_name_show;	//所在地省份（展示）
	private TextView city_name_show;	//所在地城市（展示）
	
	private Spinner spi_cname;			//所在地城市（编辑）
	private Spinner spi_pname;	
	/**
	 * Province names in the order they appear in the raw city JSON; this list backs the province
	 * spinner.
	 */
	private List<String> nameList;
	/**
	 * Maps each province name to its list of city names; the city spinner adapter is rebuilt from
	 * this map whenever a different province is chosen.
	 */
	private HashMap<String, List<String>> hashMap;

	private ImageView sex_show;		//展示性别
	private CheckBox sex_edit;		//编辑性别的复选框
	
	private TextView email_show;	//邮箱 （展示）
	private EditText email_edit;	//邮箱（编辑）
	
	private TextView exit;			//退出
	

	private GameService gameService;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private UserService userService;
	private User user;
	private ProgressDialog progressDialog_save;
	
	private UMSocialService mController;

	/**
	 * Sent as-is to LoginService.updateData; initService sets it to "1" once the stored user has a
	 * photo, and this class never sets it back to "0".
	 */
	private String updateflag="0";	//头像更新标志（0表示无更新，1表示更新）
	/**
	 * The sex chosen at the last save; after the server accepts the update, the save handler
	 * writes this value into the local user.
	 */
	private String sex = "男";			//性别（编辑）

	private boolean editFlag = false;//是否可编辑 （false：可编辑  true：不可编辑）
	/**
	 * Current province and city selection, defaulting to 北京 when the stored user has none; these
	 * values are sent and stored on save.
	 */
	private String temp_proname="北京";
	private String temp_cityname="北京";
	

	private String userType="0";//用户来源（0：表示本站，1，2，3 第三方）
	/**
	 * Names the temporary avatar file and the camera file; for example, user tom gives
	 * gamespirit/temp/tom.jpg.
	 */
	private String username="tempuser"; //用户名（存图用）

	/**
	 * Code a save result message must carry to reach the save branch of the handler; its obj is
	 * read as a String status.
	 */
	public static final int SAVE_RESTLT = 0X002;
	
	/**
	 * The cropped avatar bitmap and the path it is written to before upload.
	 */
	private Bitmap photo;
	private String picPath;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_my_info);
        
        // Umeng social client, used here only to revoke third-party OAuth on sign-out.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        
    }
    

    /**
     * Runs init, initFocus and initCity on every start, including each return from the gallery or
     * crop screens, so each time the panel goes back to display mode and the user is reloaded from
     * local storage.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	init();	//初始化
    	initFocus();//输入框焦点监听器
    	initCity();		//省市下拉框
    }
    




	/**
     * 初始化
     */
    private void init(){
    	back = (ImageView)findViewById(R.id.back);
     	
    	// Loaded once per start and reused by both focus listeners and by checkForm.
    	drawableTrue = LoadImage.getDrawable(this, R.drawable.test_true);
    	drawableFalse = LoadImage.getDrawable(this, R.drawable.test_error);
    	
    	edit_myinfo_click = (TextView)findViewById(R.id.edit_myinfo_click);
    	edit_click_end = (LinearLayout)findViewById(R.id.edit_click_end);
    	edit_click_ago = (LinearLayout)findViewById(R.id.edit_click_ago);
    	
    	head_update = (CircleImageView)findViewById(R.id.head_update);
    	loadHeadPhoto = (ProgressBar)findViewById(R.id.head_proBar);
    	
    	nickname_show = (TextView)findViewById(R.id.nickname_show);
    	
    	pro_name_show = (TextView)findViewById(R.id.pro_name_tv);
    	city_name_show = (TextView)findViewById(R.id.city_name_tv);
    	sex_show = (ImageView)findViewById(R.id.sex_show);
    	email_show = (TextView)findViewById(R.id.email_show);
    	exit = (TextView)findViewById(R.id.exit);
    	
    	progressDialog_save =  DialogUtils.getProgressDialog(this, "保存中...");
    	nickname_edit = (EditText)findViewById(R.id.nickname_edit);
    	email_edit = (EditText)findViewById(R.id.email_edit);
    	sex_edit = (CheckBox)findViewById(R.id.sex_edit);
    	
    	head_update.setOnClickListener(this);
    	// Starts in display mode: the read-only rows are visible and the edit rows hidden,
    	// matching the 编  辑 label set next.
    	edit_click_ago.setVisibility(View.VISIBLE);
    	edit_click_end.setVisibility(View.GONE);
    	edit_myinfo_click.setText("编  辑");
    	edit_myinfo_click.setOnClickListener(this);
    	back.setOnClickListener(this);
    	exit.setOnClickListener(this);
    	// Must run after the views are bound, because it writes the stored user's fields into
    	// them.
    	initService();
    }
    
	/**
	 * 初始化服务
	 */
    private void initService(){
    	sharedPreferencesHelper = new SharedPreferencesHelper(this, "gameSpirit");
    	gameService = new GameService(this);
    	userService = new UserService(this);
    	
    	// If no user is stored, every display widget keeps its layout default and username stays
    	// as it was (tempuser on first start).
    	user = userService.getUser();
    	if(user!=null){
    		nickname_show.setText(user.getNickname());
    		if(!StringTools.isEmpty(user.getProname())){
    			pro_name_show.setText(user.getProname());
     		}else{
    			pro_name_show.setText("北京");
    		}
    		if(!StringTools.isEmpty(user.getCityname())){
    			city_name_show.setText(user.getCityname());
     		}else{
    			city_name_show.setText("北京");
    		}
    		// A stored photo address is loaded into the round avatar; otherwise the default login
    		// head image is shown.
    		if(!StringTools.isEmpty(user.getPhoto())){
    			LoadImage.getSmailImage(this, user.getPhoto(), head_update, 0);
     		}else{
    			head_update.setImageResource(R.drawable.login_head);
    		}
    		if(!StringTools.isEmpty(user.getEmail())){
    			email_show.setText(user.getEmail());
     		}else{
    			email_show.setText("");
    		}
    		
    		// Any value other than 男 shows the girl icon.
    		if(user.getSex().equals("男")){
    			sex_show.setImageResource(R.drawable.my_boy);
    		}else{
    			sex_show.setImageResource(R.drawable.my_girl);
    		}
    		username = user.getUsername();
    		// Having a photo on record sets updateflag to "1" for later saves.
    		if(!StringTools.isEmpty(user.getPhoto())){
    			updateflag = "1";
    		}
    	}	
    }

    
    /**
     * 输入框焦点监听
     */
    private void initFocus(){
 
    	nickname_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Clears the mark while the user types so a stale result is not shown; validation
				// runs only when focus leaves.
				if(hasFocus){
					nickname_edit.setCompoundDrawables(null, null, null, null); 
				}else{
			    	// The nickname must be 2 to 20 characters, each an ASCII letter, digit,
			    	// underscore or CJK ideograph: "ab" and "游戏_1" pass, while "a" and "a b" fail.
			    	boolean flag = Validate.validate("^[a-zA-Z0-9_\\u4e00-\\u9fa5]{2,20}$", StringTools.getString(nickname_edit.getText()));
					if(flag){
						nickname_edit.setCompoundDrawables(null, null, drawableTrue, null); 
					}else{
						nickname_edit.setCompoundDrawables(null, null, drawableFalse, null); 
					}
				}
			}
		});
    	
    	email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					email_edit.setCompoundDrawables(null, null, null, null); 
				}else{
			    	boolean flag = Validate.validate("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$",  StringTools.getString(email_edit.getText()));
					if(flag || StringTools.isEmpty(email_edit.getText().toString())){
						email_edit.setCompoundDrawables(null, null, drawableTrue, null); 
					}else{
						email_edit.setCompoundDrawables(null, null, drawableFalse, null); 
					}
				}
			}
		});
    }
    
    /**
     * 初始化城市
     */
    private void initCity(){
    	spi_cname = (Spinner)findViewById(R.id.spi_cname);
    	spi_pname = (Spinner)findViewById(R.id.spi_pname);
		// Reads the bundled city resource, expected in the form
		// {"pl":[{"pname":..,"list":[{"name":..}]}]}; each province becomes a nameList entry and a
		// hashMap key.
		InputStream inputStream = getResources().openRawResource(R.raw.city);
		nameList = new ArrayList<String>();
		hashMap = new HashMap<String, List<String>>();
    	String cityjson = StringTools.getString(inputStream);
		try {
			JSONObject jsonobject = new JSONObject(cityjson);
			JSONArray pl = jsonobject.getJSONArray("pl");
			for(int i=0; i<pl.length(); i++){
				// Province names are trimmed here but city names are not; the city spinner
				// listener trims the selected value instead.
				String pName = pl.getJSONObject(i).getString("pname").trim();
				JSONArray c1 = pl.getJSONObject(i).getJSONArray("list");
				List<String> cnameList = new ArrayList<String>();
				for(int j=0; j<c1.length(); j++){
					String cName = c1.getJSONObject(j).getString("name");
					cnameList.add(cName);
				}
				nameList.add(pName);
				hashMap.put(pName, cnameList);
			}
		} catch (JSONException e) {
			// On malformed JSON, the provinces parsed before the error stay in the lists and the
			// rest are dropped.
			e.printStackTrace();
		}
    	
    	ArrayAdapter<String> pAdapter = new ArrayAdapter<String>(this,R.layout.spinner_scroll_style,nameList);
    	pAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spi_pname.setAdapter(pAdapter);

    	// This dereferences user, so initService must have found a stored user before this runs.
    	if(!StringTools.isEmpty(user.getProname())){
    		temp_proname = user.getProname();
		}
    	if(!StringTools.isEmpty(user.getCityname())){
    		temp_cityname = user.getCityname();
		}

    	// getPosition matches the exact string, so the stored province is preselected only if it
    	// is spelled as in the JSON.
    	spi_pname.setSelection(pAdapter.getPosition(temp_proname), true);
    	
    	// The first city adapter is built from the stored province directly, not through the
    	// province listener, so the stored city can be selected at once.
    	ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(this,R.layout.spinner_scroll_style, hashMap.get(temp_proname));
    	cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spi_cname.setAdapter(cAdapter);

    	spi_cname.setSelection(cAdapter.getPosition(temp_cityname), true);
    	
    	spi_pname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			    String pname = spi_pname.getSelectedItem().toString().trim();
			    // A rebuild re-reports the same province; only a new one replaces the city list.
			    if(pname.equals(temp_proname)){
			    	return;
			    }
			    // Choosing a different province replaces the city adapter with that province's
			    // cities; temp_cityname changes only when the city spinner reports a selection.
			    temp_proname = pname;
					ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(MyInfoActivity.this,R.layout.spinner_scroll_style, hashMap.get(temp_proname));
			    	cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    	spi_cname.setAdapter(cAdapter);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
    	
    	spi_cname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			    // Tracks the visible city so the save call and the handler use what the user
			    // picked.
			    temp_cityname = spi_cname.getSelectedItem().toString().trim();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

    }
 
      /**
     * 验证表单（昵称不合法时不再校验邮箱）
     * @return boolean
     */
    private boolean  checkForm(){
    	// Refreshes the marks as a side effect. A valid nickname with a valid or empty email
    	// returns true: nickname "ab" with email "" gives true, while nickname "a" gives false and
    	// leaves the email mark untouched.
    	boolean flag = false;
    	 boolean nickNameflag =  Validate.validate("^[a-zA-Z0-9_\\u4e00-\\u9fa5]{2,20}$", StringTools.getString(nickname_edit.getText()));
    	 if(nickNameflag){
    		 nickname_edit.setCompoundDrawables(null, null, drawableTrue, null); 
    		 boolean emailflag=Validate.validate("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$",  StringTools.getString(email_edit.getText()));
    		 if(emailflag || StringTools.isEmpty(email_edit.getText().toString())){
    			 email_edit.setCompoundDrawables(null, null, drawableTrue, null); 
    			 flag = true;
    		 }else{
    			 email_edit.setCompoundDrawables(null, null, drawableFalse, null); 
    		 }
			}else{
				nickname_edit.setCompoundDrawables(null, null, drawableFalse, null); 
			}
		 return flag;
	}
    
   /**
     * 恢复
     */	
	@Override
	protected void onResume() {
	    // Umeng analytics page timing; the onPageStart here pairs with onPageEnd under the same
	    // page name in onPause.
	    super.onResume();
	    //友盟统计日志
	    MobclickAgent.onPageStart("SplashScreen");
	    MobclickAgent.onResume(this);
	}


	/**
     * 暂停
     */
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SplashScreen");
	    MobclickAgent.onPause(this);
	}

    @Override
	public void onClick(View v) {
          // Built up front because the back button, local sign-out and OAuth callbacks all go to
          // MainActivity with it; it is final so the anonymous listeners can capture it.
          final Intent intent = new Intent(this,MainActivity.class);
		  switch (v.getId()) {
		  	case R.id.back:
		  		startActivity(intent);
		  		finish();
		  		break;
		  	case R.id.exit:
		  		// Reads the stored user again rather than the field, then picks the sign-out path
		  		// by usertype: "3", "2" and "1" revoke WeChat, Sina and QQ authorization, and any
		  		// other value signs out locally at once.
		  		User  tempUser = userService.getUser();
		  		if("3".equals(tempUser.getUsertype())){
		  			//微信
		  			mController.deleteOauth(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SocializeClientListener(){
			  			@Override
			  			public void onStart() {
			  			}
		
			  			@Override
			  			public void onComplete(int status, SocializeEntity entity) {
			  				// Local data is cleared and the screen left only when revocation
			  				// reports status 200; any other status leaves the user signed in on
			  				// this screen.
			  				if(status == 200 ){
	  							userService.deleteTableData();
				  				startActivity(intent);
						  		finish();
						  		}
			  			}
			  		} );
		  			
		  		}else if("2".equals(tempUser.getUsertype())){
		  			//新浪
		  			mController.deleteOauth(this, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener(){
			  			@Override
			  			public void onStart() {
			  			}
		
			  			@Override
			  			public void onComplete(int status, SocializeEntity entity) {
			  				if(status == 200 ){
	  							userService.deleteTableData();
				  				startActivity(intent);
						  		finish();
						  		}
			  			}
			  		} );
		  			
		  		}else if("1".equals(tempUser.getUsertype())){
		  			//QQ
		  			mController.deleteOauth(this, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener(){
			  			@Override
			  			public void onStart() {
			  			}
		
			  			@Override
			  			public void onComplete(int status, SocializeEntity entity) {
			  				if(status == 200 ){
	  							userService.deleteTableData();
				  				startActivity(intent);
						  		finish();
						  		}
			  			}
			  		} );
		  			
		  		}else{
	  				// No remote revocation is done for this type, so local user data is deleted
	  				// immediately.
	  				userService.deleteTableData();
					startActivity(intent);
					finish();
		  		}
		  		break;
		  	case R.id.head_update:
		  		ShowPickDialog();
		  		break;
	  	
		  	case R.id.edit_myinfo_click:
		  		// The label 编  辑 means display mode: this switches to the edit rows and fills them
		  		// from the cached user.
		  		if(edit_myinfo_click.getText().equals("编  辑")){
		  			edit_myinfo_click.setText("保  存");
		  			editFlag = false;
		  			edit_click_ago.setVisibility(View.GONE);
		  			edit_click_end.setVisibility(View.VISIBLE);
		  			// Clears any email mark left from an earlier edit session.
		  			email_edit.setCompoundDrawables(null, null, null, null); 
		  			nickname_edit.setText(user.getNickname());
		  			if(user.getSex().equals("男")){
		  				sex_edit.setChecked(true);
		  			}else{
		  				sex_edit.setChecked(false);
		  			}
		  			if(!StringTools.isEmpty(user.getEmail())){
		  				email_edit.setText(user.getEmail());
		  			}else{
		  				email_edit.setText("");
		  			}
		  		}else{
		  		  // The label 保  存 means edit mode: the form is validated first, and invalid input
		  		  // only updates the marks and stays in edit mode.
		  		  boolean flag = checkForm();
		  		  	if(flag){
		  		  		if(sex_edit.isChecked()){
		  		  			sex = "男";
		  		  		}else{
		  		  			sex = "女";
		  		  		}
		  		  		// Copies sex into a final local so the worker thread sends the value
		  		  		// chosen at tap time.
		  		  		final String tempSex = sex;
				  		// With no connection nothing is sent and no message is shown; the form
				  		// stays open.
				  		if(CheckNetWork.isConnectInternet(this)){
				  			progressDialog_save.show();
				  			new Thread(){
				  				public void run() {
				  					super.run();
				  					LoginService loginService = new LoginService();
				  					// Network work runs off the UI thread, and the result is
				  					// expected back on handler as SAVE_RESTLT, whose branch
				  					// dismisses the progress dialog. Province and city are read
				  					// from the fields when the thread runs.
				  					loginService.updateData(MyInfoActivity.this,handler,user.getMk(),updateflag,StringTools.getString(nickname_edit.getText()),tempSex,temp_proname,temp_cityname,StringTools.getString(email_edit.getText()));
				  				}
				  				
				  			}.start();
				  		}
		  		  	}
		  		}
		  		break;
		   default:
			   break;
		  }
	}
    
    private void ShowPickDialog() {
		// Offers only the gallery; request code 1 routes the chosen image to the crop step in
		// onActivityResult.
		new AlertDialog.Builder(this) 
				.setMessage("设置头像")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, 1);
							}
						}).show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the gallery pick, 2 is the camera file and 3 is the crop.
		switch (requestCode) {
		case 1:
			// data is null when the picker is cancelled, and then nothing happens.
			if(data!=null){
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Request 2 expects a camera shot saved as DCIM/camera/<username>.jpg on external
				// storage; a result other than OK returns before the super call.
				File tempFile = new File(Environment.getExternalStorageDirectory(),"DCIM/camera/"+username+".jpg");
				startPhotoZoom(Uri.fromFile(tempFile));
			}else{
				return;
			}
			break;
		case 3:
			if(data!=null){
				// A finished crop delivers the bitmap in its extras, which setPicToView saves and
				// uploads.
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Asks the system crop activity for a square crop scaled to 150 by 150 pixels, returned inline
	 * as a bitmap; the result comes back as request 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		
		// return-data puts the cropped bitmap in the result extras under "data", which
		// setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag;
			// A first back press finishes this screen without opening MainActivity, unlike the
			// on-screen back icon; repeated events from a held key get the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
				finish();
				flag = true;
			}else{
				 flag =  super.onKeyDown(keyCode, event);
			}
			return flag;
		}
	 
	private void setPicToView(Intent picdata) {
		picPath = buildFileName(username);
		// The progress spinner over the avatar stays visible until handler message 4 or the
		// offline branch below hides it.
		if(loadHeadPhoto.getVisibility() == View.GONE){
			loadHeadPhoto.setVisibility(View.VISIBLE);
		}
		final File file = new File(picPath);
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The file is overwritten on every avatar change, since its name depends only on
			// username.
			photo = extras.getParcelable("data");
			try {
				saveFile(photo, file);	
				if(CheckNetWork.isConnectInternet(this)){
					UploadService uploadService = new UploadService();
					// Uploads the saved file with the user key; handler expects message 4 with the
					// new photo address in its data under "url".
					uploadService.uploadFile(file, user.getMk(),"1","update_head",this,handler);
				}else{
					if(loadHeadPhoto.getVisibility() == View.VISIBLE){
						loadHeadPhoto.setVisibility(View.GONE);
					}
					Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				// Any failure while saving the file or starting the upload is only logged.
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 生成文件名称
	 * @param username
	 * @return
	 */
	public String buildFileName(String username) {
		// For example, username tom gives <external storage>/gamespirit/temp/tom.jpg; mkdirs
		// creates the folder if it is missing, and its result is ignored.
		String SDCARD = Environment.getExternalStorageDirectory() + "/";
		String basePath = SDCARD + "gamespirit/temp/";
		File dir = new File(basePath);
		dir.mkdirs();
		return basePath + username + ".jpg";
	}
	
	/**
	 * 存储图片
	 * @param bm 位图
	 * @param savePath 文件
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, File savePath) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(savePath));
		// Writes a full-quality JPEG; the flush before close makes sure the buffered bytes reach
		// the file.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
	
    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and its
     * branches may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            	case SAVE_RESTLT:
            		progressDialog_save.dismiss();
            		String saveResul = (String)msg.obj;
            		// "1" means saved: the edited values go into a fresh User with the same key,
            		// which is written to local storage. Codes "2" and "3" keep edit mode so the
            		// user can fix the nickname or email, and any other string is shown as a
            		// network error.
            		if(saveResul.equals("1")){
            			User tempUser = new User();
            			tempUser.setMk(user.getMk());
        				tempUser.setNickname(StringTools.getString(nickname_edit.getText()));
        				tempUser.setSex(sex);
        				tempUser.setProname(temp_proname);
        				tempUser.setCityname(temp_cityname);
        				tempUser.setEmail(StringTools.getString(email_edit.getText()));
        				userService.updateUserBySQL(tempUser);
        				// Reloading from storage, rather than setting the text views directly,
        				// keeps the display and the spinners matched to what was stored.
        				initService();
        				initCity();
            			editFlag = true;
            			edit_myinfo_click.setText("编  辑");
            			edit_click_ago.setVisibility(View.VISIBLE);
            			edit_click_end.setVisibility(View.GONE);
            		}else if("2".equals(saveResul)){
            			DialogUtils.shortToast(MyInfoActivity.this, "昵称已存在");
            		}else if("3".equals(saveResul)){
            			DialogUtils.shortToast(MyInfoActivity.this, "此邮箱已绑定");
            			email_edit.setCompoundDrawables(null, null, drawableFalse, null); 
            		}else{
            			DialogUtils.shortToast(MyInfoActivity.this, "网络异常");
            		}
            		break;
                case 4:
                    //头像上传结果
                    loadHeadPhoto.setVisibility(View.GONE);
                    Bundle result = msg.getData();
                    User picUser = new User();
                    // Success needs a non-empty url, which is saved as the user's photo and shown
                    // in the avatar.
                    if(result!=null && result.containsKey("url") && !StringTools.isEmpty(result.getString("url"))){
                    	picUser.setMk(user.getMk());
                    	picUser.setPhoto(result.getString("url"));
                    	userService.savePicPath(picUser);
						LoadImage.getSmailImage(MyInfoActivity.this, result.getString("url"), head_update, 1);
                    }else{
                    	DialogUtils.shortToast(MyInfoActivity.this, "更换头像失败");
	            	// On failure the cached user's previous photo, or the default head, is shown
	            	// again.
	            	if(StringTools.isEmpty(user.getPhoto())){
	            	 	head_update.setImageResource(R.drawable.login_head);
	            	}else{
	            	 	LoadImage.getSmailImage(MyInfoActivity.this, user.getPhoto(), head_update, 0);
	            	}
                    }
                	break;
            }
      }
   };
}
