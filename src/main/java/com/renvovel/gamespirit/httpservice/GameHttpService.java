/*
 * Fetches games, banners, evaluations and post threads over HTTP, and posts replies. getRecommand
 * and getBannerGameList parse a reply and write rows into local stores through GameService,
 * BannerService and GameEvalService, inserting or updating by id. They then send a status or the
 * parsed lists to a Handler, using msg.what as a flag. getContendReply parses a post with its
 * reply floors and nested replies, and records the "hasnews" value in the "gameSpirit"
 * preferences. publicBlog sends a form POST and returns the server's status and id directly
 * instead of going through a Handler.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovel.gamespirit.entity.Banner;
import com.renvovel.gamespirit.entity.Discuss;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.Reply;
import com.renvovel.gamespirit.services.BannerService;
import com.renvovel.gamespirit.services.GameEvalService;
import com.renvovel.gamespirit.services.GameService;
import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.constant.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游戏信息Service
 * 
 * 
 */
public class GameHttpService implements Constants {



	/**
	 * 获取游戏信息
	 * 
	 * @param gamemk
	 */
	
	public void  getRecommand(Context context, Handler handler,int flag, String... gamemk){
		GameService gameService = new GameService(context);
		HttpClienUtil httpClienUtil = new HttpClienUtil(3, 3);
		
		Map<String, Object> params = new HashMap<String, Object>();
		// gamemk must hold three values: page, user id and type. The type is also the key used to
		// clear cached games.
		params.put("page", gamemk[0]);
		params.put("uid", gamemk[1]);		
		params.put("type", gamemk[2]);
		String httpresult = httpClienUtil.doGet("http://www.service.example/index.php/games/index", params);
		// Stays "0" if the result field is neither "1" nor "0", or if parsing throws.
		String resultflag = "0";		// 1.成功 0.失败 空.网络访问失败
		if(!StringTools.isEmpty(httpresult)){
			try {
				
				JSONObject dataJobj = new JSONObject(httpresult);
			    if (dataJobj.getString("result").equals("1")) {
			    	JSONArray jsonArray = dataJobj.getJSONArray("array");
			    	// Cached games of this type are cleared only when the reply holds entries and
			    	// flag is not 3. With flag 3 the existing rows are kept and the new rows are
			    	// added or updated alongside them.
			    	if(jsonArray.length()>0 && flag != 3){
			    		gameService.deleGameByType(gamemk[2]);
			    	}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
					
						Game myGame = new Game();
						myGame.setMk(jObject.getString("id"));
						myGame.setTitle(StringTools.getUTF8(jObject.getString("title")));
						myGame.setTop(jObject.getString("top"));
						myGame.setCategory(jObject.getString("gamecategory")); //类型
						myGame.setIntro(StringTools.getUTF8(jObject.getString("intro")));
						myGame.setSubscribenum(jObject.getString("subscription"));  //订阅
						myGame.setIfsubscribe(jObject.getString("subscribe"));
						myGame.setBackgroundpic(jObject.getString("gamebg"));
						myGame.setMarkpic(jObject.getString("gameicon"));
						myGame.setGameimages(jObject.getString("gameimages"));
						myGame.setPublishtime(jObject.getString("publishtime"));
						myGame.setRecommend(jObject.getString("recommend"));
						// Rows are matched by server id: an existing row is updated and a new one
						// is inserted.
						Game temp = gameService.getGameByMk(jObject.getString("id"));
						if (temp != null && !"".equals(temp)) { 
							gameService.updateGame(myGame);
						} else {
							gameService.saveGame(myGame);
						}
					}
					// Set only after every row is stored. A JSON failure partway through leaves
					// "0", even though earlier rows were already saved.
					resultflag = "1";		
			    }else if("0".equals(dataJobj.getString("result"))){
			    	resultflag = "0";	
			    }
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}else{
			resultflag = "";
		}
		Message msg = new Message();
		msg.obj = resultflag;
		// The caller's flag is echoed back as what, and obj carries only the status string.
		msg.what = flag;
		handler.sendMessage(msg);
	}
	/**
	 * 获取新游轮播图、最新游戏测评
	 * @param context
	 * @param flag
	 * @param handler 
	 * @param data
	 */
	public void getBannerGameList(Context context, int flag, Handler handler,
			String... data) {
		BannerService bannerService = new BannerService(context);
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, "gameSpirit");
		GameEvalService gameEvalService = new GameEvalService(context);
		// The handler always receives all three keys, each holding an empty list when the response
		// is empty or parsing fails early.
		HashMap<String, List> resultMap = new HashMap<String, List>();
		List<GameEval> gameEvalList = new ArrayList<GameEval>();
		List<Banner> bannerList = new ArrayList<Banner>();
		List indexlist = new ArrayList();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", data[0]);
		HttpClienUtil httpClienUtil = new HttpClienUtil(3, 3);
		String httpresult = httpClienUtil.doGet("http://www.service.example/index.php/gamedata/newgametest", params);
		if (!StringTools.isEmpty(httpresult)) {
			try {
				JSONObject dataJobj = new JSONObject(httpresult);
				// 轮播图
				JSONArray bannerJarray = dataJobj.getJSONArray("banner");
				// Read before any banner is processed, so a reply without "gameTestList" throws
				// here, and neither banners nor evaluations are stored.
				JSONArray gamestartJarray = dataJobj.getJSONArray("gameTestList");
				if (bannerJarray.length() > 0) {
					// The whole banner table is cleared before the new banners are stored, but
					// only when the reply holds at least one banner.
					bannerService.deleteTable();
					for (int i = 0; i < bannerJarray.length(); i++) {
						Banner banner = new Banner();
						banner.setMk(bannerJarray.getJSONObject(i).getString("id"));
						banner.setTitle(bannerJarray.getJSONObject(i).getString(
								"title"));
						banner.setThumb(bannerJarray.getJSONObject(i).getString(
								"thumb"));
						banner.setType(bannerJarray.getJSONObject(i).getString("type"));
						banner.setTypetitle(bannerJarray.getJSONObject(i).getString(
								"typetitle"));
						banner.setUrl(bannerJarray.getJSONObject(i).getString("url"));
						Banner temp = bannerService.getBannerByMk(bannerJarray
								.getJSONObject(i).getString("id"));
						if (temp == null) { //不存在则插入
							bannerService.saveBanner(banner);
						} else {
							bannerService.updateBanner(banner);
						}
						// Holds the positions 0 to n-1, one for each banner parsed.
						indexlist.add(i);
						bannerList.add(banner);
					}
				}
				if (gamestartJarray.length() > 0) {
					// A flag other than 3 clears the evaluation table. With flag 3, a page and
					// entry count that both match the last stored pair change the flag to 4. For
					// example, if page "2" with 10 entries was stored and another page "2" request
					// returns 10 entries, the handler receives what=4.
					if (flag != 3) {
						gameEvalService.deleteTable();
					} else if (data[0].equals(sharedPreferencesHelper.getValue("gameevalpage")) && (gamestartJarray.length() + "").equals(sharedPreferencesHelper.getValue("evallengh"))) {
						flag = 4;
					}
					// Stored after the comparison, so the next call compares against this page and
					// count. Nothing is stored when the list is empty.
					sharedPreferencesHelper.putValue("gameevalpage", data[0]);
					sharedPreferencesHelper.putValue("evallengh",gamestartJarray.length() + "");
					for (int i = 0; i < gamestartJarray.length(); i++) {
						GameEval gameEval = new GameEval();
						gameEval.setMk(gamestartJarray.getJSONObject(i).getString("id"));
						gameEval.setTitle(gamestartJarray.getJSONObject(i).getString("title"));
						gameEval.setTop(gamestartJarray.getJSONObject(i).getString("top"));
						gameEval.setPublishtime(gamestartJarray.getJSONObject(i).getString("inputtime"));
						gameEval.setRecommend(gamestartJarray.getJSONObject(i).getString("recommend"));
						gameEval.setReplycount(gamestartJarray.getJSONObject(i).getString("replycount"));
						gameEval.setTestgrade(gamestartJarray.getJSONObject(i).getString("testgrade"));
						gameEval.setThumb(gamestartJarray.getJSONObject(i).getString("thumb"));
						GameEval temp = gameEvalService.getGameEvalByMk(gamestartJarray.getJSONObject(i).getString("id"));
						if (temp == null || "".equals(temp)) {
							gameEvalService.saveGameEval(gameEval);
						}else{
							gameEvalService.updateGameEval(gameEval);
						}
							gameEvalList.add(gameEval);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}
		resultMap.put("gameEvalList", gameEvalList);
		resultMap.put("bannerList", bannerList);
		resultMap.put("indexlist", indexlist);
		Message msg = new Message();
		msg.obj = resultMap;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 获取指定帖子的详情
	 * @param context
	 * @param handler
	 * @param gamemk
	 */
	public void getContendReply(Context context, Handler handler,String...gamemk)
	{
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context,"gameSpirit");
		HashMap<String,Object> map = new HashMap<String,Object>();
		List<Discuss> discussList = new ArrayList<Discuss>();
		HttpClienUtil httpClienUtil = new HttpClienUtil(3, 2);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", gamemk[0]);
		params.put("uid", gamemk[1]);
		// This stays 1 if a JSONException is caught, and then the map may lack "gameEval" or
		// "discussList".
		int resultflag = 1;  // 1.成功 2.帖子不存在 3.网络访问失败
		// gamemk[0] is sent as the post id and gamemk[1] as the user id.
		String httpresult = httpClienUtil.doGet("http://www.service.example/index.php/gamedata/reply", params);	
		if(!StringTools.isEmpty(httpresult)){
			try {
				JSONObject datajobg = new JSONObject(httpresult);
				// The server marks a missing post by sending the string "false" in place of the
				// gamedata object.
				if(!"false".equals(datajobg.getString("gamedata"))){ 
					JSONObject gamedata = datajobg.getJSONObject("gamedata");
					GameEval eval = new GameEval();
					eval.setId(gamedata.getInt("id"));   
					eval.setTitle(gamedata.getString("title"));
					eval.setUsername(gamedata.getString("username"));
					eval.setContent(gamedata.getString("content"));
					eval.setPublishtime(gamedata.getString("updatetime"));
					eval.setIfsubscribe(datajobg.getString("favorite"));
					// Stored in the "gameSpirit" preferences as a side effect, before the replies
					// are parsed.
					sharedPreferencesHelper.putValue("hasnews",datajobg.getString("hasnews"));
					map.put("gameEval", eval);   //帖子
				JSONArray dataJarray = datajobg.getJSONArray("replys");
				if (dataJarray != null && dataJarray.length() > 0) {
					for (int i = 0; i < dataJarray.length(); i++) {
						// A new list is made for each floor, so nested replies never carry over
						// between floors.
						List<Reply> Replylist = new ArrayList<Reply>();
						
						JSONObject replysobj = dataJarray.getJSONObject(i);
						// Each element of "replys" holds a floor under "m", and that floor's own
						// replies under "m"."r".
						JSONObject replyreplysobj = replysobj.getJSONObject("m"); // 获取楼层用户信息
						Discuss discuss = new Discuss();
						discuss.setId(replyreplysobj.getString("id"));
						discuss.setInputtime(replyreplysobj.getString("inputtime"));
						discuss.setContent(replyreplysobj.getString("content"));
						discuss.setUsername(replyreplysobj.getString("username"));
						/********  楼层回复的回复  **************/
						JSONArray replyreplysArray =replyreplysobj.getJSONArray("r");
						
					if(replyreplysArray != null && replyreplysArray.length() >0 ){
						
						for(int j = 0; j < replyreplysArray.length(); j++){
							JSONObject reply =  replyreplysArray.getJSONObject(j);
							Reply reply2 = new  Reply();
							reply2.setId(reply.getString("id"));
							reply2.setInputtime(reply.getString("inputtime"));
							reply2.setUsername(reply.getString("username"));
							reply2.setContent(reply.getString("content"));
							Replylist.add(reply2);
							}
						}
						discuss.setReplyList(Replylist);
						discussList.add(discuss);
						}
					}
				// Only a found post puts "discussList" in the map. For a missing post or an empty
				// response, the handler receives an empty map.
				map.put("discussList", discussList);  //帖子回复列表
		    }else{
		    	resultflag = 2;
		    }
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
				}
		
		}else{
				// Code 3 is set only for an empty response, and 2 only for a missing post.
				resultflag = 3;
		      }
		  Message msg = new Message();
		  msg.obj = map;
		  msg.what = resultflag;	
		  handler.sendMessage(msg);
		}
	/**
	 * 发表一个新帖子或评论
	 * @param context
	 * @param publicdata
	 * @return
	 */
	
	public HashMap publicBlog(Context context,String... publicdata)
	{
		// The result is returned to the caller rather than sent to a Handler.
		HashMap map = new HashMap<String,Object>();
		HttpClienUtil httpClienUtil = new HttpClienUtil(3, 3);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// publicdata needs seven values, from main_id to imglst. Index 6 is read both in the check
		// below and in the log, even when it is empty.
		params.add(new BasicNameValuePair("main_id", publicdata[0]));
		params.add(new BasicNameValuePair("maintype", publicdata[1]));
		params.add(new BasicNameValuePair("content", publicdata[2]));
		params.add(new BasicNameValuePair("author_id", publicdata[3]));
		params.add(new BasicNameValuePair("comm_id", publicdata[4]));
		params.add(new BasicNameValuePair("nickname", publicdata[5]));
		// The imglst pair is sent only when publicdata[6] is not empty.
		if(!StringTools.isEmpty(publicdata[6])){
			params.add(new BasicNameValuePair("imglst", publicdata[6]));
		}
		String httpresult = httpClienUtil.doPost("http://www.service.example/index.php/reply/create", params);
		// The log line records every sent value together with the raw server reply.
		Log.i("chyy",
				"main_id:  " + publicdata[0] + " maintype: " + publicdata[1]
						+ " content:" + publicdata[2] + "author_id "
						+ publicdata[3] + " comm_id  " + publicdata[4]
						+ "nickname " + publicdata[5] + " imglst "+publicdata[6]+" 评论结果：" + httpresult);
		if (!StringTools.isEmpty(httpresult)) {

			try {
				JSONObject jsonObject = new JSONObject(httpresult);

				// The "status" value is taken from "issuccess". If "id" is then missing, the map
				// holds only "status".
				map.put("status", jsonObject.getString("issuccess"));

				map.put("id", jsonObject.getString("id"));
			} catch (JSONException e) {

				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		} else {
			// Both keys are set to empty strings for an empty response, so callers can tell it
			// apart from a failed parse, where keys may be absent.
			map.put("id", "");
			map.put("status", "");
		}
		return map;
	}
	}
