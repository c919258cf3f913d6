/*
 * Tests the Stock tab against a local image server fed from a cache folder: listing pages,
 * searching, an empty search and picking a result. The tab loads 39 photos over two pages, and a
 * search for dog narrows them to the two dog photos. Tapping the first dog makes it the editor's
 * background.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Stock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Picker;
import com.calbetra.photoeditor.highqualitity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ImageServer;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class StockFragmentTest {

    /**
     * A new server per test instance, stopped after each test.
     */
    private final LocalServer server;

    public StockFragmentTest() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSearchedStockPhotoBecomesTheBackground() throws Exception {
        // 37 cats and 2 dogs: a first page of 36 and a next page of 3.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stock");
        // i runs from 10 to 46, giving 37 cat photos with two-digit names.
        for (int i = 10; i < 47; i++) {
            Picker.photo(folder, "cat_" + i + ".png", 8, 8);
        }
        // The two dogs differ in width, so the background shows which one was picked: 60 for
        // dog_1.
        Picker.photo(folder, "dog_1.png", 60, 40);
        Picker.photo(folder, "dog_2.png", 30, 20);
        ImageServer.serve(server, folder, "");
        MainActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Picker.tab(activity, 2);
        RecyclerView grid = activity.findViewById(R.id.stock_recyclerView);
        // 39 = 36 on the first page + 3 on the next, so waiting for 39 waits for both pages.
        AppHost.settle(() -> grid.getAdapter().getItemCount() == 39);
        assertEquals(39, grid.getAdapter().getItemCount());

        EditText search = activity.findViewById(R.id.stock_search);
        search.setText("dog");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The user scrolls the grid before the answer comes.
        grid.scrollBy(0, grid.getHeight());
        AppHost.settle(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());

        // An empty search shows every photo again, in place of the dogs.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(() -> grid.getAdapter().getItemCount() == 39);
        assertEquals(39, grid.getAdapter().getItemCount());
        search.setText("dog");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching dog again after the empty search shows that results replace the list rather
        // than add to it.
        AppHost.settle(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        Picker.tap(grid, 0);
        assertEquals(60, Picker.background(activity));
    }
}
