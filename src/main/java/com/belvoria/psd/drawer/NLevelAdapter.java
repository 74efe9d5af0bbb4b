/*
 * Shows only the visible part of a flat list of parent-linked items in a ListView. An item is
 * visible when it has no parent or when every one of its ancestors is expanded. filtered holds
 * that subset. After toggling an item, callers run getFilter().filter(), which recomputes the
 * subset off the main thread, then swaps it in on the main thread and notifies the ListView.
 */
package com.belvoria.psd.drawer;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvoria.psd.R;

import java.util.ArrayList;
import java.util.List;

public class NLevelAdapter extends BaseAdapter {
    List<NLevelListItem> filtered;
    List<NLevelItem> list;

    public void setFiltered(ArrayList<NLevelListItem> filtered) {
        this.filtered = filtered;
    }

    public NLevelAdapter(List<NLevelItem> list) {
        this.list = list;
        filtered = filterItems();
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public NLevelListItem getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Ignores convertView and asks the item for a fresh view every time. It then sets the arrow
     * image to open or close according to the item's expansion flag, when the row has an image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItem(position).getView();
        ImageView flagImageView = (ImageView) view.findViewById(R.id.image);
        if (flagImageView != null) {
            if (getItem(position).isExpanded()) {
                flagImageView .setImageResource(R.drawable.open);
            } else {
                flagImageView.setImageResource(R.drawable.close);
            }
        }
        return view;
    }

    public NLevelFilter getFilter() {
        return new NLevelFilter();
    }

    /**
     * Walks up each item's parents. For example, a level-3 item whose level-2 parent is expanded
     * but whose level-1 grandparent is collapsed stops at the grandparent and is left out.
     */
    public List<NLevelListItem> filterItems() {
        List<NLevelListItem> filteredL = new ArrayList<NLevelListItem>();

        for (NLevelListItem vo : list) {
            if (vo.getParent() == null) {
                filteredL.add(vo);
            } else {
                NLevelListItem body = vo;
                while (true) {
                    body = body.getParent();
                    if (body == null) {
                        filteredL.add(vo);
                        break;
                    }
                    if (!body.isExpanded()) {
                        break;
                    }
                }
            }
        }
        return filteredL;
    }

    /**
     * position is in filtered, which matches ListView positions.
     */
    public void toggle(int position) {
        filtered.get(position).toggle();
    }

    class NLevelFilter {

        public void filter() {
            new AsyncFilter().execute();
        }

        class AsyncFilter extends AsyncTask<Void, Void, ArrayList<NLevelListItem>> {

            @Override
            protected ArrayList<NLevelListItem> doInBackground(Void... params) {
                // The cast holds because filterItems builds an ArrayList.
                return (ArrayList<NLevelListItem>) filterItems();
            }

            @Override
            protected void onPostExecute(ArrayList<NLevelListItem> result) {
                setFiltered(result);
                notifyDataSetChanged();
            }
        }

    }
}
