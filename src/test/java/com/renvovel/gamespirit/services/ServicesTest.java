/*
 * Exercises the local SQLite services directly through the application context: games, community
 * posts, gifts, evaluations, banners, popups and blocks, plus DatabaseHelper. Each test saves
 * entities built by small helpers and then checks how lists filter and order by flags, type, game,
 * status and top, how updates match rows by mk, how delRepeat removes duplicates, and what the
 * delete calls clear. Two more tests cover opening a version 2 database and three threads writing
 * through their own GameService at the same time.
 */
package com.renvovel.gamespirit.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvovel.gamespirit.core.db.DatabaseHelper;
import com.renvovel.gamespirit.entity.Banner;
import com.renvovel.gamespirit.entity.Block;
import com.renvovel.gamespirit.entity.Communion;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.Gift;
import com.renvovel.gamespirit.entity.PopupGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer's rules, through the services as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Only Game, Communion and Gift rows are read; a row of any other type adds nothing to the
	 * result.
	 */
	private static List<String> mks(List<?> rows) {
		List<String> out = new ArrayList<String>();
		for (Object o : rows) {
			if (o instanceof Game) out.add(((Game) o).getMk());
			else if (o instanceof Communion) out.add(((Communion) o).getMk());
			else if (o instanceof Gift) out.add(((Gift) o).getMk());
		}
		return out;
	}

	private static Game game(String mk, String recommend, String subscribe) {
		Game g = new Game();
		g.setMk(mk);
		g.setRecommend(recommend);
		g.setIfsubscribe(subscribe);
		return g;
	}

	private static Communion post(String mk, String type, String game, String top, String time) {
		Communion c = new Communion();
		c.setMk(mk);
		c.setType(type);
		c.setGamedd(game);
		c.setTop(top);
		c.setUpdatetime(time);
		return c;
	}

	@Test
	public void gamesListByRecommendAndSubscriptionAndDeleteByType() {
		GameService gs = new GameService(ctx);
		gs.saveGame(game("1", "1", "0"));
		gs.saveGame(game("2", "0", "1"));
		gs.saveGame(game("3", "0", "0"));
		// Saving mk "3" twice stores two rows, since saveGame adds a new row each time; that is
		// the duplicate delRepeat removes below.
		gs.saveGame(game("3", "0", "0"));
		assertEquals(Arrays.asList("1"), mks(gs.getRecommandGameList()));
		assertEquals(Arrays.asList("2"), mks(gs.getAttentionListFirst()));
		gs.delRepeat();
		// delRepeat leaves 3 of the 4 rows, one per mk.
		assertEquals(3, gs.getGameList().size());

		// The update sets subscribenum and the subscribe flag on the stored game 1, matched by mk.
		Game sub = game("1", null, "1");
		sub.setSubscribenum("12");
		gs.updateGame(sub);
		assertEquals("12", gs.getGameByMk("1").getSubscribenum());
		assertEquals(Arrays.asList("1", "2"), mks(gs.getAttentionList()));

		// Type "2" removes game 3, the one that is neither recommended nor subscribed, and games 1
		// and 2 stay.
		gs.deleGameByType("2");
		assertEquals(Arrays.asList("1", "2"), mks(gs.getGameList()));
		gs.deleGameByType("3");
		assertTrue(gs.getAttentionList().isEmpty());
		gs.deleGame("1");
		assertTrue(gs.getGameList().isEmpty());
	}

	@Test
	public void communionListsByTypeGameAndOrder() {
		CommunionService cs = new CommunionService(ctx);
		cs.saveCommunion(post("a", "1", "g1", "0", "2015-01-01"));
		cs.saveCommunion(post("b", "2", "g2", "0", "2015-03-01"));
		cs.saveCommunion(post("c", "1", "g1", "1", "2014-01-01"));
		cs.saveCommunion(post("d", "3", "g1", "0", "2015-01-01"));
		cs.saveCommunion(post("e", "4", "g2", "0", "2015-01-01"));
		// The talk list holds types 1 and 2: c comes first because it is on top, then b
		// (2015-03-01) before a (2015-01-01), newest first.
		assertEquals(Arrays.asList("c", "b", "a"), mks(cs.getCommunionTalkList("")));
		assertEquals(Arrays.asList("c", "a"), mks(cs.getCommunionTalkList("g1")));
		// Photo posts are type 3; with a null game, d is returned from g1.
		assertEquals(Arrays.asList("d"), mks(cs.getCommunionPhotoList(null)));
		assertTrue(cs.getCommunionPhotoList("g2").isEmpty());
		assertEquals(Arrays.asList("e"), mks(cs.getCommunionFindFriendList("g2")));
		assertEquals("3", cs.getCommunionById("d").getType());

		// delCommunion removes by type, so d goes; in the next call the unknown mk "zz" matches
		// nothing and only e is removed.
		cs.delCommunion("3");
		cs.delCommunionByListid(Arrays.asList("e", "zz"));
		assertEquals(Arrays.asList("a", "b", "c"), mks(cs.getCommunionList()));
		// The remaining a, b and c are all talk types 1 and 2, so deleting talk posts empties the
		// table.
		cs.delCommunionTalk();
		assertTrue(cs.getCommunionList().isEmpty());
	}

	@Test
	public void communionDelRepeatKeepsNewestRowPerMk() {
		CommunionService cs = new CommunionService(ctx);
		cs.saveCommunion(post("a", "1", "g", "0", "old"));
		cs.saveCommunion(post("b", "1", "g", "0", "x"));
		cs.saveCommunion(post("a", "1", "g", "0", "new"));
		cs.delRepeat();
		List<Communion> rows = cs.getCommunionList();
		assertEquals(2, rows.size());
		// Of the two "a" rows, the one saved later, with updatetime "new", is the one kept.
		assertEquals("new", cs.getCommunionById("a").getUpdatetime());
	}

	@Test
	public void giftsByStatusAndClearing() {
		GiftService gs = new GiftService(ctx);
		// An empty table gives an empty list, not null.
		assertTrue(gs.getGiftListByStatus("1").isEmpty());
		String[][] rows = { { "1", "1" }, { "2", "2" }, { "3", "0" } };
		for (String[] r : rows) {
			Gift g = new Gift();
			g.setMk(r[0]);
			g.setStatus(r[1]);
			gs.saveGift(g);
		}
		Gift upd = new Gift();
		upd.setMk("3");
		upd.setSendcount("5");
		gs.updateGift(upd);
		assertEquals("5", gs.getGift("3").getSendcount());
		assertEquals(Arrays.asList("1"), mks(gs.getGiftListByStatus("1")));
		// Without an argument, the list returns the gifts whose status is not "1", here "2" and
		// "0".
		assertEquals(Arrays.asList("2", "3"), mks(gs.getGiftListByStatus()));
		gs.deleteTable();
		assertTrue(gs.getGiftList().isEmpty());
	}

	@Test
	public void evalsBannersPopupsAndBlocksUpsertByMk() {
		GameEvalService es = new GameEvalService(ctx);
		GameEval e = new GameEval();
		e.setMk("5");
		e.setTitle("t1");
		es.saveGameEval(e);
		e.setTitle("t2");
		e.setId(99); // the DTO's id is never written by an update
		es.updateGameEval(e);
		GameEval stored = es.getGameEvalByMk("5");
		assertEquals("t2", stored.getTitle());
		// The stored id is still the one the database gave on save, the same as getGameEval
		// returns for the only row.
		assertEquals(es.getGameEval().getId(), stored.getId());
		assertFalse(Integer.valueOf(99).equals(stored.getId()));
		es.deleteTable();
		assertTrue(es.getGameEvalList().isEmpty());

		BannerService bs = new BannerService(ctx);
		Banner b = new Banner();
		b.setMk("9");
		b.setType("3");
		bs.saveBanner(b);
		b.setUrl("http://u");
		bs.updateBanner(b);
		assertEquals("http://u", bs.getBannerByMk("9").getUrl());
		bs.deleteTable();
		// After deleteTable, getBanner returns null instead of throwing.
		assertNull(bs.getBanner());

		PopupGameService ps = new PopupGameService(ctx);
		PopupGame p = new PopupGame();
		p.setMk("4");
		p.setPopupname("old");
		ps.savePopupGame(p);
		p.setPopupname("new's");
		ps.updatePopupGame(p);
		assertEquals("new's", ps.getPopupGameByMk("4").getPopupname());
		assertEquals(1, ps.getPopupList().size());

		BlockService bls = new BlockService(ctx);
		Block k = new Block();
		k.setMk("b1");
		bls.saveBlock(k);
		assertEquals(1L, bls.getBlockCount());
		bls.deleteTableData();
		assertNull(bls.getBlock());
		bls.deleteTable();
		// saveBlock still succeeds, and the row can be read back, after the table has been
		// dropped.
		assertTrue(bls.saveBlock(k));
		assertEquals("b1", bls.getBlock().getMk());
	}

	@Test
	public void upgradeFromVersionTwoRebuildsTablesAndTableCheckNamesItsTable() {
		// Builds sdjc.db by hand with the old tables, each with only id and mk, and marks it as
		// version 2 so DatabaseHelper has to upgrade it when it opens.
		SQLiteDatabase old = ctx.openOrCreateDatabase("sdjc.db", 0, null);
		for (String t : new String[] { "user", "game", "search", "popupgame", "communion", "gameeval", "banner", "block" }) {
			old.execSQL("create table " + t + "(id integer primary key autoincrement,mk text)");
		}
		old.setVersion(2);
		old.close();
		DatabaseHelper helper = new DatabaseHelper(ctx);
		Cursor c = helper.getReadableDatabase().rawQuery("select * from user", null);
		// The user table now has a localPhoto column, so it was rebuilt rather than kept.
		assertTrue(c.getColumnIndex("localPhoto") >= 0);
		c.close();
		// gift was never created in the old file, yet it exists after the upgrade.
		assertTrue(helper.tabIsExist("gift"));
		assertFalse(helper.tabIsExist("nosuch"));
		helper.close();
	}

	@Test
	public void concurrentWritersShareOneDatabase() throws Exception {
		// Three threads each save 20 games with mks like "0-5", reading the recommended list
		// between saves, so every thread's writes mix with the others' reads.
		Thread[] threads = new Thread[3];
		for (int t = 0; t < threads.length; t++) {
			final int n = t;
			threads[t] = new Thread() {
				public void run() {
					GameService gs = new GameService(ctx);
					for (int i = 0; i < 20; i++) {
						gs.saveGame(game(n + "-" + i, "1", "0"));
						gs.getRecommandGameList();
					}
				}
			};
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		// 3 threads times 20 saves gives 60 rows, none lost.
		assertEquals(60, new GameService(ctx).getGameList().size());
	}
}
