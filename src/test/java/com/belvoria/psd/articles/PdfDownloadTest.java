/*
 * Drives MainActivity from the Industry News list to an article's PDF menu item. It checks each
 * way a reader gets past the gate in front of the PDF: a password login, a Facebook or Google
 * login, or sign-up. Every test starts with tapPdf, which keeps one activity in main. Each test
 * then asserts on the fields the test server received, the PersonID saved through LocalDB and the
 * PDF Uri that the app started as an activity. A saved PersonID decides whether the next PDF tap
 * shows the login page or opens the PDF, so a test removes it when it needs the login page again.
 */
package com.belvoria.psd.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.AppTest;
import com.belvoria.psd.Fragments.ArticleDetails;
import com.belvoria.psd.Fragments.ArticleDownloadLogin;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The PDF of an article, behind the reader login or its sign-up. */
public class PdfDownloadTest extends AppTest {

    /**
     * The activity under test, null until the first tapPdf starts the app; every later call in the
     * same test reuses it.
     */
    MainActivity main;

    /** Opens the first Industry News article and taps its PDF item. */
    void tapPdf() {
        // Only the first call in a test navigates to the article, so the list and detail requests
        // are each awaited once; later calls just tap the PDF item again on the page already
        // shown.
        if (main == null) {
            main = startApp();
            tapDrawerRow(main, "Industry News");
            awaitRequest("getArticlesList", 1);
            ((ListView) main.findViewById(R.id.homelist)).performItemClick(null, 1, 1);
            awaitRequest("getArticleDetail1", 1);
        }
        // With no PersonID saved, this opens ArticleDownloadLogin; with one saved, the PDF
        // activity starts at once, as the second tap in readerLogsInAndGetsThePdf shows.
        page(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_pdf));
        idle();
    }

    /**
     * Looks the field up inside the current page's own view, so the id must belong to the fragment
     * on screen.
     */
    void type(int id, String text) {
        ((EditText) page(main).getView().findViewById(id)).setText(text);
    }

    void click(int id) {
        page(main).getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Takes the next started activity off the recorded list, so two calls in a row read two
     * different starts; the second PDF tap below relies on this.
     */
    Uri pdfOpened() {
        return shadowOf(main).getNextStartedActivity().getData();
    }

    @Test
    public void readerLogsInAndGetsThePdf() {
        tapPdf();
        assertTrue(page(main) instanceof ArticleDownloadLogin);
        type(R.id.username, "lee.park@example.com");
        type(R.id.password, "reader1");
        click(R.id.enter);
        awaitRequest("articleDownloadLogin", 1);
        // The typed password is sent under "Password". The server's answer gives PersonID 8, which
        // is saved and ends the PDF Uri as ID=8.
        assertEquals("reader1", server.last("articleDownloadLogin").fields.get("Password"));
        assertEquals("8", LocalDB.loadStringPreferences("PersonID", main));
        assertEquals(Uri.parse(PSD.pdfPath + "5001&pageID=140&ID=8"), pdfOpened());
        assertTrue(page(main) instanceof ArticleDetails);
        // PersonID is saved now, so this tap must skip the login page and start the same Uri
        // directly.
        tapPdf();
        assertEquals(Uri.parse(PSD.pdfPath + "5001&pageID=140&ID=8"), pdfOpened());
    }

    @Test
    public void loginNeedsBothFieldsAndShowsARefusal() {
        tapPdf();
        type(R.id.username, "lee.park@example.com");
        click(R.id.enter);
        // Only the user name is filled, so the check fails before any request; the single
        // articleDownloadLogin awaited afterwards is the wrong-password attempt.
        assertEquals("Please check Username & Password fields!", alert());
        type(R.id.password, "wrong");
        click(R.id.enter);
        awaitRequest("articleDownloadLogin", 1);
        assertEquals("Wrong e-mail, user name or password.", alert());
        // A refused login saves no PersonID and leaves the login page on screen.
        assertEquals("", LocalDB.loadStringPreferences("PersonID", main));
        assertTrue(page(main) instanceof ArticleDownloadLogin);
    }

    @Test
    public void facebookAndGoogleLogInSocially() {
        tapPdf();
        click(R.id.fb);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, asked.intent.getAction());
        // This result grants only public_profile, without email, so no request is sent and a
        // dialog is shown instead; its neutral button starts the Facebook login again under
        // LoginManager.REQUEST_CODE.
        Intent noEmail = new Intent().putExtra(LoginManager.EXTRA_GRANTED_PERMISSIONS, new String[]{"public_profile"});
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, noEmail);
        idle();
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        why.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, asked.requestCode);
        // The second answer grants email, so the login is sent with the e-mail and social "true",
        // and the ID the server returns ends the PDF Uri.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_EMAIL, "sam@example.com").putExtra(LoginManager.EXTRA_NAME, "Sam")
                .putExtra(LoginManager.EXTRA_GRANTED_PERMISSIONS, new String[]{"email"}));
        awaitRequest("articleDownloadLogin", 1);
        assertEquals("sam@example.com", server.last("articleDownloadLogin").fields.get("Email"));
        assertEquals("true", server.last("articleDownloadLogin").fields.get("social"));
        String facebookId = LocalDB.loadStringPreferences("PersonID", main);
        assertTrue(pdfOpened().toString().endsWith("&ID=" + facebookId));

        // Removing PersonID makes the next PDF tap show the login page again on the same activity.
        LocalDB.removeStringPreference("PersonID", main);
        tapPdf();
        click(R.id.google);
        asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "lee.park@example.com").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Lee Park"));
        // The count is 2 because this is the test's second articleDownloadLogin request.
        awaitRequest("articleDownloadLogin", 2);
        assertEquals("Lee Park", server.last("articleDownloadLogin").fields.get("Name"));
        assertEquals("true", server.last("articleDownloadLogin").fields.get("social"));
        // The Google login for this e-mail gets PersonID 8, the same ID that the password login
        // for the same address got in readerLogsInAndGetsThePdf.
        assertEquals("8", LocalDB.loadStringPreferences("PersonID", main));
        assertTrue(page(main) instanceof ArticleDetails);
    }

    @Test
    public void signUpChecksItsFieldsThenRegisters() {
        tapPdf();
        click(R.id.signUp);
        // The sign-up page requests the country list before its form is used.
        awaitRequest("countryList", 1);
        // An empty submit stops at the fill-all alert. The later checks come in this order: e-mail
        // format, then matching passwords, each one refused before any request.
        click(R.id.submit);
        assertEquals("Please fill all fields!", alert());
        type(R.id.fname, "Ana");
        type(R.id.lname, "Voss");
        type(R.id.org, "Voss GmbH");
        type(R.id.email1, "ana.voss");
        type(R.id.pass, "pw1");
        type(R.id.cpass, "pw2");
        click(R.id.state);
        // Item 1 of the state dialog is what is later sent as Region "North America".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(R.id.submit);
        assertEquals("E-mail address is not valid!", alert());
        type(R.id.email1, "ana.voss@example.com");
        click(R.id.submit);
        assertEquals("Password fields doesn't match!", alert());
        type(R.id.cpass, "pw1");
        click(R.id.submit);
        awaitRequest("articleDownloadRegister", 1);
        assertEquals("North America", server.last("articleDownloadRegister").fields.get("Region"));
        String id = LocalDB.loadStringPreferences("PersonID", main);
        assertTrue(!id.isEmpty() && pdfOpened().toString().endsWith("5001&pageID=140&ID=" + id));
        assertTrue(page(main) instanceof ArticleDetails);
        // Once the details page is back after registering, the back stack must hold exactly one
        // entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
