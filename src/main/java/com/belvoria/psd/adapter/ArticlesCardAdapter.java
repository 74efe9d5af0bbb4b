package com.belvoria.psd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoria.psd.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * A page's article list: row 0 the header (the list's "title" and "subtitle"), then the
 * articles, and one more row at the end, the archive, that opens the month picker.
 */
public class ArticlesCardAdapter extends BaseAdapter {

    Activity activity;
    Context context;
    List<HashMap<String, String>> list;
    String date;

    public ArticlesCardAdapter(Activity activity, Context context, List<HashMap<String, String>> list, String date) {
        this.activity = activity;
        this.context = context;
        this.list = list;
        this.date = date;
    }

    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.article_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.date);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        image.setVisibility(View.GONE);
        if (position == list.size()) {
            title.setText("Archive");
            subtitle.setText(date.equals("") ? "Current" : date);
        } else if (position == 0) {
            title.setText(list.get(0).get("title"));
            subtitle.setText(list.get(0).get("subtitle"));
        } else {
            HashMap<String, String> article = list.get(position);
            title.setText(article.get("title"));
            subtitle.setText(article.get("publishdate"));
            String photo = article.get("photo");
            if (photo != null && !photo.equals("")) {
                image.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photo).placeholder(R.drawable.palaceholder).into(image);
            }
        }
        return convertView;
    }
}
