/*
 * Binds GameEval items to rows of the item_newgame_eval layout. getView reuses recycled rows
 * through the HoldView kept as each row's tag and then rewrites the icon, title, publish time,
 * reply count and grade for the current position. An empty thumbnail URL gives a placeholder image
 * and an empty reply count shows "0", so a recycled row never keeps the previous item's values.
 * The two-argument constructor is the one that sets both the list and the inflater that getCount
 * and getView read.
 */
package com.renvovel.gamespirit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;

import java.util.List;

public class GameEvalAdapter extends BaseAdapter {

    private List<GameEval> list;
    private LayoutInflater inflater;
    private Context context;

    public GameEvalAdapter(Context context) {
        this.context = context;
    }

    public GameEvalAdapter(Context context, List<GameEval> list) {
        super();
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the element at that position, while getItemId gives 0 for every row.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView hv = null;
        if (convertView == null) {
            hv = new HoldView();
            convertView = inflater.inflate(R.layout.item_newgame_eval, null);
            hv.xy_icon_url = (ImageView) convertView
                    .findViewById(R.id.xy_icon_url);
            hv.xy_brief = (TextView) convertView.findViewById(R.id.xy_bref);
            hv.xy_time = (TextView) convertView.findViewById(R.id.xy_time);
            hv.xy_reply_num = (TextView) convertView
                    .findViewById(R.id.xy_reply_num);
            hv.xy_grade = (TextView) convertView.findViewById(R.id.xy_grade);
            // Storing the holder as the tag is what lets the else branch skip the findViewById
            // calls on recycled rows.
            convertView.setTag(hv);
        } else {
            hv = (HoldView) convertView.getTag();
        }
        GameEval xyEvalItem = list.get(position);
        // The icon loads only for a non-empty thumb URL. Otherwise the placeholder replaces the
        // recycled view's last image.
        if (!(StringTools.isEmpty(xyEvalItem.getThumb()))) {
            LoadImage.getImage(context, xyEvalItem.getThumb(), hv.xy_icon_url);
        } else {
            hv.xy_icon_url.setImageResource(R.drawable.loading_ago_one);
        }
        hv.xy_brief.setText(xyEvalItem.getTitle());
        hv.xy_time.setText(xyEvalItem.getPublishtime());
        // When StringTools.isEmpty reports the count empty the row shows "0"; for example ""
        // displays 0, while "12" displays 12.
        if (StringTools.isEmpty(xyEvalItem.getReplycount())) {
            hv.xy_reply_num.setText("0");
        } else {
            hv.xy_reply_num.setText(xyEvalItem.getReplycount());
        }
        // The grade is set as given, with no empty check like the one for the reply count.
        hv.xy_grade.setText(xyEvalItem.getTestgrade());
        return convertView;
    }

    /**
     * Private static holder, created once per inflated row and carried as that row's tag.
     */
    private static class HoldView {
        ImageView xy_icon_url;// 游戏图标
        TextView xy_brief;// 评测review的标题
        TextView xy_time;// 评测时间
        TextView xy_reply_num;// 评论数目
        TextView xy_grade;// 游戏评测评分
    }
}
