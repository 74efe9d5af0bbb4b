/*
 * Drives the Community screens of MainActivity against the test server: login by password,
 * Facebook and Google, registration, the member profile, its edit page and the profile picture.
 * Each test reaches its page through the drawer, then types and clicks by view id across the whole
 * activity. It then asserts on the alert shown, the fragment on screen and the fields the server
 * got for checkLogin, registerCommunity, getMemberProfile, updateMemberProfile.php or
 * deleteMemberProfilePic. A member ID saved under LocalDB.MEMBERID before startApp is what puts My
 * Profile in the drawer, so the profile tests save one first. Pictures is a content provider
 * registered by the picture test; the file path it returns decides whether the edit page can read
 * the picked image.
 */
package com.belvoria.psd.community;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.psd.AppTest;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.Fragments.CommunityLogin;
import com.belvoria.psd.Fragments.Communityfragment;
import com.belvoria.psd.Fragments.EditProfile;
import com.belvoria.psd.Fragments.ProfileFragment;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Community login, registration, profile and edit profile. */
public class CommunityTest extends AppTest {

    /**
     * The e-mail that both social logins return; the server also treats it as already registered,
     * as registrationChecksInOrderAndRefusal shows.
     */
    static final String DANA = "dana.kovac@example.com";
    /**
     * Set anew by every helper that starts the app, and swapped for the new activity when
     * profileOpensEditWithItsAnswer recreates it.
     */
    MainActivity main;

    void loginPage() {
        main = startApp();
        tapDrawerRow(main, "Community");
        // The Community row must be tapped first, and only then its Community Login row.
        tapDrawerRow(main, "Community Login");
        assertTrue(page(main) instanceof CommunityLogin);
    }

    /** A saved login: the drawer's My Profile row. */
    void profilePage() {
        // Saved before startApp, so app() supplies the context; member 7 is what the profile
        // request later sends as memberID.
        LocalDB.saveStringPreferences(LocalDB.MEMBERID, "7", app());
        main = startApp();
        tapDrawerRow(main, "My Profile");
        awaitRequest("getMemberProfile", 1);
    }

    /** The profile's Edit item. */
    void editPage() {
        profilePage();
        menuItem();
    }

    /**
     * The same action_search item opens EditProfile from the profile page and saves from
     * EditProfile, so one helper serves both.
     */
    void menuItem() {
        page(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        idle();
    }

    /**
     * These lookups search the whole activity rather than one page, so an id must be unique among
     * the views currently shown.
     */
    void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Answers the screen last started for result, as Android hands the result back. */
    void answer(Intent data) {
        // Reuses the recorded request code, so the result reaches the handler that started the
        // screen; each call consumes one pending start.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, data);
        idle();
    }

    Map<String, String> sent(String endpoint) {
        return server.last(endpoint).fields;
    }

    @Test
    public void loginByScreenNameOpensTheProfile() {
        loginPage();
        type(R.id.username, "dkovac");
        type(R.id.password, "secret1");
        // Kept from before the click because the profile page replaces the login page; the login
        // must leave this field empty.
        EditText user = main.findViewById(R.id.username);
        click(R.id.enter);
        awaitRequest("getMemberProfile", 1);
        assertEquals("secret1", sent("checkLogin").get("LoginPassword"));
        assertEquals("", user.getText().toString());
        assertTrue(page(main) instanceof ProfileFragment);
        assertEquals("7", LocalDB.loadStringPreferences(LocalDB.MEMBERID, main));
        assertEquals("Dana Kovac", text(R.id.name));
        ListView rows = main.findViewById(R.id.drawer_list);
        // After login, the drawer's last two rows become My Profile and Logout.
        int n = rows.getAdapter().getCount();
        assertEquals("My Profile", label(rows, n - 2));
        assertEquals("Logout", label(rows, n - 1));
    }

    static String label(ListView rows, int i) {
        // Builds the row's view from the adapter and reads the text of its lblListHeader.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.lblListHeader)).getText().toString();
    }

    @Test
    public void loginChecksAndRefusal() {
        loginPage();
        type(R.id.username, "dkovac");
        // Without a password the check fails locally; the count at the end proves that only the
        // second click reached checkLogin.
        click(R.id.enter);
        assertEquals("Please check Username & Password fields!", alert());
        type(R.id.password, "wrong");
        click(R.id.enter);
        awaitRequest("checkLogin", 1);
        assertEquals("Wrong e-mail, user name or password.", alert());
        // A refused login leaves the typed password in its field.
        assertEquals("wrong", text(R.id.password));
        assertEquals(1, server.requests().stream().filter(r -> r.endpoint.equals("checkLogin")).count());
    }

    @Test
    public void facebookWithoutEmailAsksAgain() {
        loginPage();
        click(R.id.fb);
        // The e-mail extra is present, but email is not among the granted permissions, so no
        // checkLogin is sent; the dialog's neutral button starts the login again.
        answer(new Intent().putExtra(LoginManager.EXTRA_EMAIL, DANA)
                .putExtra(LoginManager.EXTRA_GRANTED_PERMISSIONS, new String[]{"public_profile"}));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(server.last("checkLogin"));
        // This answer carries no permission list and still logs in, sending the e-mail as
        // LoginScreenUserName with social "true".
        answer(new Intent().putExtra(LoginManager.EXTRA_EMAIL, DANA));
        awaitRequest("getMemberProfile", 1);
        assertEquals("true", sent("checkLogin").get("social"));
        assertEquals(DANA, sent("checkLogin").get("LoginScreenUserName"));
        assertEquals("Dana Kovac", text(R.id.name));
    }

    @Test
    public void googleLogsInByEmail() {
        loginPage();
        click(R.id.google);
        // Google's answer needs only the e-mail to send checkLogin and load the profile.
        answer(new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, DANA));
        awaitRequest("getMemberProfile", 1);
        assertEquals("true", sent("checkLogin").get("social"));
        assertEquals("Dana Kovac", text(R.id.name));
    }

