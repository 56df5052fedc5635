/*
 * Calls the favorite endpoints of the remote API: add one item, remove one item, delete a batch,
 * and two list reads of the favoritelist endpoint that map different JSON fields. Each method
 * builds a query map from its positional varargs, issues one GET whose body is returned directly,
 * and parses the JSON reply. The string methods return the server's "flag". The list methods post
 * a List of GameEval to the caller's Handler. No state is kept between calls.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.services.GameService;
import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏http处理类
 *
 */
public class CollectHttpService {

	
	/**
	 * 添加关注
	 * @param context
	 * @param param
	 * @return
	 */
    public String attention(Context context, String... param){
		@SuppressWarnings("unused")
		GameService gameService = new GameService(context);
		// flag stays "" when the response is empty or cannot be parsed, so callers get "" rather
		// than null for any failure.
		String flag = "";       
		String urlResult = "";       
		
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params=new HashMap<String, String>();
		// param must hold uid, data id and data type in that order; fewer than three arguments
		// throws ArrayIndexOutOfBoundsException here.
		params.put("uid", param[0]);
		params.put("data_id", param[1]);
		params.put("datatype", param[2]);
		
		urlResult = httpClien.doGet("http://api.example/index.php/favorite/addgamedata", params);
		
		if(!StringTools.isEmpty(urlResult)){
			try {
				JSONObject json = new JSONObject(urlResult);
				flag = json.getString("flag");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}
		return flag;
		
	}
    
	/**
	 * 取消关注
	 * @param context
	 * @param param
	 * @return
	 */
    public String cancleAttention(Context context, String... param){
		@SuppressWarnings("unused")
		GameService gameService = new GameService(context);
		// As in attention, any failure yields ""; only the endpoint differs.
		String flag = "";       
		String urlResult = "";       
		
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params=new HashMap<String, String>();
		params.put("uid", param[0]);
		params.put("data_id", param[1]);
		params.put("datatype", param[2]);
		
		urlResult = httpClien.doGet("http://api.example/index.php/favorite/delfavorite", params);
		
		if(!StringTools.isEmpty(urlResult)){
			try {
				JSONObject json = new JSONObject(urlResult);
				flag = json.getString("flag");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}
		return flag;
		
	}
	
    /**
     * 获取关注列表
     * @param context
     * @param handler
     * @param param
     */
	public void getStore(Context context, Handler handler, String... param) {
		
		// The list is always sent, even when empty, so the handler never receives a null obj.
		List<GameEval> datalist = new ArrayList<GameEval>();

		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", param[0]);
		params.put("datatype", param[1]);
		String urlResult = ""; 
		// what stays 1 whenever any body came back, even if result is not "1" or parsing fails,
		// and becomes 0 only for an empty response. Callers must check the list size to tell an
		// empty favorites list from a refusal.
		int msg =  1;
		urlResult = httpClien.doGet("http://api.example/index.php/favorite/favoritelist", params);

		if (!StringTools.isEmpty(urlResult)) {
			try {
				JSONObject json = new JSONObject(urlResult);
				String falge = json.getString("result");
				// Only a result of "1" fills the list; any other value delivers an empty list with
				// what 1.
				if ("1".equals(falge)) {
					JSONArray jsonarray = json.getJSONArray("array");
					for (int i = 0; i < jsonarray.length(); i++) {
	
						GameEval gameEvals = new GameEval();
						gameEvals.setId(jsonarray.getJSONObject(i).getInt("id"));
						gameEvals.setMk(jsonarray.getJSONObject(i).getString("data_id"));
						gameEvals.setTitle(jsonarray.getJSONObject(i).getString("title"));
						gameEvals.setUpdatetime(jsonarray.getJSONObject(i).getString("updatetime"));
						gameEvals.setType(jsonarray.getJSONObject(i).getString("datatype"));
						datalist.add(gameEvals);
					}

				}
			} catch (JSONException e) {
				// A parse error partway through the array keeps the items already added, so the
				// handler may receive a partial list.
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}

		}else{
			msg = 0;
		}
			Message message = new Message();
			message.obj = datalist;
			message.what = msg;
			handler.sendMessage(message);
	}

	
    /**
     * 获取我的回复
     * @param context
     * @param handler
     * @param param
     */
	public void getMyReply(Context context, Handler handler, String... param) {
		SharedPreferencesHelper sharedPreferencesHelper;
		// Uses the "gameSpirit" preferences file, not the "gsConfig" file used by the welcome
		// page.
		sharedPreferencesHelper = new SharedPreferencesHelper(context, "gameSpirit");

		List<GameEval> datalist = new ArrayList<GameEval>();

		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", param[0]);
		params.put("datatype", param[1]);
		String urlResult = ""; 
		int msg =  1;
		urlResult = httpClien.doGet("http://api.example/index.php/favorite/favoritelist", params);

		if (!StringTools.isEmpty(urlResult)) {
			try {
				JSONObject json = new JSONObject(urlResult);
				// hasnews is reset to "0" as soon as the body parses as JSON, before result is
				// checked, so even a reply whose result is not "1" clears it.
				sharedPreferencesHelper.putValue("hasnews", "0");				
				String falge = json.getString("result");
				if ("1".equals(falge)) {
					JSONArray jsonarray = json.getJSONArray("array");
					for (int i = 0; i < jsonarray.length(); i++) {
	
						GameEval gameEvals = new GameEval();
						gameEvals.setId(jsonarray.getJSONObject(i).getInt("id"));
						// The fields map differently from getStore: comm_id becomes Mk, content
						// becomes Title, inputtime the update time and maintype the type.
						gameEvals.setMk(jsonarray.getJSONObject(i).getString("comm_id"));
						gameEvals.setTitle(jsonarray.getJSONObject(i).getString("content"));
						gameEvals.setUpdatetime(jsonarray.getJSONObject(i).getString("inputtime"));
						gameEvals.setType(jsonarray.getJSONObject(i).getString("maintype"));
						datalist.add(gameEvals);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}

		}else{
			msg = 0;
		}
			Message message = new Message();
			message.obj = datalist;
			message.what = msg;
			handler.sendMessage(message);
	}
	


	
    /**
     * 删除关注的
     * @param context
     * @param param
     * @return 
     */
    public String delStore(Context context, String... param){
		String flag = "";       
		String urlResult = "";       
		
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params=new HashMap<String, String>();
		params.put("uid", param[0]);
		params.put("type", param[1]);
		// param[1] selects which key carries param[2]: "1" sends data_ids, "2" sends rid, anything
		// else sends fid; e.g. ("7", "2", "15") sends uid=7, type=2, rid=15.
		if(param[1].equals("1")){
			params.put("data_ids", param[2]);
		}else if("2".equals(param[1])){
			params.put("rid", param[2]);
		}else{
			params.put("fid", param[2]);
		}
		
		urlResult = httpClien.doGet("http://api.example/index.php/favorite/delforitelist", params);
		
		if(!StringTools.isEmpty(urlResult)){
			try {
				JSONObject json = new JSONObject(urlResult);
				flag = json.getString("flag");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Returns "" when the response is empty or cannot be parsed.
		return flag;
		
	}
	
}
