package apiserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.Splash;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (mvn -B test -Dtest=AppStart): the replacement API server, Splash as
 * Android starts it, then MainActivity; prints the drawer's rows and the banners' titles and
 * draws the home page and the open drawer to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        API.BASE_URL = server.baseUrl();
        API.MAIN_URL = server.mainUrl();
        try {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();

            File dir = new File("target/screens");
            dir.mkdirs();
            draw(main, new File(dir, "home.png"));
            RecyclerView grid = main.findViewById(R.id.recyclerView);
            for (int i = 0; i < grid.getChildCount(); i++) {
                System.out.println("Banner: " + ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText());
            }

            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter rows = ((ListView) main.findViewById(R.id.drawer_list)).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                View row = rows.getView(i, null, null);
                System.out.println("Drawer: " + ((TextView) row.findViewById(R.id.lblListHeader)).getText());
            }
            draw(main, new File(dir, "drawer.png"));
            System.out.println("Pictures: " + dir.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    static void draw(MainActivity main, File file) throws Exception {
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
