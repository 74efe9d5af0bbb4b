/*
 * Checks the Services pages of MainActivity: the subscription grid, its three regional forms and
 * the Advertise page. A form is opened from a grid tile or added straight to the activity with
 * addFragment, then filled through the fill helpers and submitted. Each test then asserts on the
 * alert shown and on the fields the test server received for setSubscription.php. List fields are
 * chosen with pick by row index. A product pick can pass several rows, and a row given twice ends
 * up unticked, as europeUntickedProductIsNeitherShownNorSent shows. The forms differ in which list
 * fields they have, so the helpers skip any id a form lacks.
 */
package com.belvoria.psd.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvoria.psd.AppTest;
import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;

import java.util.Map;

import org.junit.Test;

/** The subscription forms and the advertise page. */
public class SubscribeTest extends AppTest {

    /**
     * Replaced by each call to subscribe(), since each call starts the app anew.
     */
    MainActivity main;

    GridView subscribe() {
        main = startApp();
        tapDrawerRow(main, "Services");
        tapDrawerRow(main, "Subscribe");
        // The grid holds one tile per edition: North America, Europe and China at positions 0 to
        // 2.
        return page(main).getView().findViewById(R.id.list);
    }

    View tile(GridView grid, int i) {
        // Returns the view of the page the tap opened, which is that edition's form.
        grid.performItemClick(null, i, 0);
        idle();
        return page(main).getView();
    }

    static void fill(View f, String email) {
        // ids and values are parallel arrays: value i goes into field i. Password and e-mail are
        // each entered twice, so both confirmations match.
        int[] ids = {R.id.fname, R.id.lname, R.id.org, R.id.address1, R.id.city, R.id.postalcode, R.id.password,
                R.id.cpassword, R.id.email, R.id.cemail};
        String[] values = {"Lee", "Park", "Acme", "1 Main St", "Boston", "02110", "pw1", "pw1", email, email};
        for (int i = 0; i < ids.length; i++) type(f, ids[i], values[i]);
    }

    /** Fills the form, picks the first entry of each list field and the second product. */
    static void fillWithProducts(View f) {
        fill(f, "lee.park@example.com");
        // Not every form has each of these fields; a missing one is skipped.
        for (int id : new int[]{R.id.country, R.id.state, R.id.business, R.id.jfunction})
            if (f.findViewById(id) != null) pick(f, id, 0);
        pick(f, R.id.product, 1);
    }

    Map<String, String> submit(View f, int count) {
        f.findViewById(R.id.submit).performClick();
        // count is how many setSubscription.php requests the test has sent so far, this one
        // included.
        awaitRequest("setSubscription.php", count);
        return server.last("setSubscription.php").fields;
    }

