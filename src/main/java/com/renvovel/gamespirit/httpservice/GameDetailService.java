/*
 * Fetches game data over HTTP GET and hands the parsed result to the caller through an Android
 * Handler. Each method builds its own HttpClienUtil and parameter map, sends one request, and
 * parses the JSON reply into Game, GameEval or CommunionDetail objects. The result goes into a new
 * Message with msg.obj set, and handler.sendMessage delivers it to the handler's thread. No state
 * is shared between methods or calls. A JSONException is logged and not rethrown, so the handler
 * still receives whatever was parsed before the failure.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovel.gamespirit.entity.CommunionDetail;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏数据相关的信息
 * 
 */
public class GameDetailService {


	/**
	 * 获取游戏的信息
	 * 
	 * @param gamemk
	 */
	public void getGameDetail(Context context, Handler handler, String... gamemk){
		
		// Stays null when the response is empty, so the handler then gets a null obj.
		Game mygame = null;
		
		HttpClienUtil httpClienUtil = new HttpClienUtil(3, 2);
		Map<String, Object> params = new HashMap<String, Object>();
		// gamemk needs at least two values: [0] is the game id and [1] the user id. With fewer,
		// ArrayIndexOutOfBoundsException is thrown before any request is sent.
		params.put("gameid", gamemk[0]);
		params.put("uid", gamemk[1]);
		String httpresult = httpClienUtil.doGet("http://www.service.example/gamedata/gamestrategylist", params);
		if (!StringTools.isEmpty(httpresult)) {
			try {
				// Only the nested "game" object of the reply is read; a missing "game" key throws
				// before the Game is created, leaving mygame null.
				JSONObject gameJobj = new JSONObject(httpresult)
						.getJSONObject("game");
				// The Game exists from here on, so if a later getString throws on a missing key,
				// the handler receives a partly filled Game. It holds only the fields set before
				// the failing key.
				mygame = new Game();
				mygame.setMk(gameJobj.getString("id"));
				mygame.setTitle(StringTools.getUTF8(gameJobj
						.getString("title")));
				mygame.setCategory(gameJobj.getString("gamecategory"));
				mygame.setIntro(StringTools.getUTF8(gameJobj.getString("intro")));
				mygame.setContent(StringTools.getUTF8(gameJobj.getString("content")));
				mygame.setBackgroundpic(gameJobj.getString("gamebg"));
				mygame.setMarkpic(gameJobj.getString("gameicon"));
				mygame.setVersion(gameJobj.getString("version"));
				mygame.setPublishtime(gameJobj.getString("publishtime"));
				mygame.setUpdatetime(gameJobj.getString("updatetime"));
				mygame.setProducer(StringTools.getUTF8(gameJobj
						.getString("producer")));
				mygame.setSize(gameJobj.getString("size"));
				mygame.setGrade(gameJobj.getString("grade"));
				mygame.setSubscribenum(gameJobj.getString("subscription"));
				mygame.setGameimages(gameJobj.getString("gameimages"));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}else{
			mygame = null;
		}
		// what is 1 whether parsing succeeded, failed or the response was empty, so the receiver
		// has to test obj for null to tell these apart.
		Message msg = new Message();
		msg.obj = mygame;
		msg.what = 1;
		handler.sendMessage(msg);
	}
    /**
     * 获取游戏测评页面的数据
     * @param context
     * @param handler 
     * @param gamemk
     */
	public void getGameDetailEval(Context context, Handler handler,String...gamemk)
	{
		// Null only when the response is empty. After a JSON failure it holds the entries parsed
		// before the failing element, which may be none.
		List<GameEval> list = null;
		
		HttpClienUtil httpClienUtil = new HttpClienUtil(3, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gameid", gamemk[0]);
		params.put("uid", gamemk[1]);
		String httpresult = httpClienUtil.doGet("http://www.service.example/gamedata/gametestlist", params);
		if (!StringTools.isEmpty(httpresult)) {
			// The list is created before parsing, so a reply without "gameTestList" yields an
			// empty list rather than null.
			list = new ArrayList<GameEval>();
			try {
				JSONObject dataJobj= new JSONObject(httpresult);
				JSONArray gamestartJarray = dataJobj
						.getJSONArray("gameTestList");
				for (int i = 0; i < gamestartJarray.length(); i++) {
					GameEval gameEval = new GameEval();
					gameEval.setMk(gamestartJarray.getJSONObject(i)
							.getString("id"));
					gameEval.setTitle(gamestartJarray.getJSONObject(i)
							.getString("title"));
					gameEval.setThumb(gamestartJarray.getJSONObject(i)
							.getString("thumb"));
					gameEval.setDescription(gamestartJarray.getJSONObject(i)
							.getString("description"));
					gameEval.setRecommend(gamestartJarray.getJSONObject(i)
							.getString("recommend"));
					list.add(gameEval);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}
		Message msg = new Message();
		msg.obj = list;
		msg.what = 1;
		handler.sendMessage(msg);
	}
	
	/**
	 * 获取游戏攻略页面的数据
	 * @param context
	 * @param gamemk
	 */
	public void getGameDetailStrategy(Context context,int whatflag,int page,Handler handler,String...gamemk)
	{
		// This is the only result, and it stays null when the response is empty.
		List<GameEval> list = null;
		HashMap<String,Object> map2 = new HashMap<String,Object>();
		
			HttpClienUtil httpClienUtil = new HttpClienUtil(3, 3);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("gameid", gamemk[0]);
			params.put("uid",gamemk[1]);
			// page is sent as an int, unlike the string parameters taken from gamemk.
			params.put("page",page);
            String httpresult = httpClienUtil.doGet("http://www.service.example/gamedata/gamestrategylist", params);
			if (!StringTools.isEmpty(httpresult)) {
				list = new ArrayList<GameEval>();
				try {
					JSONObject dataJobj = new JSONObject(httpresult);
					// The entries are read from "gameStrategyList", and each carries four more
					// fields than the evaluation entries.
					JSONArray gamestartJarray = dataJobj.getJSONArray("gameStrategyList");
					for (int i = 0; i < gamestartJarray.length(); i++) {
						GameEval gameEval = new GameEval();
						gameEval.setMk(gamestartJarray.getJSONObject(i).getString("id"));
						gameEval.setTitle(gamestartJarray.getJSONObject(i).getString("title"));
						gameEval.setThumb(gamestartJarray.getJSONObject(i).getString("thumb"));
						gameEval.setDescription(gamestartJarray.getJSONObject(i).getString("description"));
						gameEval.setType(gamestartJarray.getJSONObject(i).getString("type"));
						gameEval.setRecommend(gamestartJarray.getJSONObject(i).getString("recommend"));
						gameEval.setArticletype(gamestartJarray.getJSONObject(i).getString("articletype"));
						gameEval.setAuthor(gamestartJarray.getJSONObject(i).getString("author"));
						gameEval.setUpdatetime(gamestartJarray.getJSONObject(i).getString("updatetime"));
						list.add(gameEval);
				}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("chyy",e.getMessage());
				}
			}
		 // The map holds a single key, so the receiver looks up "gameEvalList" and must allow for
		 // a null value.
		 map2.put("gameEvalList", list);
		Message msg = new Message();
		msg.obj = map2;
		// The caller picks msg.what, so one handler can tell apart replies from different pages or
		// purposes.
		msg.what = whatflag;
		handler.sendMessage(msg);

	}

	/**
	 * One request returns both the data-type entries and the game itself, and the handler receives
	 * them together in one map under "list" and "game".
	 */
	public void getGameDetailData(Context context, Handler handler,String...gamemk)
	{
		Game mygame = null;
		List<GameEval> list = null;
		HttpClienUtil httpClienUtil = new HttpClienUtil(3, 3);
		HashMap<String,Object> map2 = new HashMap<String,Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gameid", gamemk[0]);
		params.put("uid", gamemk[1]);
		String httpresult = httpClienUtil.doGet("http://www.service.example/gamedata/gamedatatype", params);
		if (!StringTools.isEmpty(httpresult)) {
			list = new ArrayList<GameEval>();
			try {
				JSONObject dataJobj = new JSONObject(httpresult);
				// The array is parsed before the game object. If "game" is missing, the list is
				// still delivered full and "game" maps to null.
				JSONArray gamestartJarray = dataJobj.getJSONArray("gameDataType");
				for (int i = 0; i < gamestartJarray.length(); i++) {
					GameEval gameEval = new GameEval();
					gameEval.setMk(gamestartJarray.getJSONObject(i)
							.getString("id"));
					gameEval.setTitle(gamestartJarray.getJSONObject(i)
							.getString("title"));
					gameEval.setThumb(gamestartJarray.getJSONObject(i)
							.getString("thumb"));
					list.add(gameEval);
				}
				// Unlike getGameDetail, subscription and gameimages are not read here.
				JSONObject gameJobj =  dataJobj.getJSONObject("game");
					mygame = new Game();
					mygame.setMk(gameJobj.getString("id"));
					mygame.setTitle(StringTools.getUTF8(gameJobj
							.getString("title")));
					mygame.setCategory(gameJobj.getString("gamecategory"));
					mygame.setIntro(StringTools.getUTF8(gameJobj.getString("intro")));
					mygame.setContent(StringTools.getUTF8(gameJobj.getString("content")));
					mygame.setBackgroundpic(gameJobj.getString("gamebg"));
					mygame.setMarkpic(gameJobj.getString("gameicon"));
					mygame.setVersion(gameJobj.getString("version"));
					mygame.setPublishtime(gameJobj.getString("publishtime"));
					mygame.setUpdatetime(gameJobj.getString("updatetime"));
					mygame.setProducer(StringTools.getUTF8(gameJobj
							.getString("producer")));
					mygame.setSize(gameJobj.getString("size"));
					mygame.setGrade(gameJobj.getString("grade"));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}
		// Both keys are always present. When the response is empty, "list" and "game" map to null.
		map2.put("list", list);
		 map2.put("game",mygame);
		Message msg = new Message();
		msg.obj = map2;
		msg.what = 1;
		handler.sendMessage(msg);
	}
	
	/**
	 * 获取社区全部帖子
	 * @param context
	 * @param gameid
	 */
	
	public void getCommunionTalk(Context context,Handler handler, int resultflag, String...gameid) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		// Created up front, so the handler always gets a non-null list, empty when the response is
		// empty or parsing fails at the first element.
		List<CommunionDetail> list = new ArrayList<CommunionDetail>();
		
		HttpClienUtil httpClienUtil = new HttpClienUtil(3, 3);
		
		Map<String, Object> params = new HashMap<String, Object>();
		// gameid[0] is sent as game_id and gameid[1] as page, so both are required.
		params.put("game_id", gameid[0]);
	    params.put("page", gameid[1]);
	    String httpresult = httpClienUtil.doGet("http://www.service.example/communities/communication", params);
		if (!StringTools.isEmpty(httpresult)) {
			try {
				JSONObject datajobg = new JSONObject(httpresult);
				// Posts are read from "noticelist", and each field is copied as a string,
				// including top and replycount.
				JSONArray dataJarray = datajobg.getJSONArray("noticelist");
				if (dataJarray.length()>0) {
					for (int i = 0; i < dataJarray.length(); i++) {
						CommunionDetail communionDetail = new CommunionDetail();
						communionDetail.setTop(dataJarray.getJSONObject(i).getString("top"));
						communionDetail.setId(dataJarray.getJSONObject(i).getString("id"));
						communionDetail.setPictureurl(dataJarray.getJSONObject(i).getString("userpicture"));
						communionDetail.setUpdatetime(dataJarray.getJSONObject(i).getString("updatetime"));
						communionDetail.setReplycount(dataJarray.getJSONObject(i).getString("replycount"));
						communionDetail.setTitle(dataJarray.getJSONObject(i).getString("title"));
						communionDetail.setType(dataJarray.getJSONObject(i).getString("type"));
						communionDetail.setGame_id(dataJarray.getJSONObject(i).getString("game_id"));
						list.add(communionDetail);
					}
				}
	} catch (JSONException e) {
				Log.i("chyy",e.getMessage());
				e.printStackTrace();
			}
		}
		map.put("communionDetailList", list);
		Message msg = new Message();
		// The caller's resultflag becomes msg.what, whether or not any posts were parsed.
		msg.what = resultflag;
		msg.obj = map;	
		handler.sendMessage(msg);
	}

}