    void signUpForm() {
        loginPage();
        click(R.id.signUp);
        assertTrue(page(main) instanceof Communityfragment);
    }

    @Test
    public void registrationGoesBackToTheLogin() {
        signUpForm();
        type(R.id.fname, "Ana");
        type(R.id.lname, "Ruiz");
        type(R.id.sname, "aruiz");
        type(R.id.email, "ana@example.com");
        type(R.id.pass, "pw");
        type(R.id.cpass, "pw");
        click(R.id.state);
        // Row 1 of the region dialog is North America; it is shown in the state field and sent as
        // Region.
        tapDialogRows(1);
        assertEquals("North America", text(R.id.state));
        click(R.id.submit);
        awaitRequest("registerCommunity", 1);
        // A successful registration shows the thank-you alert and returns to CommunityLogin rather
        // than logging the member in.
        assertEquals("Thank you for registering. You can log in now.", alert());
        assertEquals("aruiz", sent("registerCommunity").get("ScreenUserName"));
        assertEquals("North America", sent("registerCommunity").get("Region"));
        assertTrue(page(main) instanceof CommunityLogin);
    }

    @Test
    public void registrationChecksInOrderAndRefusal() {
        signUpForm();
        // Every field but the region is filled, so the first alert is the mandatory one. Each
        // later step mends one field to reach the next check: e-mail format, then matching
        // passwords, all before any request.
        for (int id : new int[]{R.id.fname, R.id.lname, R.id.sname, R.id.pass, R.id.cpass, R.id.email}) type(id, "x");
        click(R.id.submit);
        assertEquals("Please fill all mandatory fields!", alert());
        // The region field accepts typed text, so the dialog is not needed to fill it.
        type(R.id.state, "Other");
        click(R.id.submit);
        assertEquals("E-mail address is not valid!", alert());
        type(R.id.email, DANA);
        type(R.id.cpass, "y");
        click(R.id.submit);
        assertEquals("Password fields doesn't match!", alert());
        assertNull(server.last("registerCommunity"));
        type(R.id.cpass, "x");
        click(R.id.submit);
        awaitRequest("registerCommunity", 1);
        // Once every local check passes, only the server's refusal remains; it appears as an alert
        // and the form stays open.
        assertEquals(DANA + " is already registered.", alert());
        assertTrue(page(main) instanceof Communityfragment);
    }

