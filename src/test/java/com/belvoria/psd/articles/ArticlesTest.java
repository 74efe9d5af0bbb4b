/*
 * Covers a page's article list, an article's details and sharing it. openList starts the app, taps
 * drawer rows and waits until the page's view and its homelist adapter exist, keeping the activity
 * in main for the other helpers. openArticle builds on it by clicking a row of Industry News and
 * waiting until ArticleDetails is visible. Tests assert on the fields of the requests the server
 * has seen, on dialogs and started intents, and on the static values that
 * InterstitialAd.shownCount and ShareDialog.lastShown hold.
 */
package com.belvoria.psd.articles;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.psd.AppTest;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.API.API;
import com.belvoria.psd.Fragments.ArticleDetails;
import com.belvoria.psd.util.FullImage;
import com.belvoria.psd.util.YoutubePlayer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A page's article list, an article's details, sharing it. */
public class ArticlesTest extends AppTest {

    /**
     * Set by openList or startMain; helpers and the idleUntil lambdas read it, so it must be set
     * before they run.
     */
    MainActivity main;

    ListView openList(String... rows) {
        main = startApp();
        for (String row : rows) tapDrawerRow(main, row);
        // The adapter is checked only after the page's view exists; findViewById on a null view
        // would throw.
        idleUntil(() -> page(main).getView() != null);
        ListView list = page(main).getView().findViewById(R.id.homelist);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // Joining title and date as "title | date" lets one assert check both views of a row.
        return ((TextView) row.findViewById(R.id.title)).getText() + " | " + ((TextView) row.findViewById(R.id.date)).getText();
    }

    /** Opens the article at the row of the Industry News list. */
    ArticleDetails openArticle(int position) {
        // The position doubles as the row id.
        openList("Industry News").performItemClick(null, position, position);
        // Waiting for both the type and a visible view keeps a test from reading views that are
        // not yet shown.
        idleUntil(() -> page(main) instanceof ArticleDetails && page(main).getView().getVisibility() == View.VISIBLE);
        return (ArticleDetails) page(main);
    }

    static <T extends View> T view(ArticleDetails details, int id) {
        return details.getView().findViewById(id);
    }

