package com.renvovel.gamespirit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renvovel.gamespirit.activity.LoginActivity;

/** Toasts, progress dialogs, popups and the login prompt shared by the screens. */
public class DialogUtils {

	public static void shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void longToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** Returned not yet shown; the caller shows and dismisses it. */
	public static ProgressDialog getProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** Like getProgressDialog, but it cannot be cancelled while the upload runs. */
	public static ProgressDialog uploadDialog(Context context, String message) {
		ProgressDialog dialog = getProgressDialog(context, message);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * kind 1: the share sheet, full width (callers show it at Gravity.BOTTOM); kind 2: the font
	 * drop-down, wrapping its content. A touch outside dismisses either.
	 */
	public static PopupWindow getPopupWindow(Activity activity, View content, int kind) {
		int width = kind == 1 ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		PopupWindow popupWindow = new PopupWindow(content, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for outside touches and back to dismiss the window.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/** "请先登录": confirm opens LoginActivity in its login mode. */
	public static void initDialogIfLogin(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("请先登录")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(activity, LoginActivity.class);
						intent.putExtra("regist", "login");
						activity.startActivity(intent);
					}
				}).create().show();
	}
}
