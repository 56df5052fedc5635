/*
 * Lets the user write a post with a title, a body and pictures, upload the pictures, then publish
 * the post for the game passed in the launching intent. A picture from the gallery or camera is
 * saved to a new file and uploaded. Its local Uri is added to list for the grid, and the upload
 * reply arrives on handler as message 4, whose URL is appended to picUrlsList. On send, the
 * non-empty URLs are joined with commas and sent with the title, content, game id and type by
 * PublicBlogHttpService on a background thread. The reply comes back as PUBLIC_BLOG_RESULT.
 * Deleting a grid cell removes the same index from both lists.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.PublicBlogHttpService;
import com.renvovel.gamespirit.httpservice.UploadService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.BitmapUtil;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.constant.Constants;
import com.renvovel.gamespirit.util.image.UploadUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishBlogActivity extends Activity implements Constants,
		OnClickListener {

	private TextView public_blog_send;
	private ProgressDialog dialog, dialog_pub;
	private EditText public_topic_edit_content, public_topic_edit_title;
	/**
	 * type comes from the "pubtype" preference and falls back to "1"; the value "3" makes at least
	 * one picture mandatory before sending.
	 */
	private String type, game_id, title;
	private ImageView public_blog_back;
	private String picPath;
	/**
	 * Rebuilt from picUrlsList on every send tap.
	 */
	private StringBuffer picUrls;
	/**
	 * URLs returned by uploads, in the order the replies arrive.
	 */
	private List<String> picUrlsList;
	/**
	 * Local file Uris of the pictures shown in the grid; its size drives the adapter's cell count.
	 */
	private List<Uri> list;
	private GridView upload_pic_gridview;
	private MyAdapter myAdapter;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult; they are a
	 * separate channel from the handler's message codes.
	 */
	private static final int CAMERA = 1;
	private static final int PIC = 0;
	private User user;
	private UserService userService;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Prefix of each saved picture's file name.
	 */
	private static final String picUsername = "renvovel";
	private static final int PUBLIC_BLOG_RESULT = 1;
	private static final int PUB_BLOG_STATUS = 6;
	/**
	 * Built with the activity on the main thread, so replies that the services post here run on
	 * that thread and may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:// 上传照片
				dialog.dismiss();
				Bundle resultBundle = msg.getData();
				// The URL is added before the check, so picUrlsList gets one entry per reply, even
				// an empty one; the send step skips empty entries when joining.
				picUrlsList.add(resultBundle.getString("url"));
				if (!resultBundle.containsKey("url")
						|| StringTools.isEmpty(resultBundle.getString("url"))) {
					DialogUtils.shortToast(PublishBlogActivity.this, "上传图片失败");
				}
				break;

			case PUBLIC_BLOG_RESULT:// 发布文章结果
				// The service reports success as the string "1".
				String status = (String) msg.obj;
				// Re-enabled here because onClick disabled the button before starting the request.
				public_blog_send.setClickable(true);
				dialog_pub.dismiss();
				if ("1".equals(status)) {
					// Sets the "updatepub" preference to "pub_success" before returning to
					// MainActivity.
					sharedPreferencesHelper.putValue("updatepub", "pub_success");
					Intent intent = new Intent(PublishBlogActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					DialogUtils.longToast(PublishBlogActivity.this, "发布失败");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_new_topic);
		// getExtras returns null when the intent carries no extras, so the caller must supply "id"
		// and "title".
		Bundle bundle = getIntent().getExtras();
		sharedPreferencesHelper = new SharedPreferencesHelper(
				PublishBlogActivity.this, "gameSpirit");
		game_id = bundle.getString("id");
		title = bundle.getString("title");
		if (!StringTools.isEmpty(sharedPreferencesHelper.getValue("pubtype"))) {
			type = sharedPreferencesHelper.getValue("pubtype");
		} else {
			type = "1";
		}
		picUrlsList = new ArrayList<String>();
		userService = new UserService(this);
		// The stored user supplies the mk and nickname sent with uploads and with the post.
		user = userService.getUser();

		dialog_pub = DialogUtils.uploadDialog(this, "发布中...");
		public_blog_back = (ImageView) findViewById(R.id.public_blog_back);
		public_blog_send = (TextView) findViewById(R.id.public_blog_send);
		public_blog_send.setOnClickListener(this);
		public_blog_back.setOnClickListener(this);
		initWeiget();
	}

	private void initWeiget() {
		list = new ArrayList<Uri>();
		dialog = DialogUtils.getProgressDialog(PublishBlogActivity.this,
				"上传图片");
		upload_pic_gridview = (GridView) findViewById(R.id.upload_pic_gridview);
		myAdapter = new MyAdapter();
		upload_pic_gridview.setAdapter(myAdapter);
		public_topic_edit_content = (EditText) findViewById(R.id.public_topic_edit_content);
		public_topic_edit_title = (EditText) findViewById(R.id.public_topic_edit_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_blog_back:
			finish();
			break;

		case R.id.public_blog_send:
			// Blocks repeated taps while a request runs; every branch that sends nothing turns it
			// back on, and the handler does so after the reply.
			public_blog_send.setClickable(false);
			if (!StringTools.isEmpty(public_topic_edit_title.getText()
					.toString())) {
				if (CheckNetWork.isConnectInternet(PublishBlogActivity.this)) {
					// Joining example: picUrlsList ["a", "", "b"] gives "a,b"; an empty list gives
					// "".
					picUrls = new StringBuffer();
					if (picUrlsList.size() > 0) {
						for (int i = 0; i < picUrlsList.size(); i++) {
							if (!StringTools.isEmpty(picUrlsList.get(i))) {
								if (picUrls.length() > 0) {
									picUrls.append(",");
								}
								picUrls.append(picUrlsList.get(i));
							}
						}
					}
					if ("3".equals(type)) {
						// This checks the grid list, not picUrlsList, so a picture counts even
						// while its upload is still pending.
						if (list.size() < 1) {
							public_blog_send.setClickable(true);
							DialogUtils.shortToast(this, "请先上传图片");
						} else {
							dialog_pub.show();
							// The network call runs off the main thread; its result reaches the UI
							// only through handler.
							new Thread() {
								@Override
								public void run() {
									super.run();
									PublicBlogHttpService httpService = new PublicBlogHttpService();
									httpService.publicBlog(
											PublishBlogActivity.this, handler,
											user.getMk(), user.getNickname(),
											game_id,
											type,
											public_topic_edit_title.getText()
													.toString(),
											public_topic_edit_content.getText()
													.toString(),
											picUrls.toString());
								}
							}.start();
						}
					} else {
						dialog_pub.show();
						new Thread() {
							@Override
							public void run() {
								super.run();
								PublicBlogHttpService httpService = new PublicBlogHttpService();
								httpService.publicBlog(
										PublishBlogActivity.this, handler,
										user.getMk(), user.getNickname(),
										game_id,
										type,
										public_topic_edit_title.getText()
												.toString(),
										public_topic_edit_content.getText()
												.toString(),
										picUrls.toString());
							}
						}.start();
					}
				} else {
					public_blog_send.setClickable(true);
					DialogUtils.shortToast(this, "请检查网络");
				}
			} else {
				public_blog_send.setClickable(true);
				DialogUtils.shortToast(this, "标题不能为空");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the activity, then still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return another result code and are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PIC:
				if (data != null) {
					Uri originalUri = data.getData();
					// Turns the gallery's content Uri into a file path; null means no readable
					// file and leads to the retry toast.
					String img_path = UploadUtils.getRealPathFromURI(this,
							originalUri);
					if (img_path != null) {
						// The file name is built from picUsername plus the current time, so a
						// picture shown in the grid is never overwritten by a later pick.
						File file = new File(UploadUtils.buildFileName(picUsername
								+ System.currentTimeMillis()));
						Bitmap bitmap = BitmapUtil.getimage(img_path);
						UploadUtils.saveFile(bitmap, file);
						// The bitmap is recycled right after saveFile, so it must not be used
						// again.
						bitmap.recycle();
						// When offline the copied file stays on disk, but it is neither uploaded
						// nor shown in the grid.
						if (CheckNetWork.isConnectInternet(this)) {
							dialog.show();
							new UploadService().uploadFile(file, user.getMk(),
									"0", "public_blog", PublishBlogActivity.this,
									handler);
							// The grid cell appears as soon as the upload starts, before its URL
							// comes back in message 4.
							list.add(Uri.fromFile(file));
							myAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(this, "图片选取失败，请从相册重新选取",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "图片选取失败，请重新选取",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case CAMERA:
				// The camera writes to this fixed file, the EXTRA_OUTPUT set in AddPic, so the
				// result intent's data is not read. Each capture overwrites it, and a timestamped
				// copy is what gets uploaded.
				String imagePath = Environment.getExternalStorageDirectory()
						+ "/image.jpg";
				if (CheckNetWork.isConnectInternet(this)) {
					Bitmap bitmap = BitmapUtil.getimage(imagePath);
					File file = new File(UploadUtils.buildFileName(picUsername
							+ System.currentTimeMillis()));
					UploadUtils.saveFile(bitmap, file);
					bitmap.recycle();
					dialog.show();
					new UploadService().uploadFile(file, user.getMk(), "0",
							"public_blog", PublishBlogActivity.this, handler);
					list.add(Uri.fromFile(file));
					myAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(PublishBlogActivity.this);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// Adds one "add picture" cell until six pictures exist: 2 pictures give 3 cells, 6
			// give 6 with no add cell.
			return (list.size() >= 6) ? list.size() : (list.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			// Valid only for positions below list.size(); the add cell has no entry in list.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_upload_addpic,
						null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.item_upload_img);
				viewHolder.item_delete_img = (ImageView) convertView
						.findViewById(R.id.item_delete_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Positions below list.size() are pictures with a delete button; the one extra
			// position is the add cell.
			if (position < list.size()) {
				viewHolder.imageView.setImageURI(list.get(position));
				viewHolder.item_delete_img.setVisibility(View.VISIBLE);
				viewHolder.item_delete_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured per bind, so the same index is removed from both
						// lists before the grid redraws.
						list.remove(position);
						myAdapter.notifyDataSetChanged();
						picUrlsList.remove(position);
					}
				});
				// A recycled view that was once the add cell still carries its AddPic listener, so
				// turning clickability off stops a picture cell from opening the chooser.
				viewHolder.imageView.setClickable(false);
			} else {
				viewHolder.imageView
						.setImageResource(R.drawable.add_picture);
				viewHolder.item_delete_img.setVisibility(View.GONE);
				// setOnClickListener also makes the view clickable again after the recycled case
				// above.
				viewHolder.imageView.setOnClickListener(new AddPic());
			}
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView imageView;
		ImageView item_delete_img;
	}

	private class AddPic implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Index 0 opens the gallery and index 1 the camera.
			final CharSequence[] items = { "相册", "拍照" };
			AlertDialog dlg = new AlertDialog.Builder(PublishBlogActivity.this)
					.setTitle("选择图片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 1) {
								// The camera output goes to external storage, so it must be
								// mounted.
								if (!Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									Toast.makeText(PublishBlogActivity.this,
											"SD卡不可用！", Toast.LENGTH_SHORT)
											.show();
								} else {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									Uri imageUri = Uri
											.fromFile(new File(
													Environment
															.getExternalStorageDirectory(),
													"image.jpg"));
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											imageUri);
									startActivityForResult(intent, CAMERA);
								}
							} else {
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, PIC); // 采用ForResult打开
							}
						}
					}).create();
			dlg.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
