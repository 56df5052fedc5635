/*
 * Builds a black GridView of 90 images whose drawable ids are found by reflection on the generated
 * R.drawable class. Each id goes into a one-key map under "image", and a SimpleAdapter binds that
 * value to the image view of a cell layout.
 */
package com.renvovel.gamespirit.util.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.renvovel.gamespirit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridVietUtils {

	public static GridView createGridView(Context context) {
		int[] faceIds = new int[90];
		GridView gridview = new GridView(context);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < 90; ++i)
		{
			// Look up the drawable resource id by its zero-padded field name (f000, f001, ...)
			try {
				if(i < 10){
					// Reads the static id field with get(null), then parses its string form back
					// into an int. For example, i = 7 looks up "f007".
					faceIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f00" + i).get(null).toString());
				}else if(i < 100){
					// For two-digit indexes a single zero is added, so i = 42 looks up "f042".
					faceIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f0" + i).get(null).toString());
				}else{
					faceIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f" + i).get(null).toString());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			Map<String, Object> listItem = new HashMap<String, Object>();
			// If the field lookup throws, faceIds[i] stays 0, yet the cell is still added, so grid
			// position i always matches drawable index i.
			listItem.put("image", faceIds[i]);
			listItems.add(listItem);
		}
		// The "image" key is mapped to R.id.image, so each cell shows the drawable with the stored
		// id.
		SimpleAdapter adapter = new SimpleAdapter(context, listItems,R.layout.enjoy_layout_single_expression_cell , 
				new String[] {"image"}, new int[] { R.id.image  });

		gridview.setAdapter(adapter);
		// Nine columns lay the 90 cells out as ten full rows.
		gridview.setNumColumns(9);
		gridview.setBackgroundColor(Color.parseColor("#000000"));
		gridview.setHorizontalSpacing(0);
		gridview.setVerticalSpacing(0);


		gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		gridview.setGravity(Gravity.CENTER);

		return gridview;
	}
}