    @Test
    public void profileOpensEditWithItsAnswer() {
        profilePage();
        // The profile request sends the saved member ID 7, and the answer fills the screen name,
        // region, e-mail and full name.
        assertEquals("7", sent("getMemberProfile").get("memberID"));
        assertEquals("dkovac", text(R.id.screen_name));
        assertEquals("Europe", text(R.id.region));
        assertEquals(DANA, text(R.id.email));
        assertEquals("Dana Kovac", text(R.id.name));
        menuItem();
        assertTrue(page(main) instanceof EditProfile);
        assertEquals("Kovac", text(R.id.lname));
        assertEquals("dkovac", text(R.id.screen_name));
        // Recreating the activity must keep the edit page and the values it was given; main is
        // reassigned to the new activity.
        main = shown.recreate().get();
        assertEquals("Kovac", text(R.id.lname));
    }

    @Test
    public void editProfileSaves() {
        editPage();
        type(R.id.fname, "Danica");
        click(R.id.region);
        // Row 2 of the region dialog is China, which is then sent as Region on save.
        tapDialogRows(2);
        menuItem();
        awaitRequest("updateMemberProfile.php", 1);
        assertEquals("Your profile was saved.", alert());
        assertEquals("Danica Kovac", text(R.id.name));
        assertEquals("China", sent("updateMemberProfile.php").get("Region"));
        assertEquals("Danica", sent("updateMemberProfile.php").get("FirstName"));
        // With no picture picked, the save sends no file part.
        assertTrue(server.last("updateMemberProfile.php").files.isEmpty());
    }

    @Test
    public void profileLeftBeforeItsRefusal() {
        // The profile request for member 99 is answered only after the user has moved on to
        // Community Login, and that answer must not take the page back to the profile.
        LocalDB.saveStringPreferences(LocalDB.MEMBERID, "99", app());
        main = startApp();
        tapDrawerRow(main, "Community");
        openAndLeave(main, "My Profile", "Community Login");
        awaitRequest("getMemberProfile", 1);
        assertTrue(page(main) instanceof CommunityLogin);
    }

    @Test
    public void pickedPictureIsSentAndDeleted() throws Exception {
        // The temporary file holds the eight bytes that must arrive unchanged as the avatar
        // upload.
        File png = File.createTempFile("pic", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        png.deleteOnExit();
        Files.write(png.toPath(), bytes);
        Pictures gallery = Robolectric.setupContentProvider(Pictures.class, "pictures");
        // This path names no file, so the first pick cannot be read: the save shows an alert and
        // sends nothing.
        gallery.path = png.getPath() + ".gone";
        editPage();
        click(R.id.image);
        tapDialogRows(0);
        // Peeking leaves the recorded start in place for answer() to consume.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        answer(new Intent().setData(Uri.parse("content://pictures/1")));
        menuItem();
        assertEquals("The picked image can't be opened.", alert());
        assertNull(server.last("updateMemberProfile.php"));
        // The path now names the real file, so the same Uri picked again is read and uploaded
        // under "avatar".
        gallery.path = png.getPath();
        click(R.id.image);
        tapDialogRows(0);
        answer(new Intent().setData(Uri.parse("content://pictures/1")));
        menuItem();
        awaitRequest("updateMemberProfile.php", 1);
        assertArrayEquals(bytes, server.last("updateMemberProfile.php").files.get("avatar"));
        click(R.id.image);
        // Row 1 of the image dialog deletes the picture, sending member 7 to
        // deleteMemberProfilePic.
        tapDialogRows(1);
        awaitRequest("deleteMemberProfilePic", 1);
        assertEquals("Your picture was deleted.", alert());
        assertEquals("7", sent("deleteMemberProfilePic").get("memberID"));
    }

    /** The gallery's provider: its one picture's file path in the MediaStore DATA column. */
    public static class Pictures extends ContentProvider {
        /**
         * Read on every query, so the test can change it between picks.
         */
        String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The remaining operations do nothing, because the tests only query the provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
