/*
 * Uploads one file with uid and an update flag as an asynchronous multipart POST, then reports the
 * outcome by sending a Message to the caller's Handler. Each overridden response callback, and the
 * catch around request setup, posts one Message whose Bundle key "url" holds the server's
 * pictureurl when the JSON updateflag is "1", and an empty string otherwise. Every path sets what
 * to the same constant, so callers tell success from failure only by whether "url" is empty.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvovel.gamespirit.util.StringTools;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {
	
	private static final int UPLOADFILESUCCESS = 4;
    private static final int UPLOADFILEFAULSE = 5;
    private static final String chyy = "chyy";
	private String flag;
	private String url = "";
	/**
	 * 上传文件，结果通过handler返回图片地址
	 */
	public String uploadFile(final File file, final String uid,String fileType,String judge_url, Context context, final Handler handler){
        try{
		    AsyncHttpClient client = new AsyncHttpClient();
		    RequestParams params = new RequestParams();
		    params.put("file", file);
		    params.put("uid", uid);
		    params.put("updateflag", fileType);
		    // One connection at a time and a 5000 ms timeout, so a stalled upload ends in a
		    // failure callback instead of waiting indefinitely.
		    client.setMaxConnections(1);
		    client.setTimeout(5000); 
		    // Only the exact string "public_blog" selects the communities endpoint; null or any
		    // other value selects the user endpoint. The choice is stored in the url field, which
		    // the local url variables inside the callbacks shadow.
		    if("public_blog".equals(judge_url)){
		    	url = "http://www.gamehost.example/index.php/communities/upload";
		    }else{
		    	url = "http://www.gamehost.example/index.php/user/upload";
		    }
		    client.post(context, url, params, new JsonHttpResponseHandler(){
		     @Override
		     public void onStart() {
		     	super.onStart();
		     }
		     @Override  
		     public void onFailure(int statusCode, Header[] headers,  
		             Throwable throwable, JSONObject errorResponse) {
		    	 super.onFailure(statusCode, headers, throwable, errorResponse);
		         Message me = new Message();  
		         me.what = UPLOADFILESUCCESS;
		         Bundle data = new Bundle();
		         data.putString("url", "");
		         me.setData(data);
		         handler.sendMessage(me);
		     } 
		    		
		     @Override
		     public  void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		     	 super.onSuccess(statusCode, headers, response);
		     	 String url = "";
		     	 String flag = "";
		     	// getString throws JSONException for a missing key, and that exception is
		     	// swallowed, so a body like {"updateflag":"0"} or one without pictureurl yields an
		     	// empty url.
		     	if(!StringTools.isEmpty(response.toString())){
		     		try {
		                    JSONObject jsonObject = new JSONObject(response.toString());
		                    flag = jsonObject.getString("updateflag");
		                    if(flag.equals("1")){
		                    	url = jsonObject.getString("pictureurl");
		                    }
		                } catch (JSONException e) {
		                }
		     	}
		     		Message me = new Message();  
			        me.what = UPLOADFILESUCCESS;
			        Bundle data = new Bundle();
			        data.putString("url", url);
			        me.setData(data);
			        handler.sendMessage(me);
		     }
		     
		     @Override
		     public void onFinish() {
		    	 super.onFinish();
		    	 client.clearBasicAuth();
		     }
		     
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The body is parsed even on failure: {"updateflag":"1","pictureurl":"p"} still
				// delivers "p", while a body that is not JSON leaves url empty.
				super.onFailure(statusCode, headers, responseString, throwable);
				 String url = "";
				
	            Bundle data = new Bundle();
	            if(!StringTools.isEmpty(responseString)){
	                try {
	                    JSONObject jsonObject = new JSONObject(responseString);
	                    String flag = jsonObject.getString("updateflag");
	                    if(flag.equals("1")){
	                    	url = jsonObject.getString("pictureurl");
	                    }
	                } catch (JSONException e) {
	                }
	            }
	            Message me = new Message();  
	            me.what = UPLOADFILESUCCESS;
	            data.putString("url", url);
	            me.setData(data);
	            handler.sendMessage(me);
			}
		         
		         
		     }); 
        }catch(Exception e)  
        {   
            // Reached when setting up the request throws, for example RequestParams.put on a file
            // that does not exist; the handler still gets an empty url.
            Message me = new Message();  
            Bundle data = new Bundle();
            data.putString("url", "");
            me.what = UPLOADFILESUCCESS;
            me.setData(data);
            handler.sendMessage(me);
        }  
		return flag;
         
	}
}
