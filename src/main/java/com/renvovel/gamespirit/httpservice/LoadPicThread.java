/*
 * Callable that performs an HTTP GET on url through HttpUtil.queryStringForGet with a timeout of 2
 * and returns the body as a string. If the call throws, it logs the error and returns "" instead.
 */
package com.renvovel.gamespirit.httpservice;

import android.util.Log;

import com.renvovel.gamespirit.util.HttpUtil;

import java.util.concurrent.Callable;

/*
 * 照片线程
 */
public class LoadPicThread implements Callable{
	private final static String TAG = "ClubsThread";
	private String url;
	private String host;

	/*
	 * 构造方法，传入参数
	 */
	public LoadPicThread(String url, String host){
		this.url = url;
		this.host = host;
	}
	
	/*
	 * 覆写Callable的线程方法
	 */
	@Override
	public Object call() throws Exception {
		String datas = "";
		int timeout = 2;
		try {
			// 执行HttpGet请求
			datas = HttpUtil.queryStringForGet(url,timeout);
			
		}catch (Exception e) {
			Log.e(TAG, "Reply thread error:" + e.toString());
		}
		
		return datas;
	}

}
