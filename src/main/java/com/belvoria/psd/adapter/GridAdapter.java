package com.belvoria.psd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoria.psd.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home page's banners, two to a row, each row a share of the given height so that the rows
 * fill it.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> banners;
    int cellHeight;

    public GridAdapter(Context context, ArrayList<HashMap<String, String>> banners, int height) {
        this.context = context;
        this.banners = banners;
        int rows = (getItemCount() + 1) / 2;
        cellHeight = rows == 0 ? height : height / rows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, parent, false);
        view.getLayoutParams().height = cellHeight;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> banner = banners.get(position);
        holder.title.setText(banner.get("title"));
        Picasso.with(context).load(banner.get("image")).placeholder(R.drawable.palaceholder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // No banners are stored when the menu could not be fetched.
        return banners == null ? 0 : banners.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