    @Test
    public void northAmericaTileOpensItsFormWhichSendsTheStateCodeAndProducts() {
        GridView grid = subscribe();
        String[] names = {"North America", "Europe", "China"};
        int[] art = {R.drawable.na, R.drawable.europe, R.drawable.china};
        for (int i = 0; i < 3; i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], text(tile, R.id.title));
            BitmapDrawable shown = (BitmapDrawable) ((ImageView) tile.findViewById(R.id.image)).getDrawable();
            // Each tile's image must match, pixel for pixel, the bitmap decoded from its edition's
            // drawable.
            assertTrue(shown.getBitmap().sameAs(BitmapFactory.decodeResource(app().getResources(), art[i])));
        }
        View f = tile(grid, 0);
        assertTrue(page(main) instanceof Americaformfragment);
        fill(f, "lee.park@example.com");
        pick(f, R.id.state, 1);
        pick(f, R.id.country, 1);
        pick(f, R.id.business, 0);
        // Rows 1 and 9 are ticked; they are shown joined with " , " and sent in that order as
        // Products0 and Products1.
        pick(f, R.id.product, 1, 9);
        // The state is shown by name but sent as its code, AK.
        assertEquals("Alaska ", text(f, R.id.state));
        assertEquals("Power Modules , Thermal Management", text(f, R.id.product));
        // Ticking the check box sends ThirdPartyOfferings "Yes"; the Europe form, left unticked,
        // sends "No".
        f.findViewById(R.id.check).performClick();
        Map<String, String> sent = submit(f, 1);
        assertEquals("AK", sent.get("State"));
        assertEquals("United States", sent.get("Country"));
        assertEquals("Power Modules", sent.get("Products0"));
        assertEquals("Thermal Management", sent.get("Products1"));
        assertEquals("North America", sent.get("SubscribedFor"));
        assertEquals("Yes", sent.get("ThirdPartyOfferings"));
        assertEquals("Thank you for subscribing to the North America edition.", alert());
    }

    @Test
    public void eachFormChecksMandatoryFieldsThenEmailsThenPasswordsThenTheEmail() {
        subscribe();
        for (Fragment form : new Fragment[]{new Americaformfragment(), new Europefragment(), new Chinaformfragment()}) {
            // Each form is added directly, so the same checks run on all three forms without going
            // through the tiles.
            main.addFragment(form, false);
            idle();
            View f = form.getView();
            // The e-mail has no domain, the postal code is blank and both confirmations differ, so
            // each submit runs into exactly one failing check.
            fill(f, "lee.park@");
            for (int id : new int[]{R.id.country, R.id.state, R.id.business, R.id.product})
                if (f.findViewById(id) != null) type(f, id, "x");
            type(f, R.id.postalcode, "");
            type(f, R.id.cemail, "lee@");
            type(f, R.id.cpassword, "pw2");
            String[] alerts = {"Please fill all mandatory fields!", "Email fields doesn't match!",
                    "Password and confirm password fields doesn't match!", "E-mail address is not valid!"};
            int[] mends = {R.id.postalcode, R.id.cemail, R.id.cpassword};
            String[] values = {"02110", "lee.park@", "pw1"};
            // Submit i must show alerts[i], after which mends[i] is corrected to reach the next
            // check. The order is mandatory fields, matching e-mails, matching passwords, then
            // e-mail format. The e-mail confirmation is set to the same invalid address, so only
            // the format check fails at the end.
            for (int i = 0; i < 4; i++) {
                f.findViewById(R.id.submit).performClick();
                assertEquals(alerts[i], alert());
                if (i < 3) type(f, mends[i], values[i]);
            }
        }
        // No form reached the server, because every submit stopped at a local check.
        idle();
        assertNull(server.last("setSubscription.php"));
    }

    @Test
    public void eachFormEmptiesProductsOnAReopenedPickerAndSaysWhenTheRequestFails() {
        subscribe();
        int sent = 0;
        for (Fragment form : new Fragment[]{new Americaformfragment(), new Europefragment(), new Chinaformfragment()}) {
            main.addFragment(form, false);
            idle();
            View f = form.getView();
            fillWithProducts(f);
            // Reopening the product picker and dismissing it empties the products already chosen.
            pick(f, R.id.product);
            latestDialog().dismiss();
            assertEquals("", text(f, R.id.product));
            pick(f, R.id.product, 2);
            // Pointing the base URL at a path under down/ makes the request fail, and the alert
            // must report the failure; the URL is set back before the next form.
            API.BASE_URL = server.mainUrl() + "down/";
            f.findViewById(R.id.submit).performClick();
            // sent counts the failed requests across all three forms, one per form.
            awaitRequest("/down/setSubscription.php", ++sent);
            assertEquals("The request failed. Please check your connection and try again.", alert());
            API.BASE_URL = server.baseUrl();
        }
    }

    @Test
    public void eachFormMadeAgainAsksForItsProductsAgain() {
        for (int i = 0; i < 3; i++) {
            View f = tile(subscribe(), i);
            fillWithProducts(f);
            // The activity is recreated while the form is filled; submitting on the new page must
            // stop at the mandatory-field alert.
            shown.recreate();
            idle();
            page(shown.get()).getView().findViewById(R.id.submit).performClick();
            assertEquals("Please fill all mandatory fields!", alert());
        }
    }

    @Test
    public void europeUntickedProductIsNeitherShownNorSent() {
        View f = tile(subscribe(), 1);
        fill(f, "lee.park@example.com");
        // Row 8 of the country list is sent as Germany.
        pick(f, R.id.country, 8);
        pick(f, R.id.business, 0);
        // Row 1 is given twice and ends up unticked, so only row 9 is shown and sent, and no
        // Products1 field is present.
        pick(f, R.id.product, 1, 9, 1);
        assertEquals("Thermal Management", text(f, R.id.product));
        Map<String, String> sent = submit(f, 1);
        assertEquals("Thermal Management", sent.get("Products0"));
        assertFalse(sent.containsKey("Products1"));
        assertEquals("Germany", sent.get("Country"));
        assertEquals("Europe", sent.get("SubscribedFor"));
        assertEquals("No", sent.get("ThirdPartyOfferings"));
        // Reopening the picker empties the products, and row 3 is ticked then unticked, so the
        // products stay empty and the submit is refused locally.
        pick(f, R.id.product, 3, 3);
        assertEquals("", text(f, R.id.product));
        f.findViewById(R.id.submit).performClick();
        assertEquals("Please fill all mandatory fields!", alert());
    }

    @Test
    public void chinaShowsTheErrorOfARefusedSubscription() {
        View f = tile(subscribe(), 2);
        fill(f, "lee.park@example.com");
        pick(f, R.id.jfunction, 0);
        pick(f, R.id.business, 0);
        pick(f, R.id.product, 0);
        Map<String, String> sent = submit(f, 1);
        // The China form sends its list entries as the labels it shows, in Chinese.
        assertEquals("全面管理/公司管理", sent.get("JobFunction"));
        assertEquals("功率半导体器件", sent.get("Products0"));
        assertEquals("Thank you for subscribing to the China edition.", alert());
        // The server refuses the same details sent a second time, and its message becomes the
        // alert.
        submit(f, 2);
        assertEquals("lee.park@example.com is already registered.", alert());
    }

    @Test
    public void advertiseShowsTheServersContent() {
        main = startApp();
        tapDrawerRow(main, "Services");
        tapDrawerRow(main, "Advertise");
        awaitRequest("advertise", 1);
        // The page's WebView must have been loaded with the HTML that the advertise request
        // returned.
        String html = shadowOf((WebView) page(main).getView()).getLastLoadData().data;
        assertTrue(html.startsWith("<h2>Advertise with us</h2>"));
    }
}
