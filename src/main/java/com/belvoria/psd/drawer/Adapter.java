/*
 * Builds the drawer's flat menu list from a JSON array stored in local preferences under "menu".
 * Items are added in pre-order: each top-level entry, then each of its submenu entries, each
 * followed by its tertiary entries. Every child keeps a link to its parent item, so NLevelAdapter
 * can hide the children of collapsed parents. Each item carries an anonymous NLevelView that
 * inflates its row when asked and tags the title text with the page id, which FragmentDrawer's
 * click handler reads back. The has-submenu and Custom flags set here decide how FragmentDrawer
 * treats a click.
 */
package com.belvoria.psd.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter {

    /**
     * mDrawerList is captured by the arrow click listeners, and inflater is used every time a row
     * view is requested later, not only during this call.
     */
    public static List<NLevelItem> makeList(final Context context, final LayoutInflater inflater, final ListView mDrawerList) {
        final List<NLevelItem> list = new ArrayList<NLevelItem>();
        try {

            // The stored preference must parse as a JSON array; each element needs menutitle,
            // pageid, pagetype and a submenus object with a status.
            final JSONArray mainMenu = new JSONArray(LocalDB.loadStringPreferences("menu",context));
            for (int i = 0; i < mainMenu.length(); i++) {

                JSONObject mnu = mainMenu.getJSONObject(i);
                JSONObject submenu= mnu.getJSONObject("submenus");


                // SomeObject takes title, submenu status, page id and page type in that order; the
                // status string later decides in getView whether the expand arrow shows. A null
                // parent makes this a top-level row that is always visible.
                NLevelItem level1 = new NLevelItem(new SomeObject(mnu.getString("menutitle"), submenu.getString("status"), mnu.getString("pageid"),mnu.getString("pagetype")), null, new NLevelView() {
                    @Override
                    public View getView(NLevelItem item) {
                        View view = inflater.inflate(R.layout.list_group, null);

                        TextView textView = (TextView) view.findViewById(R.id.lblListHeader);
                        ImageView imageView = (ImageView) view.findViewById(R.id.image);

                        HashMap<String, String> data = item.getWrappedObject().getName();

                        textView.setText(data.get("name"));
                        textView.setTag(data.get("pid"));
                        // Only the exact string "true" shows the arrow; any other value hides it
                        // with GONE, which also frees its space.
                        if (data.get("submenu").equals("true")) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // A tap on the arrow is forwarded as an item click on the
                                    // arrow's parent view, taken as the row. It therefore reaches
                                    // FragmentDrawer's OnItemClickListener and toggles expansion
                                    // just like a tap on the title.
                                    mDrawerList.performItemClick((View) v.getParent(), mDrawerList.getPositionForView((View) v.getParent()), v.getId());
                                }
                            });
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                        return view;
                    }
                });
                // optString gives an empty string for a missing key, so only an explicit "true"
                // sets the flag FragmentDrawer checks before expanding instead of navigating.
                if(submenu.optString("status").equals("true")){
                    level1.setHasSubMenu(true);
                }
                // Only the exact page type "Custom" is flagged; FragmentDrawer opens such pages as
                // an article list when their id matches none of its fixed branches.
                if(mnu.optString("pagetype").equals("Custom")){
                    level1.setIsCustom(true);

                }
                // Added before its children so they follow it in list order, which NLevelAdapter's
                // filtered subset keeps.
                list.add(level1);

                // Children are read only when the status is "true"; otherwise any submenulist
                // present is ignored.
                if (submenu.getString("status").equals("true")) {

                    JSONArray submnuArray=submenu.getJSONArray("submenulist");
                    for (int j =0; j < submnuArray.length(); j++) {
                        JSONObject sbmnu = submnuArray.getJSONObject(j);
                        JSONObject tertiarymnu = sbmnu.getJSONObject("tertiarymenu");

                        // With level1 as parent, this row is visible only while level1 is
                        // expanded.
                        NLevelItem level2 = new NLevelItem(new SomeObject(sbmnu.getString("menutitle"), tertiarymnu.getString("status"), sbmnu.getString("pageid"),sbmnu.getString("pagetype"))
                                , level1, new NLevelView() {
                            @Override
                            public View getView(NLevelItem item) {
                                HashMap<String, String> data = item.getWrappedObject().getName();

                                View view = inflater.inflate(R.layout.list_group, null);
                                TextView textView = (TextView) view.findViewById(R.id.lblListHeader);
                                textView.setTag(data.get("pid"));
                                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                                textView.setText(data.get("name"));



                                // Indents second-level titles by 20 pixels by editing the title's
                                // existing RelativeLayout params in place.
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                                lp.setMargins(20, 0, 0, 0);


                                if (data.get("submenu").equals("true")) {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            mDrawerList.performItemClick((View) v.getParent(), mDrawerList.getPositionForView((View) v.getParent()), v.getId());
                                        }
                                    });
                                } else {
                                    imageView.setVisibility(View.GONE);
                                }
                                return view;
                            }
                        });

                        if(tertiarymnu.optString("status").equals("true")){
                            level2.setHasSubMenu(true);
                        }

                        if(sbmnu.optString("pagetype").equals("Custom")){
                            level2.setIsCustom(true);
                        }

                        list.add(level2);

                        // Third-level entries go right after their level-two parent and before the
                        // next level-two sibling.
                        if (tertiarymnu.getString("status").equals("true")) {

                            JSONArray ter = tertiarymnu.getJSONArray("tertiarymenulist");
                            for (int k= 0; k < ter.length(); k++) {
                                JSONObject tMenu = ter.getJSONObject(k);

                                // The submenu status is fixed to "false" because nothing deeper is
                                // read. This row shows only while both level2 and level1 are
                                // expanded.
                                NLevelItem level3 = new NLevelItem(new SomeObject(tMenu.getString("menutitle"), "false", tMenu.getString("pageid"),tMenu.getString("pagetype")), level2, new NLevelView() {
                                    @Override
                                    public View getView(NLevelItem item) {
                                        // Uses list_item rather than list_group and sets up no
                                        // arrow or click forwarding.
                                        View view = inflater.inflate(R.layout.list_item, null);
                                        TextView textView = (TextView) view.findViewById(R.id.lblListHeader);
                                        HashMap<String, String> data = item.getWrappedObject().getName();
                                        textView.setText(data.get("name"));
                                        textView.setTag(data.get("pid"));
                                        return view;
                                    }
                                });
                                    if(tMenu.optString("pagetype").equals("Custom")){
                                        level3.setIsCustom(true);
                                    }
                                list.add(level3);
                            }

                        }

                    }
                }
            }
        }catch (Exception e){
            // The error is only printed, so any JSON failure, such as a missing key read with
            // getString or getJSONObject, ends the build early. The items added so far are still
            // returned, and the result is an empty list if the first entry fails.
            e.printStackTrace();
        }

        return list;
    }
}
