/*
 * Checks start-up and a few static helpers. Starting the app must store the menu from getMenu and
 * show the HomeFragment with the drawer list and the banner grid, and a failing getMenu must still
 * lead there. Banners are tapped with touch events to show that they open their pages over the
 * home page. A last test checks PSD.getJson and PSD.isValidEmail directly.
 */
package com.belvoria.psd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvoria.psd.API.API;
import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.Fragments.ArticlesList;
import com.belvoria.psd.Fragments.HomeFragment;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.crossword.CrosswordList;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void splashStoresTheMenuAndOpensTheHomePage() {
        MainActivity main = startApp();
        // The stored menu is the JSON array text of the answer.
        assertTrue(LocalDB.loadStringPreferences(LocalDB.MENU, main).startsWith("["));
        assertTrue(page(main) instanceof HomeFragment);
        ListView drawer = main.findViewById(R.id.drawer_list);
        assertEquals(7, drawer.getAdapter().getCount());
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void whenGetMenuFailsMainActivityStillOpens() {
        // The base URL fails before the app starts, so getMenu fails: the stored menu stays "" and
        // the drawer has no rows.
        API.BASE_URL = server.mainUrl() + "down/";
        MainActivity main = startApp();
        assertTrue(page(main) instanceof HomeFragment);
        assertEquals("", LocalDB.loadStringPreferences(LocalDB.MENU, main));
        assertEquals(0, ((ListView) main.findViewById(R.id.drawer_list)).getAdapter().getCount());
    }

    @Test
    public void aBannerOpensItsPageOverTheHomePage() {
        MainActivity main = startApp();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Banners are tapped with touch events sent to the grid rather than with performClick, so
        // the grid's own touch handling picks the banner.
        tap(grid, grid.getChildAt(0));
        assertTrue(page(main) instanceof ArticlesList);
        // One back-stack entry means back returns to the home page, which the second tap then
        // starts from.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        awaitRequest("getArticlesList", 1);
        assertEquals("140", server.last("getArticlesList").fields.get("pageID"));
        main.onBackPressed();
        idle();
        tap(grid, grid.getChildAt(3));
        assertTrue(page(main) instanceof CrosswordList);
    }

    private static void tap(RecyclerView grid, View banner) {
        // getLeft and getTop are relative to the grid, so x and y are the banner's centre in the
        // grid's coordinates, where the grid's events are read.
        float x = banner.getLeft() + banner.getWidth() / 2f, y = banner.getTop() + banner.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart form a tap, not a scroll or a long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void getJsonGivesAnEmptyObjectForBadJsonAndIsValidEmailChecksTheForm() {
        // Text that is not JSON gives an empty object, of length 0, rather than an exception.
        assertEquals(0, PSD.getJson("<html>error</html>").length());
        assertEquals("true", PSD.getJson("{\"status\":\"true\"}").optString("status"));
        assertTrue(PSD.isValidEmail("dana.kovac@example.com"));
        assertFalse(PSD.isValidEmail("dana.kovac@"));
        assertFalse(PSD.isValidEmail(""));
        assertFalse(PSD.isValidEmail(null));
    }
}
