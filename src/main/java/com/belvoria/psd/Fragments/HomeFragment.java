/*
 * Shows the home banners in a two-column staggered grid. The list is read from JSON saved in local
 * preferences. The adapter is built only once the parent layout's height is known, and tapping a
 * cell passes that banner's "id" to MainActivity.pageAction. view is kept across calls, so this
 * setup runs once per fragment instance.
 */
package com.belvoria.psd.Fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.adapter.GridAdapter;
import com.belvoria.psd.util.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends Fragment {

    View view;
    RecyclerView recyclerView;

    ArrayList<HashMap<String,String>> arrayList;
    RelativeLayout parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view==null) {
        // The list comes from the JSON stored under "banners".
        arrayList = new Gson().fromJson(LocalDB.loadStringPreferences("banners",getActivity()), new TypeToken<ArrayList<HashMap<String,String>>>(){}.getType());


            view = inflater.inflate(R.layout.fragment_common, container, false);

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            parent=(RelativeLayout) view.findViewById(R.id.parent);

            // getHeight is zero before layout, and GridAdapter needs the height. So the adapter is
            // set from a global layout listener instead of directly here.
            parent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            setAdapter(parent.getHeight());
                            // Parent is laid out, its height is known; only needed once
                            parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });


            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // The touched position is used directly as an index into arrayList, the same list that
            // setAdapter hands to GridAdapter.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    HashMap<String,String> hashMap=arrayList.get(position);
                    ((MainActivity)getActivity()).pageAction(hashMap.get("id"));
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));



        }

        return view;
    }

    /**
     * Builds the grid adapter with the parent's height in pixels, then adds a decoration that sets
     * all four item offsets to zero so cells sit edge to edge.
     */
    void setAdapter(int height)
    {
        GridAdapter mAdapter = new GridAdapter(getActivity(),arrayList,height);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left   = 0;
                outRect.right  = 0;
                outRect.top    = 0;
                outRect.bottom = 0;
            }
        });
    }
}
