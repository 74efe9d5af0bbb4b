package com.belvoria.psd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.Fragments.HomeFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void splashStoresTheMenuAndOpensTheHomePage() {
        MainActivity main = startApp();
        assertTrue(LocalDB.loadStringPreferences(LocalDB.MENU, main).startsWith("["));
        assertTrue(page(main) instanceof HomeFragment);
        ListView drawer = main.findViewById(R.id.drawer_list);
        assertTrue(drawer.getAdapter().getCount() > 5);
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        assertTrue(grid.getAdapter().getItemCount() > 0);
    }
}
