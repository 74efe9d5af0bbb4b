/*
 * Drives the Media and Community pages of MainActivity against the test's server and checks what
 * each page lists and what a tap opens: an outside view intent, the YouTube player, a mail
 * chooser, a dialog or the full-image page. Most tests go through open, which taps a drawer group
 * and then one of its rows and awaits the page's endpoint. Rows are then read through item for
 * RecyclerView pages or row for adapter-backed lists and grids. Two tests point API.BASE_URL at a
 * failing "down/" path for a while, so the requests made in between fail, and later restore it
 * from server.baseUrl().
 */
package com.belvoria.psd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belvoria.psd.API.API;
import com.belvoria.psd.Fragments.ArticlesList;
import com.belvoria.psd.util.FullImage;
import com.belvoria.psd.util.YoutubePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Videos, about, RSS feeds, comics and the digital archive. */
public class MediaPagesTest extends AppTest {

    /**
     * Taps the group row before the row inside it, then awaits one request to the page's endpoint,
     * so the page's list has had its answer before a test asserts on it.
     */
    private MainActivity open(String group, String row, String endpoint) {
        MainActivity main = startApp();
        tapDrawerRow(main, group);
        tapDrawerRow(main, row);
        awaitRequest(endpoint, 1);
        return main;
    }

    /** The item at the position of the page's RecyclerView, scrolled into view. */
    private static View item(MainActivity main, int id, int position) {
        RecyclerView list = main.findViewById(id);
        // RecyclerView binds holders only for positions on screen, and
        // findViewHolderForAdapterPosition gives null for the others; without scrolling and
        // idling, .itemView below would throw for a far position such as 7.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row at the position of a list or grid, as its adapter makes it. */
    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so rows off screen can be read
        // too; the row is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String fullImageUrl(MainActivity main) {
        // Idling first lets the transaction that the tap queued run; until then page(main) may
        // still be the old page and the cast would fail.
        idle();
        return ((FullImage) page(main)).getArguments().getString("url");
    }

    @Test
    public void videoChannelsOpenTheirUrls() {
        MainActivity main = open("Media", "Video Channels", "linearVideoChannel");
        assertEquals("Design Talks: engineers on their boards", text(item(main, R.id.recycler_view, 0), R.id.title));
        assertEquals("Thermal pads", text(item(main, R.id.recycler_view, 3), R.id.title));
        assertEquals("Show Floor", text(item(main, R.id.recycler_view, 4), R.id.title));
        // A channel row opens no page in the app: its tap starts an ACTION_VIEW intent with the
        // channel's URL, which getNextStartedActivity takes from the activity's queue of started
        // intents.
        item(main, R.id.recycler_view, 5).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.magazine.example/videos/fair-day-1", view.getDataString());
    }