    @Test
    public void articleListOpensAnArticleWithAnAd() {
        ListView list = openList("Industry News");
        assertEquals("140", server.last("getArticlesList").fields.get("pageID"));
        // Seven rows: a header row first, the articles, and an Archive row last; row 2 is article
        // 5002.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Industry News | Current", row(list, 0));
        assertEquals("GaN converter design in practice | November 20, 2026", row(list, 1));
        assertEquals("Archive | Current", row(list, 6));
        int ads = InterstitialAd.shownCount;
        list.performItemClick(null, 2, 2);
        awaitRequest("getArticleDetail1", 1);
        assertEquals("5002", server.last("getArticleDetail1").fields.get("articleID"));
        assertEquals("140", server.last("getArticleDetail1").fields.get("pageID"));
        assertEquals(ads + 1, InterstitialAd.shownCount);
        // Opening an article shows one interstitial and an alert whose message is "Advertisement".
        assertEquals("Advertisement", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("Inside a 1 kW converter board", ((TextView) view((ArticleDetails) page(main), R.id.heading)).getText());
    }

    @Test
    public void monthPickerReloadsThatMonth() {
        ListView list = openList("Industry News");
        // The Archive row, the last of seven, opens a month picker rather than an article.
        list.performItemClick(null, 6, 6);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("October 2026", picker.getItems()[1]);
        picker.clickOnItem(1);
        awaitRequest("getArticlesList", 2);
        // The picked month goes out in the date field as year-month text, and the list is
        // reloaded.
        assertEquals("2026-10", server.last("getArticlesList").fields.get("date"));
        // Five rows: the header, now naming the picked month, three articles and the Archive row.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Industry News | October 2026", row(list, 0));
        assertEquals("New converter efficiency standard | October 25, 2026", row(list, 1));
        assertEquals("Archive | October 2026", row(list, 4));
    }

    @Test
    public void webcastsOpenTheirDetailsAndWatchTheirUrl() {
        ListView list = openList("Technology", "Webcasts");
        assertEquals("125", server.last("getPSDWebcast").fields.get("pageID"));
        assertEquals("Webcast: converter EMI in 45 minutes | December 3, 2026", row(list, 1));
        list.performItemClick(null, 1, 1);
        awaitRequest("getPSDWebcastDetails", 1);
        assertEquals("6001", server.last("getPSDWebcastDetails").fields.get("webcastId"));
        ArticleDetails details = (ArticleDetails) page(main);
        // A webcast's details add a watch item to the toolbar's menu; selecting it starts a view
        // intent for the webcast's page.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_watch) != null);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_watch));
        assertEquals(Uri.parse("http://www.magazine.example/webcasts/6001"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void anArticleListIsMadeAgainWithItsPage() {
        openList("Industry News");
        // Recreating the activity asks again for the same pageID, so the page's id survives
        // recreation.
        shown.recreate();
        awaitRequest("getArticlesList", 2);
        assertEquals("140", server.last("getArticlesList").fields.get("pageID"));
    }

    @Test
    public void aRefusedArticleSharesNothingAndAFailedWebcastWatchesNothing() {
        Intent push = new Intent(app(), MainActivity.class).putExtra("article_id", "9999");
        main = startMain(push);
        awaitRequest("getArticleDetail1", 1);
        // Clearing lastShown first keeps a share from an earlier test from passing the null check.
        ShareDialog.lastShown = null;
        page(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertNull(ShareDialog.lastShown);
        API.BASE_URL = server.mainUrl() + "down/";
        // The same intent with pageID 125 opens webcast details; with the base URL failing, their
        // request fails and watch must start no activity.
        main = startMain(push.putExtra("pageID", "125"));
        awaitRequest("/down/getPSDWebcastDetails", 1);
        page(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_watch));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void articleDetailsShowTheArticleAndItsVideoFullScreen() {
        ArticleDetails details = openArticle(1);
        assertEquals("GaN converter design in practice", ((TextView) view(details, R.id.heading)).getText());
        assertEquals("Tobias Renn", ((TextView) view(details, R.id.author)).getText());
        assertEquals(View.VISIBLE, view(details, R.id.author).getVisibility());
        assertEquals("November 20, 2026", ((TextView) view(details, R.id.date)).getText());
        WebView web = view(details, R.id.info);
        // The WebView gets its HTML as Base64 load data, so it is decoded before the iframe is
        // searched for.
        String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), UTF_8);
        assertTrue(html, html.contains("<iframe width=\"100%\" height=\"281\" src=\"http://www.youtube.com/embed/Xk3pQ9vT2mA\" frameborder=\"0\" allowfullscreen>"));
        // onShowCustomView stands for the iframe going full screen; it must start YoutubePlayer
        // with the video id taken from the iframe's src.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(main), () -> { });
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("Xk3pQ9vT2mA", player.getStringExtra("videoID"));
        view(details, R.id.image).performClick();
        idle();
        assertEquals(server.mainUrl() + "files/image.png", page(main).getArguments().getString("url"));
    }

    @Test
    public void articleLinksOpenImagesFullSizeAndOthersOutside() {
        ArticleDetails details = openArticle(2);
        WebView web = view(details, R.id.info);
        // A link that is not an image returns true, so the WebView does not load it, and it opens
        // through a view intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.publisher.example/events"));
        assertEquals(Uri.parse("http://www.publisher.example/events"), shadowOf(main).getNextStartedActivity().getData());
        String image = "http://www.articles-site.example/images/articles/converter-board.png";
        // An image link opens FullImage in the app and starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, image);
        idle();
        assertTrue(page(main) instanceof FullImage);
        assertEquals(image, page(main).getArguments().getString("url"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void audioPlaysAfterItsDelay() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.mainUrl() + "files/audio.wav"),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        ArticleDetails details = openArticle(3);
        View play = view(details, R.id.play), pause = view(details, R.id.pause);
        TextView total = view(details, R.id.total_time), run = view(details, R.id.run_time);
        // The player is set up only after a delay, so the total time is read after idling 3
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1:05", total.getText());
        play.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of playing move the running time off "0:00".
        assertNotEquals("0:00", run.getText());
        pause.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
    }

    @Test
    public void audioLeftWithinItsDelayIsNotStarted() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.mainUrl() + "files/audio.wav"),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        TextView total = view(openArticle(3), R.id.total_time);
        String before = total.getText().toString();
        main.onBackPressed();
        // Back is pressed before the 3 seconds pass; afterwards the total time still reads as
        // before, so the delayed setup never ran on the left page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before, total.getText().toString());
    }

    @Test
    public void shareHandsTheArticleToFacebook() {
        ArticleDetails details = openArticle(1);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // lastShown holds the content of the last share dialog shown.
        ShareLinkContent shared = ShareDialog.lastShown;
        assertEquals(Uri.parse("http://www.magazine.example/gan-converter-design/5001"), shared.getContentUrl());
        assertEquals("GaN converter design in practice", shared.getContentTitle());
        assertEquals(Uri.parse(server.mainUrl() + "files/image.png"), shared.getImageUrl());
        assertTrue(shared.getContentDescription().contains("Two engineers compare GaN converter layouts"));
    }

    @Test
    public void shareLinkIsBuiltWithoutFBShareLink() {
        openArticle(4).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Article 4 gives no share link of its own, so the link is built from API.MAIN_URL, a slug
        // of the title and the article id.
        assertEquals(Uri.parse(API.MAIN_URL + "silicon-carbide-converter-shipments-grow/5004"), ShareDialog.lastShown.getContentUrl());
    }
}
