/*
 * Binds GameEval items to rows of the item_game_detail_stragegy layout, showing author, update
 * time and a title shortened to 13 characters. getView keeps the looked-up child views in a
 * ViewHolder set as the row's tag, so a recycled row skips findViewById and only has its fields
 * set again for the new position. A cream mark shows for items whose type is "3"; for every other
 * type it is made invisible but keeps its space in the row. getCount follows the size of the list
 * passed to the constructor.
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

import java.util.List;

public class StrategyAdapter extends BaseAdapter {
    private List<GameEval> list;
    private LayoutInflater inflater;

    /**
     * The raw list is assigned to a List<GameEval> field unchecked, so an element of another type
     * only fails when getView reads it.
     */
    public StrategyAdapter(Context context, List list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_game_detail_stragegy,
                    null);
            viewHolder.strategy_item_cream_mark = (ImageView) convertView
                    .findViewById(R.id.strategy_item_cream_mark);
            viewHolder.strategy_item_type = (TextView) convertView
                    .findViewById(R.id.strategy_item_type);
            viewHolder.strategy_item_title = (TextView) convertView
                    .findViewById(R.id.strategy_item_title);
            viewHolder.strategy_item_author = (TextView) convertView
                    .findViewById(R.id.strategy_item_author);
            viewHolder.strategy_item_time = (TextView) convertView
                    .findViewById(R.id.strategy_item_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GameEval g = list.get(position);
        // INVISIBLE rather than GONE keeps the mark's space, and setting it on both branches
        // resets what a recycled row showed.
        if ("3".equals(g.getType())) {
            viewHolder.strategy_item_cream_mark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.strategy_item_cream_mark.setVisibility(View.INVISIBLE);
        }

        viewHolder.strategy_item_author.setText(g.getAuthor());
        viewHolder.strategy_item_time.setText(g.getUpdatetime());
        // Titles longer than 13 characters are cut and get "..." appended: a 20-character title
        // shows its first 13 characters plus "...", 16 in all, while a 13-character title is shown
        // unchanged; a null title throws NullPointerException here.
        if (g.getTitle().length() > 13) {
            viewHolder.strategy_item_title.setText(g.getTitle().substring(0, 13)
                    + "...");
        } else {
            viewHolder.strategy_item_title.setText(g.getTitle());
        }
        return convertView;
    }

    /**
     * Static holder kept as each row's tag; strategy_item_type is looked up but getView sets no
     * text on it.
     */
    static class ViewHolder {
        ImageView strategy_item_cream_mark;
        TextView strategy_item_type;
        TextView strategy_item_title;
        TextView strategy_item_author;
        TextView strategy_item_time;
    }
}
