package com.renvovel.gamespirit.util.face;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.util.xlistview.GridVietUtils;

/**
 * The comment bar with its face panel. It fills ll_facechoose with the face grid; a tapped face's
 * code goes into et_sendmessage at the cursor, shown as its picture. btn_face opens and closes the
 * panel unless the screen sets its own listener.
 */
public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

	private View faceView;
	private EditText editText;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		faceView = findViewById(R.id.ll_facechoose);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		if (faceView instanceof ViewGroup) {
			GridView grid = GridVietUtils.createGridView(getContext());
			grid.setOnItemClickListener(this);
			((ViewGroup) faceView).addView(grid);
		}
		View btnFace = findViewById(R.id.btn_face);
		if (btnFace != null && faceView != null) {
			btnFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					faceView.setVisibility(faceView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
		}
	}

	/** Hides the face panel; true if it was showing. */
	public boolean hideFaceView() {
		if (faceView != null && faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String code = FaceConversionUtil.getInstace().getCode(getContext(), position);
		if (editText == null || code == null) {
			return;
		}
		Editable text = editText.getText();
		int start = Math.max(editText.getSelectionStart(), 0);
		text.insert(start, FaceConversionUtil.getInstace().getExpressionString(getContext(), code));
	}
}
