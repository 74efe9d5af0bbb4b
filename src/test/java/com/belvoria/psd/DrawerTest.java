package com.belvoria.psd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.drawer.Adapter;
import com.belvoria.psd.drawer.NLevelAdapter;
import com.belvoria.psd.drawer.NLevelItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DrawerTest extends AppTest {

    private static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.drawer_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblListHeader)).getText().toString());
        return rows;
    }

    private static String tap(MainActivity main, String row) {
        tapDrawerRow(main, row);
        return page(main).getClass().getSimpleName();
    }

    @Test
    public void theDrawerExpandsGroupsAndOpensItsPages() {
        MainActivity main = startApp();
        tapDrawerRow(main, "Technology");
        tapDrawerRow(main, "Design Articles");
        idleUntil(() -> rows(main).size() == 12);
        assertEquals("ArticlesList", tap(main, "Power Supplies"));
        awaitRequest("getArticlesList", 1);
        assertEquals("132", server.last("getArticlesList").fields.get("pageID"));

        // Technology's arrow collapses it, and with it the rows of its expanded Design Articles.
        ListView list = main.findViewById(R.id.drawer_list);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        list.getChildAt(rows(main).indexOf("Technology")).findViewById(R.id.image).performClick();
        idleUntil(() -> rows(main).size() == 7);

        for (String group : new String[]{"Media", "Community", "Services"}) tapDrawerRow(main, group);
        idleUntil(() -> rows(main).size() == 23);
        String[] pages = {"Industry News", "ArticlesList", "Video Channels", "VideoFragment", "Webinars on Demand",
                "VideoFragment", "German Videos", "VideoFragment", "Comics", "DilpertFragment", "Crossword",
                "CrosswordList", "Digital Archive", "DigitalArchivefragment", "About Us", "AboutPSDfragment",
                "RSS Feeds", "RSSFeedFragment", "Contact Us", "ContactFragment", "Community Login", "CommunityLogin",
                "Newsletter", "JoinNewsLatter", "Subscribe", "Subscribe", "Advertise", "Advertisefragment",
                "Home", "HomeFragment"};
        for (int i = 0; i < pages.length; i += 2) assertEquals(pages[i], pages[i + 1], tap(main, pages[i]));

        tapDrawerRow(main, "Events");
        assertEquals("We are working on this page!",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        tapDrawerRow(main, "Refund Policy");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.publisher.example/refund-policy", browser.getDataString());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        SystemClock.sleep(1000); // the closing slide's time; Robolectric draws no frame, so one is run here
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void logoutRemovesTheMemberRowsAndTheSavedLogin() {
        MainActivity main = startApp();
        tapDrawerRow(main, "Community");
        tapDrawerRow(main, "Community Login");
        ((EditText) main.findViewById(R.id.username)).setText("dkovac");
        ((EditText) main.findViewById(R.id.password)).setText("secret1");
        main.findViewById(R.id.enter).performClick();
        awaitRequest("checkLogin", 1);
        idleUntil(() -> rows(main).contains("Logout"));
        assertEquals("My Profile", rows(main).get(rows(main).size() - 2));

        // The saved login is restored at the next start.
        MainActivity again = startMain(new Intent(app(), MainActivity.class));
        idleUntil(() -> rows(again).contains("Logout"));
        tapDrawerRow(again, "Logout");
        idleUntil(() -> !rows(again).contains("My Profile"));
        assertFalse(rows(again).contains("Logout"));
        assertEquals("", LocalDB.loadStringPreferences(LocalDB.MEMBERID, again));
        assertEquals(7, rows(startMain(new Intent(app(), MainActivity.class))).size());
    }

    @Test
    public void makeListBuildsThreeLevelsAndStopsAtAMalformedEntry() {
        LocalDB.saveStringPreferences(LocalDB.MENU, "[{menutitle:A,pageid:1,pagetype:Group,submenus:{status:'true',"
                + "submenulist:[{menutitle:B,pageid:2,pagetype:Group,tertiarymenu:{status:'true',"
                + "tertiarymenulist:[{menutitle:C,pageid:3,pagetype:Custom}]}}]}},"
                + "{menutitle:D,pageid:4,pagetype:Custom,submenus:{status:'false'}},"
                + "{menutitle:E,pageid:5,pagetype:Static},{menutitle:F,pageid:6,pagetype:Static,submenus:{status:'false'}}]", app());
        List<NLevelItem> list = Adapter.makeList(app(), LayoutInflater.from(app()), new ListView(app()));
        assertEquals(4, list.size());
        assertEquals(list.get(0), list.get(1).getParent());
        assertEquals(list.get(1), list.get(2).getParent());
        assertTrue(list.get(0).isHasSubMenu() && list.get(1).isHasSubMenu() && !list.get(2).isHasSubMenu());
        assertTrue(list.get(2).isCustom() && list.get(3).isCustom() && !list.get(0).isCustom());

        // C under an expanded B stays hidden while A is collapsed.
        list.get(1).toggle();
        assertEquals(2, new NLevelAdapter(list).getCount());
        list.get(0).toggle();
        assertEquals(4, new NLevelAdapter(list).getCount());
    }
}
