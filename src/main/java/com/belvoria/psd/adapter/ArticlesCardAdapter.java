package com.belvoria.psd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvoria.psd.R;

import java.util.HashMap;
import java.util.List;

/**
 * A page's article list: row 0 the header (the list's "title" and "subtitle"), then the
 * articles, shown as search results with their photo, and one more row at the end, the archive,
 * that opens the month picker.
 */
public class ArticlesCardAdapter extends ArticleSearchList {

    String date;

    public ArticlesCardAdapter(Activity activity, Context context, List<HashMap<String, String>> list, String date) {
        super(activity, context, list, "notHide");
        this.date = date;
    }

    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > 0 && position < list.size()) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.article_row, parent, false);
        }
        convertView.findViewById(R.id.image).setVisibility(View.GONE);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.date);
        if (position == 0) {
            title.setText(list.get(0).get("title"));
            subtitle.setText(list.get(0).get("subtitle"));
        } else {
            title.setText("Archive");
            subtitle.setText(date.equals("") ? "Current" : date);
        }
        return convertView;
    }
}