    @Test
    public void germanVideoTilesPlayTheirYouTubeIdsInTheEmbedPlayer() {
        MainActivity main = open("Media", "German Videos", "germanVideo");
        View tile = item(main, R.id.recycler_view, 2);
        assertEquals("Akkus richtig laden", text(tile, R.id.title));
        tile.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubePlayer.class.getName(), play.getComponent().getClassName());
        // The player is built from the very intent the tile started, so all it knows of the video
        // comes through that intent.
        YoutubePlayer player = Robolectric.buildActivity(YoutubePlayer.class, play).setup().get();
        // The player's content view holds the WebView as its first child; the URL it loads must be
        // the embed URL made from the tile's YouTube id.
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.youtube.com/embed/Lp4sD6fGh1j", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTeamsAndMembersWhoseIntroductionMailsThem() {
        MainActivity main = open("Community", "About Us", "aboutPSD");
        // Position 0 keeps its title view GONE, position 1 is the introduction text, position 2 a
        // team heading and position 3 the first member of that team.
        assertEquals(View.GONE, item(main, R.id.recyclerView, 0).findViewById(R.id.title).getVisibility());
        assertTrue(text(item(main, R.id.recyclerView, 1), R.id.title).startsWith("Power Design covers"));
        assertEquals("Editorial", text(item(main, R.id.recyclerView, 2), R.id.title));
        View member = item(main, R.id.recyclerView, 3);
        assertEquals("Mara Quint\nEditor in chief", text(member, R.id.title1));
        member.findViewById(R.id.title1).performClick();
        // Tapping a member's name starts a chooser, not a mail app directly; the mail intent sits
        // in the chooser's EXTRA_INTENT, and its first EXTRA_EMAIL entry is the member's address.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mara.quint@magazine.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The member's photo opens FullImage with the image URL from the server's answer.
        member.findViewById(R.id.image1).performClick();
        assertEquals(server.mainUrl() + "files/image.png", fullImageUrl(main));
    }

    @Test
    public void rssJournalsOpenTheirPagesArticles() {
        MainActivity main = open("Community", "RSS Feeds", "rssFeeds");
        assertEquals("Our journals as feeds, also at magazine.example/rss", text(item(main, R.id.recyclerView, 0), R.id.title).trim());
        assertEquals("Design", text(item(main, R.id.recyclerView, 3), R.id.title));
        // The tap has to hit the row's container view; it opens an ArticlesList for that journal's
        // page, which the pageID field of the request then shows.
        item(main, R.id.recyclerView, 2).findViewById(R.id.container).performClick();
        awaitRequest("getArticlesList", 1);
        assertEquals("130", server.last("getArticlesList").fields.get("pageID"));
        AbsListView articles = page(main).getView().findViewById(R.id.homelist);
        assertEquals("Power Management", text(row(articles, 0), R.id.title));
        assertEquals("Digital control for a converter", text(row(articles, 1), R.id.title));
    }

    @Test
    public void aPageWhoseAnswerHasStatusFalseShowsItsMsg() {
        MainActivity main = open("Community", "RSS Feeds", "rssFeeds");
        // Row 7 leads to a page whose answer has status false: the ArticlesList still opens, and
        // the answer's message appears in a dialog instead of rows.
        item(main, R.id.recyclerView, 7).findViewById(R.id.container).performClick();
        awaitRequest("getArticlesList", 1);
        assertTrue(page(main) instanceof ArticlesList);
        assertEquals("No page 150", text(latestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void comicsShowTheSeriesAndOpenTheirImages() {
        MainActivity main = open("Media", "Comics", "dilbert");
        AbsListView list = page(main).getView().findViewById(R.id.homelist);
        // The comics answer gives three entries; the list's adapter count must match it exactly.
        assertEquals(3, list.getAdapter().getCount());
        View comic = row(list, 1);
        assertEquals("Thermal budget", text(comic, R.id.title));
        comic.findViewById(R.id.image).performClick();
        assertEquals(server.mainUrl() + "files/image.png", fullImageUrl(main));
    }

    @Test
    public void failedPagesSaySoAndAskAgainWhenShownAgain() {
        MainActivity main = startApp();
        tapDrawerRow(main, "Media");
        // The base URL is switched only after the Media group is open, so the archive request and
        // the later Video Channels request go to the failing path, as the "/down/" endpoints
        // awaited here show.
        API.BASE_URL = server.mainUrl() + "down/";
        tapDrawerRow(main, "Digital Archive");
        awaitRequest("/down/digitalArchive", 1);
        assertEquals("The request failed. Please check your connection and try again.", alert());
        // Touching the year control of a failed archive and then leaving for another page must
        // leave the activity working.
        main.findViewById(R.id.year).performClick();
        tapDrawerRow(main, "Video Channels");
        awaitRequest("/down/linearVideoChannel", 1);
        assertEquals("The request failed. Please check your connection and try again.", alert());
        // With the base URL restored, opening search and going back shows Video Channels again;
        // that page asks anew, and this time its list fills.
        API.BASE_URL = server.baseUrl();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        idle();
        main.onBackPressed();
        awaitRequest("linearVideoChannel", 1);
        assertEquals("Show Floor", text(item(main, R.id.recycler_view, 4), R.id.title));
    }

    @Test
    public void archiveLeftBeforeItsAnswer() {
        MainActivity main = startApp();
        tapDrawerRow(main, "Media");
        // The archive is left for Comics before anything else is checked; both requests are
        // awaited, and the page on show must still hold the comics' three entries, not the
        // archive's files.
        openAndLeave(main, "Digital Archive", "Comics");
        awaitRequest("digitalArchive", 1);
        awaitRequest("dilbert", 1);
        assertEquals(3, ((AbsListView) page(main).getView().findViewById(R.id.homelist)).getAdapter().getCount());
    }

    @Test
    public void digitalArchiveOpensTheFirstYearsFiles() {
        MainActivity main = open("Media", "Digital Archive", "digitalArchive");
        // Country and year are shown by views of the activity, not of the page, so they are read
        // from the decor view; the first country and its first year are picked at start.
        assertEquals("United States", text(main.getWindow().getDecorView(), R.id.name));
        assertEquals("2026", text(main.getWindow().getDecorView(), R.id.year));
        AbsListView grid = page(main).getView().findViewById(R.id.homelist);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("October 2026", text(row(grid, 1), R.id.title));
        // A file tap starts an ACTION_VIEW intent for the file's PDF URL on the server, not a page
        // in the app.
        grid.performItemClick(row(grid, 1), 1, 0);
        Intent file = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals(server.mainUrl() + "files/archive.pdf", file.getDataString());
    }

    @Test
    public void archiveCountryPickerShowsItsFirstYearAndYearPickerThatYearsFiles() {
        MainActivity main = open("Media", "Digital Archive", "digitalArchive");
        AbsListView grid = page(main).getView().findViewById(R.id.homelist);
        main.findViewById(R.id.name).performClick();
        // performItemClick on the dialog's list with position 1 picks its second entry; no row
        // view is needed, hence null.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        assertEquals("Germany", text(main.getWindow().getDecorView(), R.id.name));
        // A new country resets the year to that country's first year, whose files replace the
        // grid's: one entry here.
        assertEquals("2026", text(main.getWindow().getDecorView(), R.id.year));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Ausgabe 11/2026", text(row(grid, 0), R.id.title));
        main.findViewById(R.id.year).performClick();
        // Position 1 of the year picker is the country's second year, which has two files.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        assertEquals("2025", text(main.getWindow().getDecorView(), R.id.year));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Ausgabe 11/2025", text(row(grid, 1), R.id.title));
    }
}
