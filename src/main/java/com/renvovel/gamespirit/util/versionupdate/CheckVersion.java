/*
 * Checks a server for a newer app version and, if one exists, offers to download and install it.
 * doInBackground fetches the XML at the updateurl string resource, and onPostExecute parses the
 * first "update" node and compares its version with the installed versionCode. A higher server
 * version fills and shows the prepared dialog, and its OK button downloads the file on a worker
 * thread before launching the package installer. The handler constructor marks the request as
 * coming from the main page: it may show a wait spinner, and it reports through the handler with
 * what 0 when no update is needed and with what 1 when the download fails.
 */
package com.renvovel.gamespirit.util.versionupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.StringTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * 获取服务器版本来对比并自动下载更新的类
 * 
 * 包括异步任务，下载更新文件的进度框
 */
public class CheckVersion extends AsyncTask<String, Integer, String>{
	
	/** 两个对话框 */
	private ProgressDialog loding;
	/**
	 * Built once in initDialog and reused; onPostExecute fills its text views before showing it.
	 */
	private AlertDialog tranDialog;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/** 异步任务中apk下载地地址 */
	private String UPDATELOAD_URL = "";
	/** 异步任务中绑定的activity */
	private Activity activity;
	/** 根据请求方式，设置异步任务中是否启动进度框 */
	private boolean isLoding = false;
	/** 异步任务中主页面绑定的handler **/
	private Handler handler;
	/** 从主页面传递来的参数，避免过多请求 */
	private String home = "";
	
	private TextView ok;
	private TextView cancle;
	private TextView dialog_update_version;
	private TextView update_version_info;
	
	//从启动页面来的请求
	public CheckVersion(Activity activity){
		this.activity = activity;
		// No handler exists on this path, so isLoding must stay false to keep every
		// handler.sendMessage call from running.
		isLoding = false;
		loding = new ProgressDialog(activity);
		initDialog();
	}

	//从主页面来的请求，会显示进度框
	public CheckVersion(Activity activity,Handler handler,String home){
		this.activity = activity;
		this.handler = handler;
		loding = new ProgressDialog(activity);
		initDialog();
		this.home = home;
		isLoding = true;
	}

	/** The update dialog and its views, which onPostExecute fills when the server has a newer version. */
	private void initDialog(){
		tranDialog = new AlertDialog.Builder(activity).create();
		// The dialog is shown first so its window exists before setContentView and findViewById;
		// it is dismissed at the end so it stays hidden until an update is found.
		tranDialog.show();
		Window window = tranDialog.getWindow();
		// 设置窗口的内容页面,dialog_update.xml文件中定义view内容
		
		window.setContentView(R.layout.dialog_update);
		ok = (TextView) window.findViewById(R.id.dialog_update);
		cancle = (TextView) window.findViewById(R.id.dialog_cancle);
		dialog_update_version = (TextView) window.findViewById(R.id.dialog_update_version);
		update_version_info = (TextView) window.findViewById(R.id.update_version_info);
		tranDialog.dismiss();
	}
	
	@Override
	protected void onPreExecute() {
		// The spinner appears only for main-page requests whose home argument is empty.
		if (StringTools.isEmpty(home) && isLoding) {
			loding.setMessage("请稍后..");
			loding.setCanceledOnTouchOutside(false);
			loding.setCancelable(false);
			loding.show();
		}
	}
	
	@Override
	protected String doInBackground(String... strings) {
		String URL = activity.getString(R.string.updateurl);
		HttpClienUtil httpClien = new HttpClienUtil(2, 2);
		// The response body is passed to onPostExecute as-is, and a null or blank result there
		// means nothing happens.
		return httpClien.doGet(URL);
	}

	@SuppressWarnings({ "rawtypes", "deprecation" })
	@Override
	protected void onPostExecute(String result) {
		// The spinner is dismissed before parsing so it closes even if no dialog follows.
		if (isLoding)
			loding.dismiss();
		if (result != null
				&& !"".equals(result.trim())) {
			List<Map<String, String>> list = SaxService.ReadXML(result, "update");
			if (list != null && list.size() > 0) {
				Map<String, String> map = list.get(0);
				int oldversioncode = getOldversion(activity);
				// The "version" value must be integer text, or parseInt throws; for example, with
				// installed 5 and server 6 the dialog is shown, while with 6 and 6 only a
				// main-page request gets what 0.
				int versioncode = Integer.parseInt(map.get("version"));
				if (versioncode > oldversioncode) {
					dialog_update_version.setText("发现新版本 " + map.get("name"));
					update_version_info.setText(StringTools.getUTF8(map.get("info")));
					// Button codes match DialogClick: 2 is update and 1 is cancel.
					ok.setOnClickListener(new DialogClick(2));
					cancle.setOnClickListener(new DialogClick(1));
					// Stored in a field because downLoadApk reads it later, when OK is pressed.
					UPDATELOAD_URL = map.get("url");
					tranDialog.show();
				}else if(isLoding){
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	private class DialogClick implements View.OnClickListener{

			/**
			 * Chooses the action in onClick: 1 closes the dialog, and 2 closes it and starts the
			 * download.
			 */
			private int button;
			
			public DialogClick(int button){
				this.button = button;
			}
			
			@Override
			public void onClick(View view) {

				switch (button) {
				case 1:
					tranDialog.dismiss();
				break;
				case 2:
					tranDialog.dismiss();
					downLoadApk();
					break;
					}
				}
		}
	
	private static int getOldversion(Context context){
		 int versionCode = 0;
		 try{
			 	PackageManager pm = context.getPackageManager();
			 	// Returns 0 when the package lookup fails, so any positive server version then
			 	// counts as newer.
			 	PackageInfo pinfo = pm.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			 	versionCode = pinfo.versionCode;
	        }catch (PackageManager.NameNotFoundException e) {
	        	e.printStackTrace();
	        }
		return versionCode;
	 }
	
	/*
	 * 从服务器下载新apk版本
	 */
	protected void downLoadApk() {
		final ProgressDialog pd;	//下载进度
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The download runs off the main thread; on success the installer starts and the progress
		// dialog is closed, and on any exception the dialog is only closed.
		new Thread() {
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(UPDATELOAD_URL, pd);
					sleep(1000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					// Only main-page requests have a handler, so only they are told of the
					// failure.
					if(isLoding){
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Opens the downloaded APK with the system installer, in a new task, and then finishes the
	 * bound activity.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 在新任务中启动
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// apk文件的地址和执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.finish();//代码结束当前的Activity
	}

}
