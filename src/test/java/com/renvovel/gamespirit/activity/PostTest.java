/*
 * Tests the post detail screen and publishing a photo post, reached from the community tab.
 * openCommunity builds MainActivity and opens the community fragment through CommunityTest, whose
 * helpers read pages and rows, so it must run before page or rows. The publish test keeps
 * mainController so it can pause the main screen while PublishBlogActivity is in front, then
 * redeliver the returned intent. Picking a picture goes through the chooser dialog and a faked
 * ACTION_PICK result, and the wait for each upload reads the screen's private dialog field by
 * reflection.
 */
package com.renvovel.gamespirit.activity;

import static com.renvovel.gamespirit.TestSupport.await;
import static com.renvovel.gamespirit.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.TestSupport;
import com.renvovel.gamespirit.entity.Communion;
import com.renvovel.gamespirit.fragment.CommunityFragment;
import com.renvovel.gamespirit.fragment.CommunityTest;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.util.StringTools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The post detail and publishing a post, from the community tab. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by openCommunity. The publish test later uses the controller to stop and restart the
	 * same main screen.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	private CommunityFragment community;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private void openCommunity() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		community = CommunityTest.open(main);
	}

	private Fragment page(int i) {
		return CommunityTest.page(community, i);
	}

	private List<Communion> rows(int page) throws Exception {
		return CommunityTest.rows(page(page));
	}

	static void logIn(Context context) throws Exception {
		TestSupport.Recorder h = new TestSupport.Recorder();
		new LoginService().login(context, h, "0", "demo", StringTools.md5("123456"), "");
		// The first message the login sends must carry "1" as its obj, or the test stops here.
		assertEquals("1", h.next().obj);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void postDetailShowsFloorsPraisesRepliesAndCollects() throws Exception {
		openCommunity();
		await(() -> rows(0).size() > 0);
		ListView list = (ListView) page(0).getView().findViewById(R.id.communion_gametalk_listview);
		// Position 0 is the list header, so 1 is the first post, 5001.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("5001", open.getStringExtra("id"));
		CommunionDetailActivity detail = Robolectric.buildActivity(CommunionDetailActivity.class, open).setup().get();
		final ListView floors = (ListView) detail.findViewById(R.id.communion_detail_listview);
		await(() -> floors.getVisibility() == View.VISIBLE);
		assertEquals("这个版本平衡性怎么样？", text(detail, R.id.communion_head_title));
		// One entry comes before the floors, followed by the seed's two floors. A reply later
		// raises the count to 1 + 3, and the reply is at position 3.
		assertEquals(1 + 2, floors.getAdapter().getCount());
		View first = floors.getAdapter().getView(1, null, floors);
		assertEquals("我觉得还好，远程也能打。", ((TextView) first.findViewById(R.id.floor_content)).getText().toString());
		assertEquals("夜猫子 回复 小鱼儿：同意楼上。",
				((TextView) ((android.view.ViewGroup) first.findViewById(R.id.floor_replies)).getChildAt(0)).getText().toString());

		// Praise once (the seed has 7); the second tap is refused.
		assertEquals("赞 7", text(detail, R.id.communion_head_praise));
		detail.findViewById(R.id.communion_head_praise).performClick();
		await(() -> "赞 8".equals(text(detail, R.id.communion_head_praise)));
		detail.findViewById(R.id.communion_head_praise).performClick();
		assertEquals("您已经赞过了", toast());

		// Logged out, a reply asks for the login.
		((TextView) detail.findViewById(R.id.communion_reply_edit)).setText("说得对");
		detail.findViewById(R.id.communion_reply_send).performClick();
		// Logged out, sending a reply only shows the login dialog.
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		logIn(detail);
		((TextView) detail.findViewById(R.id.communion_reply_edit)).setText("说得对");
		detail.findViewById(R.id.communion_reply_send).performClick();
		await(() -> floors.getAdapter().getCount() == 1 + 3);
		assertEquals("评论成功", toast());
		assertEquals("说得对", ((TextView) floors.getAdapter().getView(3, null, floors).findViewById(R.id.floor_content)).getText().toString());

		// Collect, then the post opens collected.
		detail.findViewById(R.id.communion_detail_collect).performClick();
		await(() -> "收藏成功".equals(toast()));
		CommunionDetailActivity again = Robolectric.buildActivity(CommunionDetailActivity.class, open).setup().get();
		final ImageView star = (ImageView) again.findViewById(R.id.communion_detail_collect);
		// A fresh detail screen built from the same intent has to load the collected state and
		// show the store_true star.
		await(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.store_true);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoPostIsPublishedWithItsPicturesAndTheListJumpsToIt() throws Exception {
		logIn(RuntimeEnvironment.getApplication());
		openCommunity();
		// The games tab's 全部 page stores its own pubtype (2) on its way.
		((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
		idle();
		main.findViewById(R.id.game_all).performClick();
		((RadioButton) main.findViewById(R.id.tab_rb_c)).performClick();
		((ViewPager) main.findViewById(R.id.community_pager)).setCurrentItem(1);
		await(() -> rows(1).size() > 0);

		main.findViewById(R.id.community_publish).performClick();
		Intent compose = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishBlogActivity.class.getName(), compose.getComponent().getClassName());
		// The main screen is paused and stopped, as it would be behind the publish screen.
		mainController.pause().stop();
		PublishBlogActivity publish = Robolectric.buildActivity(PublishBlogActivity.class, compose).setup().get();
		View send = publish.findViewById(R.id.public_blog_send);
		send.performClick();
		// The title is checked first. The next message needs a title and content but no picture.
		assertEquals("标题不能为空", toast());
		((TextView) publish.findViewById(R.id.public_topic_edit_title)).setText("我的新帖");
		((TextView) publish.findViewById(R.id.public_topic_edit_content)).setText("大家好");
		send.performClick();
		assertEquals("请先上传图片", toast());

		GridView grid = (GridView) publish.findViewById(R.id.upload_pic_gridview);
		pick(publish, grid, jpeg("a", 0xff3366cc));
		pick(publish, grid, jpeg("b", 0xffcc3333));
		// Delete the first, pick another: the two shown pictures stay two files.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_delete_img).performClick();
		pick(publish, grid, jpeg("c", 0xff33cc33));
		// Two pictures plus the add cell, which pick always takes from the last position.
		assertEquals(3, grid.getAdapter().getCount());
		assertNotEquals(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1));

		send.performClick();
		final PublishBlogActivity p = publish;
		await(() -> p.isFinishing());
		Intent back = shadowOf(publish).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

		// Back on the photo page the new post follows the pinned one, and the list jumps to it.
		mainController.newIntent(back).restart().resume();
		await(() -> rows(1).size() > 1 && "我的新帖".equals(rows(1).get(1).getTitle()));
		Communion post = rows(1).get(1);
		assertEquals("3", post.getType());
		assertEquals(2, post.getImglist().split(",").length);
		// Both pictures must have been uploaded to the test server, with each URL followed by a
		// comma.
		assertTrue(post.getImglist(), post.getImglist().matches("(http://www.gamehost.example/upload/[^,]+,){2}"));
		final ListView list = (ListView) page(1).getView().findViewById(R.id.communion_photo_listview);
		await(() -> list.getFirstVisiblePosition() == 2); // position 0 is the pull header
	}

	private File jpeg(String name, int rgb) throws Exception {
		// A solid 40 by 30 image in the given colour, written to a JPEG in the temporary folder
		// that the rule removes after the test.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = tmp.newFile(name + ".jpg");
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** The add cell, 相册, and the gallery's answer; waits for the upload. */
	private void pick(PublishBlogActivity publish, GridView grid, File picture) {
		// The add cell is the last cell, so its index is the count minus one.
		int cells = grid.getAdapter().getCount();
		grid.getAdapter().getView(cells - 1, null, grid).findViewById(R.id.item_upload_img).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser is 相册, which starts an ACTION_PICK for the gallery.
		shadowOf(chooser).clickOnItem(0);
		Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery's answer is faked with a file URI for the generated picture.
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		await(() -> !pendingUpload(publish));
	}

	private static boolean pendingUpload(PublishBlogActivity publish) throws Exception {
		// The upload shows the screen's private dialog field, so while it is showing the upload is
		// still running. This lookup depends on the field keeping that name.
		Field f = PublishBlogActivity.class.getDeclaredField("dialog");
		f.setAccessible(true);
		return ((android.app.Dialog) f.get(publish)).isShowing();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
