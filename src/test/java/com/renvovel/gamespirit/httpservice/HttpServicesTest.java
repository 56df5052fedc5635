package com.renvovel.gamespirit.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.entity.Communion;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.services.BannerService;
import com.renvovel.gamespirit.services.CommunionService;
import com.renvovel.gamespirit.services.GameEvalService;
import com.renvovel.gamespirit.services.GameService;
import com.renvovel.gamespirit.services.GiftService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The httpservice calls as the screens make them, against the server stand-in: what each stores locally and the
 * Message what/obj codes the screens branch on.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServicesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private TestSupport.Recorder h;

	@Before
	public void setUp() {
		TestSupport.reset();
		h = new TestSupport.Recorder();
	}

	/** The next message as "what:obj". */
	private String got() {
		Message m = h.next();
		return m.what + ":" + m.obj;
	}

	private static List<String> gameMks(List<Game> rows) {
		return rows.stream().map(Game::getMk).collect(Collectors.toList());
	}

	@Test
	public void gameListLoadMoreKeepsEarlierPagesUntilNoMoreData() {
		GameHttpService http = new GameHttpService();
		GameService gs = new GameService(ctx);
		http.getRecommand(ctx, h, 1, "1", "", "2");
		assertEquals("1:1", got());
		List<String> first = gameMks(gs.getGameList());
		assertEquals(10, first.size());
		for (String page : new String[] { "2", "3" }) {
			http.getRecommand(ctx, h, 3, page, "", "2");
			assertEquals("3:1", got());
		}
		http.getRecommand(ctx, h, 3, "4", "", "2");
		assertEquals("3:0", got());
		List<String> all = gameMks(gs.getGameList());
		assertEquals(26, all.size());
		assertEquals(26, new HashSet<String>(all).size());
		assertTrue(all.containsAll(first));

		// a refresh starts over: the rows of later pages go, the first page stays
		http.getRecommand(ctx, h, 2, "1", "", "2");
		assertEquals("2:1", got());
		assertTrue(gameMks(gs.getGameList()).containsAll(first));
		assertNull(gs.getGameByMk("126"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void evalListFirstLoadThenLoadMoreOfTheSamePageAddsNothing() {
		GameHttpService http = new GameHttpService();
		GameEvalService es = new GameEvalService(ctx);
		http.getBannerGameList(ctx, 1, h, "1");
		Message m = h.next();
		assertEquals(1, m.what);
		Map<String, List<?>> map = (Map<String, List<?>>) m.obj;
		assertEquals(10, map.get("gameEvalList").size());
		assertEquals(5, map.get("bannerList").size());
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), map.get("indexlist"));
		assertEquals(5, new BannerService(ctx).getBannerList().size());
		assertEquals(10, es.getGameEvalList().size());

		http.getBannerGameList(ctx, 3, h, "2");
		m = h.next();
		assertEquals(3, m.what);
		assertEquals(4, ((Map<String, List<?>>) m.obj).get("gameEvalList").size());
		// the screens ask for a short page again; the answer is "nothing new" (4) and no row is doubled
		http.getBannerGameList(ctx, 3, h, "2");
		assertEquals(4, h.next().what);
		List<GameEval> rows = es.getGameEvalList();
		assertEquals(14, rows.size());
		assertEquals(14, rows.stream().map(GameEval::getMk).distinct().count());
	}

	@Test
	public void communityFirstLoadMoreNoMoreAndRefresh() {
		CommunionHttpService http = new CommunionHttpService();
		CommunionService cs = new CommunionService(ctx);
		http.getCommunion(ctx, h, 1, "1", "", "1", "");
		assertEquals("1:1", got());
		assertEquals(10, cs.getCommunionTalkList("").size());
		http.getCommunion(ctx, h, 3, "2", "", "1", "");
		assertEquals("3:1", got());
		assertEquals(12, cs.getCommunionTalkList("").size());
		http.getCommunion(ctx, h, 3, "3", "", "1", "");
		assertEquals("3:0", got());
		assertEquals(12, cs.getCommunionTalkList("").size());
		http.getCommunion(ctx, h, 2, "1", "", "1", "");
		assertEquals("2:1", got());
		assertEquals(10, cs.getCommunionTalkList("").size());
	}

	@Test
	public void registRefusesTakenUsernameOrNicknameAndStoresTheNewUser() throws Exception {
		LoginService ls = new LoginService();
		UserService us = new UserService(ctx);
		String pw = StringTools.md5("secret1");
		ls.regist(ctx, h, "demo", "新昵称", pw, "男");
		assertEquals("0:2", got());
		ls.regist(ctx, h, "newbie", "演示玩家", pw, "男");
		assertEquals("0:3", got());
		assertNull(us.getUser());
		ls.regist(ctx, h, "newbie", "新昵称", pw, "女");
		assertEquals("0:1", got());
		User u = us.getUser();
		assertEquals("newbie", u.getUsername());
		assertEquals("新昵称", u.getNickname());
		assertEquals(u.getMk(), us.getUserByMk(u.getMk()).getMk());
	}

	@Test
	public void loginStoresTheUserOnlyWithTheRightPassword() throws Exception {
		LoginService ls = new LoginService();
		UserService us = new UserService(ctx);
		ls.login(ctx, h, "0", "demo", StringTools.md5("654321"), "");
		assertEquals("0:0", got());
		assertNull(us.getUser());
		ls.login(ctx, h, "0", "demo", StringTools.md5("123456"), "");
		assertEquals("0:1", got());
		User u = us.getUser();
		assertEquals("1", u.getMk());
		assertEquals("演示玩家", u.getNickname());
		assertEquals("demo@example.com", u.getEmail());
		assertEquals("0", u.getUsertype()); // read back at logout to revoke a QQ/Sina/WeChat sign-in
	}

	@Test
	public void giftCodeIssuedOnceThenAlreadyClaimedOrNoneLeft() {
		GiftHttpService http = new GiftHttpService();
		Map<String, String> first = http.getCardNum(ctx, "301", "1");
		assertEquals("1", first.get("flag"));
		assertFalse(StringTools.isEmpty(first.get("cardnum")));
		Map<String, String> again = http.getCardNum(ctx, "301", "1");
		assertEquals("2", again.get("flag"));
		assertNull(again.get("cardnum"));
		assertEquals("3", http.getCardNum(ctx, "312", "1").get("flag"));

		http.getGift(ctx, h, "");
		assertEquals(1, h.next().what);
		GiftService gs = new GiftService(ctx);
		assertEquals(12, gs.getGiftList().size());
		assertEquals("1", gs.getGift("301").getSendcount());
	}

	@Test
	public void collectingAndSubscribing() {
		CollectHttpService http = new CollectHttpService();
		assertEquals("1", http.attention(ctx, "1", "1001", "1"));
		http.getStore(ctx, h, "1", "3");
		Message m = h.next();
		assertEquals(1, m.what);
		assertEquals(Arrays.asList("1001"), ((List<GameEval>) m.obj).stream().map(GameEval::getMk).collect(Collectors.toList()));
		assertEquals("1", http.cancleAttention(ctx, "1", "1001", "1"));
		http.getStore(ctx, h, "1", "3");
		assertTrue(((List<?>) h.next().obj).isEmpty());

		GameHttpService games = new GameHttpService();
		GameService gs = new GameService(ctx);
		games.getRecommand(ctx, h, 1, "1", "1", "1");
		assertEquals("1:1", got());
		int before = Integer.parseInt(gs.getGameByMk("105").getSubscribenum());
		assertEquals("1", http.attention(ctx, "1", "105", "4"));
		games.getRecommand(ctx, h, 1, "1", "1", "3");
		assertEquals("1:1", got());
		assertEquals(Arrays.asList("105"), gameMks(gs.getAttentionList()));
		assertEquals(String.valueOf(before + 1), gs.getGameByMk("105").getSubscribenum());
		assertEquals("1", http.cancleAttention(ctx, "1", "105", "4"));
		games.getRecommand(ctx, h, 2, "1", "1", "3");
		assertEquals("2:0", got());
	}

	@Test
	public void uploadedPictureIsPostedListedAndRepliesRaiseTheCount() throws Exception {
		File pic = File.createTempFile("pic", ".png");
		Files.write(pic.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10 });
		new UploadService().uploadFile(pic, "1", "0", "public_blog", ctx, h);
		Message m = h.next();
		assertEquals(4, m.what);
		String url = m.getData().getString("url");
		assertTrue(url, url.startsWith("http://www.gamehost.example/"));

		new PublicBlogHttpService().publicBlog(ctx, h, "1", "演示玩家", "101", "3", "新截图", "看看", url + ",");
		assertEquals("1:1", got());
		String id = new SharedPreferencesHelper(ctx, "gameSpirit").getValue("pub_blog_id");
		CommunionHttpService http = new CommunionHttpService();
		CommunionService cs = new CommunionService(ctx);
		http.getCommunion(ctx, h, 2, "1", "1", "3", "");
		assertEquals("2:1", got());
		Communion c = cs.getCommunionById(id);
		assertEquals(url + ",", c.getImglist());
		assertEquals("0", c.getReplycount());

		Map<?, ?> r = new GameHttpService().publicBlog(ctx, id, "2", "好图", "1", id, "演示玩家", "");
		assertEquals("1", r.get("status"));
		assertFalse(StringTools.isEmpty((String) r.get("id")));
		http.getCommunion(ctx, h, 2, "1", "1", "3", "");
		assertEquals("2:1", got());
		assertEquals("1", cs.getCommunionById(id).getReplycount());
	}
}
