/*
 * Feeds a grid with one cell per map in banners. Each cell shows the map's title text and loads
 * its imagePath into an image through Picasso, fitted and center-cropped, with a placeholder
 * drawable until the image arrives. Cells are recycled: a fresh cell gets a ViewHolder stored as
 * its tag and a reused one gets it back from the tag, so findViewById runs once per cell.
 */
package com.belvoria.psd.Fragments;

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

public class DigitalArchiveAdapter extends BaseAdapter {
    Context _context;
    /**
     * Kept as the reference passed in; getCount and getView read it on every call.
     */
    List<HashMap<String, String>> banners;
    LayoutInflater inflater;
    ViewHolder holder;
    public DigitalArchiveAdapter(Context context,List<HashMap<String, String>> banners) {
        this._context=context;
        this.banners=banners;
        inflater=(LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.banners.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return this.banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }
    static class ViewHolder{
        TextView info;
        ImageView imageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=inflater.inflate(R.layout.digital_archive_sub, null);
            holder = new ViewHolder();
            holder.info=(TextView)convertView.findViewById(R.id.title);
            holder.imageView=(ImageView)convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        holder.info.setText(banners.get(position).get("title"));
        Picasso.with(_context).load(banners.get(position).get("imagePath")).fit().centerCrop().placeholder(R.drawable.palaceholder).into(holder.imageView);
        return convertView;
    }
}
