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
 * Search results: each row an article's title and date; with the mode "notHide" its photo too.
 */
public class ArticleSearchList extends BaseAdapter {

    Activity activity;
    Context context;
    List<HashMap<String, String>> list;
    String mode;

    public ArticleSearchList(Activity activity, Context context, List<HashMap<String, String>> list, String mode) {
        this.activity = activity;
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return list.get(position);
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
        HashMap<String, String> article = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(article.get("title"));
        ((TextView) convertView.findViewById(R.id.date)).setText(article.get("publishdate"));
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        String photo = article.get("photo");
        if (mode.equals("notHide") && photo != null && !photo.equals("")) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(context).load(photo).placeholder(R.drawable.palaceholder).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        return convertView;
    }
}
