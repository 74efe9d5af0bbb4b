/*
 * Exercises search from the toolbar's search item. Typing in the search field lists the first
 * results, the search button opens a page that loads further result pages as the list is scrolled
 * to its end, and tapping a result shows an interstitial ad and opens ArticleDetails. searches
 * counts every searchArticles request the server has seen, which lets tests prove that a request
 * was not made. A last test checks that the toolbar's up arrow steps back while a page is stacked
 * and that the drawer indicator comes back on the home page.
 */
package com.belvoria.psd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belvoria.psd.Fragments.ArticleDetails;
import com.belvoria.psd.Fragments.HomeFragment;
import com.belvoria.psd.Fragments.SearchArticleDetailsFragment;
import com.belvoria.psd.Fragments.SearchArticleListing;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class SearchTest extends AppTest {

    private long searches() {
        // Counts requests of every text and page, so each assert on it is a running total since
        // the app started.
        return server.requests().stream().filter(r -> r.endpoint.equals("searchArticles")).count();
    }

    @Test
    public void searchListsResultsPagesOnScrollAndOpensAnArticle() {
        MainActivity main = startApp();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        idle();
        assertTrue(page(main) instanceof SearchArticleListing);
        EditText text = main.findViewById(R.id.Search_article_editText);
        text.setText("con");
        idle();
        // A three-letter text sends no request yet; "converter" below does.
        assertEquals(0, searches());
        text.setText("converter");
        awaitRequest("searchArticles", 1);
        assertEquals(20, ((ListView) main.findViewById(R.id.listView2)).getAdapter().getCount());

        main.findViewById(R.id.search_button).performClick();
        awaitRequest("searchArticles", 2);
        assertTrue(page(main) instanceof SearchArticleDetailsFragment);
        ListView list = main.findViewById(R.id.listView2);
        assertEquals(20, list.getAdapter().getCount());
        // Each scroll to the last row asks for one more page: requests 3 and 4.
        for (int n = 3; n <= 4; n++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            awaitRequest("searchArticles", n);
        }
        assertEquals("2", server.last("searchArticles").fields.get("Page"));
        // Two more pages make 23 rows, 20 and then 3, and the last request asked for Page "2".
        assertEquals(23, list.getAdapter().getCount());
        list.setSelection(0);
        idle();
        list.setSelection(22);
        idle();
        // Scrolling up and back to the last row must not ask again once the short page has come:
        // the count stays 4.
        assertEquals(4, searches());

        // shownCount is a static counter of shown interstitials; comparing with its value before
        // the tap keeps the assert independent of earlier tests.
        int ads = InterstitialAd.shownCount;
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(page(main) instanceof ArticleDetails);
        assertEquals(ads + 1, InterstitialAd.shownCount);
        awaitRequest("getArticleDetail1", 1);
        // Each result is a Map; its "articleid" must go out as the detail request's articleID.
        assertEquals(((Map<?, ?>) list.getAdapter().getItem(0)).get("articleid"),
                server.last("getArticleDetail1").fields.get("articleID"));
    }

    @Test
    public void editedOrResumedResultsShowOnlyTheTextsFirstPage() {
        MainActivity main = startApp();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        idle();
        ((EditText) main.findViewById(R.id.Search_article_editText)).setText("converter");
        awaitRequest("searchArticles", 1);
        main.findViewById(R.id.search_button).performClick();
        awaitRequest("searchArticles", 2);
        EditText text = main.findViewById(R.id.Search_article_editText);
        ListView list = main.findViewById(R.id.listView2);
        text.setText("gan");
        // The layout pass between the edits lets the list react to "gan" before the text returns
        // to "converter".
        list.layout(0, 0, list.getWidth(), list.getHeight());
        text.setText("converter");
        awaitRequest("searchArticles", 4);
        // After the text is edited back, the list holds only the new first page of 20, not the 23
        // rows a scrolled search could reach.
        assertEquals(20, list.getAdapter().getCount());
        // Pausing and resuming asks once more, as the fifth request, and the list again holds only
        // the first page.
        shown.pause().resume();
        awaitRequest("searchArticles", 5);
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void theUpArrowGoesBackWhilePagesAreStacked() {
        MainActivity main = startApp();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        idle();
        // While search is stacked on the home page, the drawer toggle shows the up arrow instead
        // of the drawer icon.
        assertFalse(main.drawerFragment.mDrawerToggle.isDrawerIndicatorEnabled());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The up arrow is the toolbar's ImageButton child, so each such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        idle();
        assertTrue(page(main) instanceof HomeFragment);
        assertTrue(main.drawerFragment.mDrawerToggle.isDrawerIndicatorEnabled());
    }
}
