/*
 * Runs the navigation drawer: it builds the menu from Adapter.makeList, shows it through an
 * NLevelAdapter, and turns row clicks into expansion toggles or fragment navigation in
 * MainActivity. A clicked row's page id is read from the tag on its title text and compared
 * against fixed ids. Each match opens a fragment, opens a web page or toggles the row. The
 * activity must call setUp with its DrawerLayout before clicks arrive, because navigation closes
 * the drawer through it. login and logout add and remove two rows on the same list the adapter
 * wraps, then re-run the adapter's filter so the drawer redraws.
 */
package com.belvoria.psd.drawer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.Fragments.AboutPSDfragment;
import com.belvoria.psd.Fragments.ArticlesList;
import com.belvoria.psd.Fragments.CommunityLogin;
import com.belvoria.psd.Fragments.ContactFragment;
import com.belvoria.psd.Fragments.DigitalArchivefragment;
import com.belvoria.psd.Fragments.DilpertFragment;
import com.belvoria.psd.Fragments.HomeFragment;
import com.belvoria.psd.Fragments.JoinNewsLatter;
import com.belvoria.psd.Fragments.ProfileFragment;
import com.belvoria.psd.Fragments.RSSFeedFragment;
import com.belvoria.psd.Fragments.VideoFragment;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.crossword.CrosswordList;
import com.belvoria.psd.subscribe.Advertisefragment;
import com.belvoria.psd.subscribe.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentDrawer extends Fragment {
    private static String TAG = FragmentDrawer.class.getSimpleName();

    /**
     * Shared with the adapter: onCreateView hands this same object to NLevelAdapter, so edits made
     * by login and logout show up after a filter pass.
     */
    List<NLevelItem> list;
    private NLevelAdapter adapter;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Created only in setUp and null until then.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Page id of the last clicked row; selectItem(1) reads it to pick the article list.
     */
    String clickedPageId;

    public FragmentDrawer() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder until onCreateView replaces it with the parsed menu.
        list = new ArrayList<NLevelItem>();
    }

    /**
     * Hides the soft keyboard for the window the given view belongs to. Callers pass getView(), so
     * the fragment's view must already exist.
     */
    public void hidekeyboard(View view){
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        keyboard.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating view layout
        View layout = inflater.inflate(R.layout.side_menu, container, false);

        mDrawerList = (ListView) layout.findViewById(R.id.drawer_list);

        // Passes the activity's inflater, not the one given here. Each row view is inflated later,
        // whenever the adapter asks for it.
        list=Adapter.makeList(getActivity(),LayoutInflater.from(getActivity()),mDrawerList);

        adapter = new NLevelAdapter(list);

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered subset of rows currently shown, not the full list.
                NLevelListItem item = ((NLevelAdapter) mDrawerList.getAdapter()).getItem(position);
                TextView text=(TextView)view.findViewById(R.id.lblListHeader);

                // Every row built in Adapter or in login tags lblListHeader with its page id, and
                // that tag, not the position, decides what happens.
                clickedPageId = text.getTag().toString();

                // Rows with a submenu only expand or collapse. toggle flips the flag at once, but
                // the visible rows change only when the asynchronous filter finishes.
                if (item.isHasSubMenu()) {
                    ((NLevelAdapter) mDrawerList.getAdapter()).toggle(position);
                    ((NLevelAdapter) mDrawerList.getAdapter()).getFilter().filter();
                } else {

                    // Fixed ids map to selectItem slots by exact string match; for example "2"
                    // gives slot 3, which builds AboutPSDfragment.
                    if (clickedPageId.equals("77")) {
                        selectItem(0);
                    } else if (clickedPageId.equals("2")) {
                        selectItem(3);
                    } else if (clickedPageId.equals("92")) {
                        selectItem(4);
                    } else if (clickedPageId.equals("74")) {
                        selectItem(6);
                    } else if (clickedPageId.equals("3")) {
                        selectItem(7);
                    } else if (clickedPageId.equals("4")) {
                        selectItem(8);
                    } else if (clickedPageId.equals("76")) {
                        selectItem(9);
                    } else if (clickedPageId.equals("73")) {
                        selectItem(10);
                    } else if (clickedPageId.equals("MyProfile")) {
                        selectItem(11);
                    }else if (clickedPageId.equals("72")|| clickedPageId.equals("96")) {
                        // Stores the chosen id in the shared PSD.pid before slot 2 builds a
                        // VideoFragment, which is given no arguments.
                        PSD.pid=clickedPageId;

                        selectItem(2);
                    }else if(clickedPageId.equals("26")){
                        selectItem(5);
                    }else if(clickedPageId.equals("104")){
                        addFragment(new JoinNewsLatter());

                    }else if (clickedPageId.equals("123")) {
                        VideoFragment videoFragment=new VideoFragment();
                        videoFragment.url="germanVideo";

                        addFragment(videoFragment);
                    } else if (clickedPageId.equals("128")) {
                        //crossword
                        addFragment(new CrosswordList());
                    }else if (clickedPageId.equals("11") || clickedPageId.equals("27") || clickedPageId.equals("66") || clickedPageId.equals("103")) {
                        ((NLevelAdapter) mDrawerList.getAdapter()).toggle(position);
                        ((NLevelAdapter) mDrawerList.getAdapter()).getFilter().filter();
                    } else if (clickedPageId.equals("Logout")) {
                        // Removes the two rows login added and the stored member id; see logout.
                        logout();

                    }else if(clickedPageId.equals("106")){
                        // External pages open through PSD.openLink and the drawer is closed
                        // directly, without hiding the keyboard or adding a fragment.
                        PSD.openLink(getActivity(),"http://www.publisher.example/privacy-policy");
                        mDrawerLayout.closeDrawer(getView());
                    }else if(clickedPageId.equals("107")){
                        PSD.openLink(getActivity(),"http://www.publisher.example/terms-of-service");
                        mDrawerLayout.closeDrawer(getView());
                    }else if(clickedPageId.equals("129")){
                        PSD.openLink(getActivity(),"http://www.publisher.example/refund-policy");
                        mDrawerLayout.closeDrawer(getView());
                    }else {
                        // A Custom page opens the article list for clickedPageId. Anything else only
                        // shows an alert.
                        if(adapter.getItem(position).isCustom()){
                            selectItem(1);
                        }else{
                            PSD.showAlert(getActivity(),"We are working on this page!");
                        }

                    }
                }
            }
        });

        return layout;
    }

    /**
     * Closes the drawer and hides the keyboard before MainActivity adds the fragment;
     * mDrawerLayout must already have been set by setUp.
     */
    void addFragment(Fragment fragment){
        mDrawerLayout.closeDrawer(getView());
        hidekeyboard(getView());
        ((MainActivity) getActivity()).addFragment(fragment, true);
    }

    /**
     * Must run before any drawer click, since mDrawerLayout is used to close the drawer on
     * navigation.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

                // Any drawer state change, such as starting a drag, hides the keyboard.
                hidekeyboard(getView());
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the DrawerLayout's pending layout pass rather than
        // inside setUp. That way the toggle icon matches the drawer's real open state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // ActionBarDrawerToggle calls this listener when its drawer indicator is disabled and the
        // toolbar shows a plain navigation icon; the tap is handled as back.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidekeyboard(getView());
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Maps a slot number from 0 to 11 to a new fragment; any other value leaves it null and shows
     * the Coming Soon alert.
     */
    private void selectItem(int position) {

        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                // Relies on clickedPageId having been set by the click handler just before.
                fragment = ArticlesList.getInstance(clickedPageId);
                break;
            case 2:
                fragment = new VideoFragment();
                break;
            case 3:
                fragment = new AboutPSDfragment();
                break;
            case 4:
                fragment = new RSSFeedFragment();
                break;
            case 5:
                fragment=new DilpertFragment();
                break;
            case 6:
                fragment=new ContactFragment();
                break;
            case 7:
                fragment=new CommunityLogin();
               break;
            case 8:
                fragment=new Subscribe();
                break;
            case 9:
                fragment=new Advertisefragment();
                break;
            case 10:
                fragment=new DigitalArchivefragment();
                break;
            case 11:
                fragment=new ProfileFragment();
                break;
            default:
                break;
        }

        // The slot number, not the clicked row's position, is what gets marked as checked.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(getView());
        hidekeyboard(getView());
        if (fragment != null) {
            ((MainActivity) getActivity()).addFragment(fragment, true);

        } else {
            PSD.showAlert(getActivity(),"Coming Soon!");
        }
    }

    /**
     * Appends top-level "My Profile" and "Logout" rows whose page ids, "MyProfile" and "Logout",
     * are matched by the click handler. Calling it twice appends a second pair. adapter must
     * exist, so onCreateView has to have run first.
     */
    public void login(){
        final LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A submenu status of "false" keeps the arrow hidden and leaves hasSubMenu unset, so a
        // click on this row navigates instead of toggling.
        NLevelItem profile = new NLevelItem(new SomeObject("My Profile","false","MyProfile",""), null, new NLevelView() {
            @Override
            public View getView(NLevelItem item) {
                View view = inflater.inflate(R.layout.list_group, null);
                TextView textView = (TextView) view.findViewById(R.id.lblListHeader);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                HashMap<String, String> data = item.getWrappedObject().getName();

                textView.setText(data.get("name"));
                textView.setTag(data.get("pid"));
                if (data.get("submenu").equals("true")) {
                    imageView.setVisibility(View.VISIBLE);

                } else {
                    imageView.setVisibility(View.GONE);
                }
                return view;
            }
        });
        list.add(profile);

        NLevelItem logout = new NLevelItem(new SomeObject("Logout","false","Logout",""), null, new NLevelView() {
            @Override
            public View getView(NLevelItem item) {
                View view = inflater.inflate(R.layout.list_group, null);
                TextView textView = (TextView) view.findViewById(R.id.lblListHeader);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                HashMap<String, String> data = item.getWrappedObject().getName();

                textView.setText(data.get("name"));
                textView.setTag(data.get("pid"));
                if (data.get("submenu").equals("true")) {
                    imageView.setVisibility(View.VISIBLE);

                } else {
                    imageView.setVisibility(View.GONE);
                }
                return view;
            }
        });
        list.add(logout);
        // The new rows appear only when the asynchronous filter posts its result.
        adapter.getFilter().filter();
    }
    /**
     * Removes the last two entries by position, expecting them to be the pair login appended. With
     * fewer than two entries, remove throws IndexOutOfBoundsException. It also deletes the stored
     * member id before re-filtering.
     */
    public void logout(){

       list.remove(list.size()-1);

       list.remove(list.size()-1);
       LocalDB.removeStringPreference(LocalDB.MEMBERID, getActivity());
        adapter.getFilter().filter();
    }

    /**
     * Opens a page by id without touching the drawer, passing false where the click path passes
     * true to MainActivity.addFragment. Ids not listed fall back to an article list; for example
     * "150" gives ArticlesList.getInstance("150").
     */
    public void pageAction(String pageId){
        Fragment fragment=null;

       if(pageId.equals("2")){
            fragment=new AboutPSDfragment();
        }
        else if(pageId.equals("4")){
            fragment =new Subscribe();
        }
        else if(pageId.equals("73")){
           fragment=new DigitalArchivefragment();
       }else if(pageId.equals("72")|| pageId.equals("96")){
           PSD.pid=pageId;
           fragment = new VideoFragment();
       }else if(pageId.equals("128")){
           fragment = new CrosswordList();
       } else{
           fragment= ArticlesList.getInstance(pageId);
       }
        if (fragment != null) {
            ((MainActivity) getActivity()).addFragment(fragment, false);
        } else {
            PSD.showAlert(getActivity(),"Coming Soon!");
        }
    }
}
