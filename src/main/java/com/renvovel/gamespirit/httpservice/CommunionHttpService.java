/*
 * Fetches community data and either caches it through local services or hands it straight to a
 * caller's Handler. getCommunion and getSuoYinCommunion upsert rows keyed by the server id (Mk)
 * through CommunionService and PopupGameService and send only a status string, so the records
 * themselves go to storage rather than through the message. getCommunionDetail builds the detail
 * and its nested floor/reply tree in memory and sends it in a Map. getPraise returns the new
 * praise count directly. Each call creates its own HTTP client and services, and no fields are
 * shared.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovel.gamespirit.entity.Communion;
import com.renvovel.gamespirit.entity.CommunionDetail;
import com.renvovel.gamespirit.entity.Discuss;
import com.renvovel.gamespirit.entity.PopupGame;
import com.renvovel.gamespirit.entity.Reply;
import com.renvovel.gamespirit.services.CommunionService;
import com.renvovel.gamespirit.services.PopupGameService;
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

public class CommunionHttpService {
	/** 
	 * 获取社区数据
	 * 
	 * @param context
	 * @param handler
	 * @param whatFlag 消息what值，2为下拉刷新
	 * @param param
	 */
	public void getCommunion(Context context, Handler handler, int whatFlag,
			String... param) {
		CommunionService communionService = new CommunionService(context);

		// result becomes message.obj: "1" after a non-empty list was stored, "0" when the server
		// list is empty, and "" when no body came back; a JSON error leaves it at "1".
		String result = "1";
		String urlResult = "";
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", param[0]);
		params.put("uid", param[1]);
		params.put("type", param[2]);
		// param needs four elements, but the fourth is optional in value: the id key is sent only
		// when it is non-empty.
		if (!StringTools.isEmpty(param[3])) {
			params.put("id", param[3]);
		}

		urlResult = httpClien.doGet("http://api.example/index.php/communities", params);
		if (!StringTools.isEmpty(urlResult)) {

			try {
				JSONObject json = new JSONObject(urlResult);

				JSONArray conJsonArray = json.getJSONArray("noticelist");
				// Old rows are deleted only when the new list is non-empty, so a pull-to-refresh
				// that returns nothing keeps the cached data.
				if (conJsonArray.length() > 0) {
					// 下拉更新抛弃旧数据
					if (whatFlag == 2) {
						// 类型为3或4时按类型删除
						if ("4".equals(param[2]) || "3".equals(param[2]) ) {
							communionService.delCommunion(param[2]);
						}else{
							communionService.delCommunionTalk();
						}

					}
					for (int j = 0; j < conJsonArray.length(); j++) {
						Communion communion = new Communion();
						communion.setMk(conJsonArray.getJSONObject(j).getString(
								"id"));
						communion.setTop(conJsonArray.getJSONObject(j).getString(
								"top"));
						communion.setGamedd(conJsonArray.getJSONObject(j).getString(
								"game_id"));
						communion.setUserpicture(conJsonArray.getJSONObject(j)
								.getString("userpicture"));
						communion.setNickname(conJsonArray.getJSONObject(j)
								.getString("nickname"));
						communion.setUpdatetime(conJsonArray.getJSONObject(j)
								.getString("updatetime"));
						communion.setReplycount(conJsonArray.getJSONObject(j)
								.getString("replycount"));
						communion.setTitle(conJsonArray.getJSONObject(j)
								.getString("title"));
						communion.setIntro(conJsonArray.getJSONObject(j)
								.getString("intro"));
						communion.setImglist(conJsonArray.getJSONObject(j)
								.getString("imglist"));
						communion.setType(conJsonArray.getJSONObject(j)
								.getString("type"));

						// 根据主键判断数据库是否存在该数据
						Communion tempCommunion = communionService
								.getCommunionByMk(conJsonArray.getJSONObject(j)
										.getString("id"));
						if (tempCommunion == null
								|| "".equals(tempCommunion)) {
							communionService.saveCommunion(communion);
						} else {
							communionService.updateCommunion(communion);
						}

					}

				}else{
					result = "0";
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("cyyy", e.getMessage());
			}

		}else {
			result = "";
		}
		
		Message message = new Message();
		message.obj = result;
		// whatFlag is echoed as what, which lets the handler tell a pull-to-refresh (2) from other
		// loads.
		message.what = whatFlag;
		handler.sendMessage(message);
	}
	

	/** 
	 * 获取索引社区数据
	 * 
	 * @param context
	 * @param handler
	 * @param whatFlag 消息what值
	 * @param param
	 */
	public void getSuoYinCommunion(Context context, Handler handler, int whatFlag,
			String... param) {
		CommunionService communionService = new CommunionService(context);
		PopupGameService popupGameService = new PopupGameService(context);

		// Same status values as getCommunion, except that "0" is never produced: an empty gamelist
		// still reports "1".
		String result = "1";
		String urlResult = "";
		HttpClienUtil httpClien = new HttpClienUtil(5, 5);

		// This request sends no parameters, so the varargs are ignored.
		urlResult = httpClien.doGet("http://api.example/index.php/communities/getgametitle");
		if (!StringTools.isEmpty(urlResult)) {
			try {
				JSONObject json = new JSONObject(urlResult);
				JSONArray popuJonArray = json.getJSONArray("gamelist");
				for (int i = 0; i < popuJonArray.length(); i++) {
					PopupGame popupGame = new PopupGame();
					popupGame.setMk(popuJonArray.getJSONObject(i).getString(
							"id"));
					popupGame.setPopupname(popuJonArray.getJSONObject(i)
							.getString("title"));

					PopupGame tempPopupGame = popupGameService
							.getPopupGameByMk(popuJonArray.getJSONObject(i)
									.getString("id"));
					// A new row is inserted when no stored game has this id; otherwise the
					// existing row is updated.
					if (tempPopupGame == null ) {
						popupGameService.savePopupGame(popupGame);
					} else {
						popupGameService.updatePopupGame(popupGame);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("cyyy", e.getMessage());
			}

		}else {
			result = "";
		}
		
		Message message = new Message();
		message.obj = result;
		message.what = whatFlag;
		handler.sendMessage(message);
	}

	/**
	 * 获取话题社区详细数据
	 * @param context
	 * @param handler
	 * @param param
	 */
	public void getCommunionDetail(Context context, Handler handler,
			String... param) {
		SharedPreferencesHelper sharedPreferencesHelper;
		sharedPreferencesHelper = new SharedPreferencesHelper(context, "gameSpirit");

		// The map always gets "communionDetail", which is null if no body came back or parsing
		// failed before it was built, and may be only partly filled if parsing failed later.
		// "discussList" is missing only when parsing throws before the replys loop finishes.
		Map<String,Object> result = new HashMap<String, Object>();
		
		List<Discuss> discussList = new ArrayList<Discuss>();

		CommunionDetail communionDetail = null;
		String urlResult = "";		
		// what stays 1 whenever a body came back, even if it failed to parse, and becomes 3 when
		// the response was empty.
		int msg = 1;
		

		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", param[0]);
		params.put("uid", param[1]);
		params.put("type", param[2]);
		urlResult = httpClien.doGet("http://api.example/index.php/communities/communitiescontent", params);
		if (!StringTools.isEmpty(urlResult)) {
			try {
				JSONObject json = new JSONObject(urlResult);
				
				JSONObject commuJsonObject = json.getJSONObject("communities");
				communionDetail = new CommunionDetail();
				communionDetail.setId(commuJsonObject.getString("id"));
				communionDetail.setTitle(commuJsonObject.getString("title"));
				communionDetail.setAuthor_id(commuJsonObject.getString("author_id"));
				communionDetail.setAuthor(commuJsonObject.getString("author"));
				communionDetail.setPictureurl(commuJsonObject.getString("pictureurl"));
				communionDetail.setUpdatetime(commuJsonObject.getString("updatetime"));
				communionDetail.setContent(commuJsonObject.getString("content"));
				communionDetail.setReplycount(commuJsonObject.getString("replycount"));
				communionDetail.setPraisecount(commuJsonObject.getString("praisecount"));
				communionDetail.setRecommend(commuJsonObject.getString("recommend"));
				communionDetail.setGame_id(commuJsonObject.getString("game_id"));
				communionDetail.setFavorite(json.getString("favorite"));
				// Loading a detail also stores the response's hasnews value in the "gameSpirit"
				// preferences.
				sharedPreferencesHelper.putValue("hasnews",json.getString("hasnews"));
				// Ifpraise is always set to "0" here; the response is not consulted for it.
				communionDetail.setIfpraise("0");
				
				JSONArray jsonArray = json.getJSONArray("replys");
				
					if(jsonArray != null && jsonArray.length() > 0){
						for(int i = 0; i < jsonArray.length(); i++){
							// A fresh list per floor gives each Discuss its own reply list, which
							// stays empty when the floor has no "r" array.
							List<Reply> replyList = new ArrayList<Reply>();
							
							// Each replys element wraps the floor's data in an "m" object, with
							// its nested replies under m.r.
							JSONObject disJobj = jsonArray.getJSONObject(i).getJSONObject("m");
							Discuss discuss = new Discuss();
							discuss.setId(disJobj.getString("id"));
							
							discuss.setUsername(disJobj.getString("author"));
							discuss.setInputtime(disJobj.getString("updatetime"));
							discuss.setContent(disJobj.getString("content"));
							discuss.setFloorNum(disJobj.getString("floorNo"));
							discuss.setPictureurl(disJobj.getString("pictureurl"));
							discuss.setImglst(disJobj.getString("imglst"));
							if(disJobj.has("r")){
								JSONArray repArray  = disJobj.getJSONArray("r");
								if(repArray  != null && repArray .length() > 0){
									for(int j = 0; j < repArray.length(); j++){
										JSONObject repJobj = repArray.getJSONObject(j);
										Reply reply = new Reply();
										reply.setId(repJobj.getString("id"));
										reply.setUsername(repJobj.getString("author"));
										reply.setOriginalauthor(repJobj.getString("originalauthor"));
										reply.setInputtime(repJobj.getString("updatetime"));
										reply.setContent(repJobj.getString("content"));
										replyList.add(reply);
									}
								}
							}
							discuss.setReplyList(replyList);
							discussList.add(discuss);	
						}
					}

				result.put("discussList", discussList);
				

			} catch (JSONException e) {
				Log.i("chyy", e.getMessage());

			}
		}else{
			msg = 3;
		    result.put("discussList", discussList);
		}

		result.put("communionDetail", communionDetail);
		Message message = new Message();
		message.obj = result;
		message.what = msg;
		handler.sendMessage(message);	
	}

	
	/**
	 * 提交赞并返回赞数
	 * @param context
	 * @param param
	 */
	public String getPraise(Context context,  String... param) {
		String urlResult = "";	
		// Returns the server's praisecount, or "0" when the response is empty or cannot be parsed.
		String updateflag = "0";
		

		HttpClienUtil httpClien = new HttpClienUtil(5, 5);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", param[0]);
		params.put("uid", param[1]);
		params.put("type", param[2]);
		urlResult = httpClien.doGet("http://api.example/index.php/communities/praise", params);
		if (!StringTools.isEmpty(urlResult)) {
			try {
				JSONObject json = new JSONObject(urlResult);
				updateflag = json.getString("praisecount");
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}
		else
		{
			updateflag =  "0";
		}
		return updateflag;
	}
	
}
