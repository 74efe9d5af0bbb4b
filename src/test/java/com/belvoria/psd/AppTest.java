package com.belvoria.psd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.psd.API.API;

import apiserver.ApiServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests: the replacement API server for each test, the app started as Android starts
 * it, and waits for loopj's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        API.BASE_URL = server.baseUrl();
        API.MAIN_URL = server.mainUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the server has answered a request to the endpoint and the answer is handled. */
    protected void awaitRequest(String endpoint, int count) {
        idleUntil(() -> server.requests().stream().filter(r -> r.endpoint.equals(endpoint)).count() >= count);
        idle();
        idle();
    }

    protected static void idle() {
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts Splash, waits for its getMenu and starts the MainActivity it asks for. */
    protected MainActivity startApp() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return startMain(next);
    }

    /** The MainActivity started last, to pause, resume or make again as Android does. */
    protected static ActivityController<MainActivity> shown;

    protected static MainActivity startMain(Intent intent) {
        shown = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return shown.get();
    }

    protected static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Opens the drawer and taps the row with the given title, as a user does. */
    protected static void tapDrawerRow(MainActivity main, String title) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        idle();
        clickDrawerRow(main, title);
        idle();
    }

    /** Opens the page of one drawer row and at once that of another, before any answer is handled. */
    protected static void openAndLeave(MainActivity main, String row, String next) {
        clickDrawerRow(main, row);
        main.getSupportFragmentManager().executePendingTransactions();
        clickDrawerRow(main, next);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** Taps the drawer row with the given title; what it starts runs when the looper next runs. */
    private static void clickDrawerRow(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.lblListHeader);
            if (label.getText().toString().equals(title)) {
                list.performItemClick(row, i, 0);
                return;
            }
        }
        fail("no drawer row " + title);
    }

    /** The message of the alert shown last. */
    protected static String alert() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(View v, int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    /** Taps the picker field and then the given rows of the list dialog it opens. */
    protected static void pick(View v, int id, int... rows) {
        v.findViewById(id).performClick();
        tapDialogRows(rows);
    }

    /** Taps the given rows of the list dialog shown last (a picker, the action sheet). */
    protected static void tapDialogRows(int... rows) {
        android.app.Dialog d = latestDialog();
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((android.support.v7.app.AlertDialog) d).getListView();
        for (int row : rows) list.performItemClick(null, row, row);
        idle();
    }

    protected static android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
