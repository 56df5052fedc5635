package com.renvovel.gamespirit.util.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.renvovel.gamespirit.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns face codes in text into pictures. raw/emoji holds one face a line, "drawable,code", e.g.
 * "f000,[微笑]": the code is what the text carries, the drawable its picture.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;
	private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** code → drawable name */
	private Map<String, String> drawableByCode;
	/** drawable name → code */
	private Map<String, String> codeByDrawable;

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	private synchronized void load(Context context) {
		if (drawableByCode != null) {
			return;
		}
		drawableByCode = new HashMap<String, String>();
		codeByDrawable = new HashMap<String, String>();
		List<String> lines = FileUtils.getEmojiFile(context);
		if (lines == null) {
			return;
		}
		for (String line : lines) {
			int comma = line.indexOf(',');
			if (comma > 0) {
				String name = line.substring(0, comma).trim();
				String code = line.substring(comma + 1).trim();
				drawableByCode.put(code, name);
				codeByDrawable.put(name, code);
			}
		}
	}

	/** The text with each known face code shown as its picture. */
	public CharSequence getExpressionString(Context context, String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		load(context);
		SpannableString spannable = new SpannableString(str);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE_CODE.matcher(str);
		while (matcher.find()) {
			String name = drawableByCode.get(matcher.group());
			int resId = drawableId(name);
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** The code of face number index (drawable fNNN), or null. */
	String getCode(Context context, int index) {
		load(context);
		return codeByDrawable.get(String.format("f%03d", index));
	}

	private static int drawableId(String name) {
		if (name == null) {
			return 0;
		}
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
