/*
 * Calls GameHttpService and CommunionHttpService directly with the application context and a
 * TestSupport.Recorder as the handler, then checks the reply Message and what the matching local
 * service has stored. In these tests the message's what equals the mode passed in: 1 on a first
 * load, 2 on a refresh and 3 on a load more. The one exception is the eval list, which answers 4
 * when a load more brings nothing new. obj is "1" when the page had rows and "0" when it had none.
 * Each test gets a fresh recorder from setUp.
 */
package com.renvovel.gamespirit.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.services.BannerService;
import com.renvovel.gamespirit.services.CommunionService;
import com.renvovel.gamespirit.services.GameEvalService;
import com.renvovel.gamespirit.services.GameService;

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
		// Takes the recorder's next message, so each call to got pairs with exactly one service
		// call; what 3 with obj "0" reads "3:0".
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
		// A first load answers with what 1 and obj "1".
		assertEquals("1:1", got());
		List<String> first = gameMks(gs.getGameList());
		assertEquals(10, first.size());
		for (String page : new String[] { "2", "3" }) {
			http.getRecommand(ctx, h, 3, page, "", "2");
			assertEquals("3:1", got());
		}
		// Page 4 has no rows, so the answer is "3:0" and nothing is added.
		http.getRecommand(ctx, h, 3, "4", "", "2");
		assertEquals("3:0", got());
		List<String> all = gameMks(gs.getGameList());
		// After pages 1 to 4 the table holds 26 games, all distinct, and the first page's 10 are
		// still among them.
		assertEquals(26, all.size());
		assertEquals(26, new HashSet<String>(all).size());
		assertTrue(all.containsAll(first));

		// a refresh starts over: the rows of later pages go, the first page stays
		http.getRecommand(ctx, h, 2, "1", "", "2");
		assertEquals("2:1", got());
		assertTrue(gameMks(gs.getGameList()).containsAll(first));
		// Game 126 comes from a later page, so the refresh has removed it.
		assertNull(gs.getGameByMk("126"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void evalListFirstLoadThenLoadMoreOfTheSamePageAddsNothing() {
		GameHttpService http = new GameHttpService();
		GameEvalService es = new GameEvalService(ctx);
		// Unlike getRecommand, this call takes the mode before the handler.
		http.getBannerGameList(ctx, 1, h, "1");
		Message m = h.next();
		assertEquals(1, m.what);
		Map<String, List<?>> map = (Map<String, List<?>>) m.obj;
		assertEquals(10, map.get("gameEvalList").size());
		assertEquals(5, map.get("bannerList").size());
		// indexlist holds one index per banner, 0 to 4 for the 5 banners.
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
		// 10 from page 1 plus 4 from page 2 makes 14; the repeated page 2 request added no row.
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
		// Page 2 adds 2 posts to the first 10, making 12; page 3 then answers "3:0" and the count
		// stays at 12.
		assertEquals(12, cs.getCommunionTalkList("").size());
		http.getCommunion(ctx, h, 3, "3", "", "1", "");
		assertEquals("3:0", got());
		assertEquals(12, cs.getCommunionTalkList("").size());
		http.getCommunion(ctx, h, 2, "1", "", "1", "");
		assertEquals("2:1", got());
		// The refresh keeps only page 1's 10 posts.
		assertEquals(10, cs.getCommunionTalkList("").size());
	}
}
