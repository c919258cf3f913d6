/*
 * Plays the help screens' animated demos under Robolectric and checks that each one runs a full
 * loop. show moves the ViewPager to a page and gives each laid-out page's TextureView a surface.
 * play then advances the main looper's clock in 5 ms steps, recording the finger's y for each
 * script step and hashing each drawn frame through ShadowWindow. Help is reached from the drawer,
 * which lists six demos, or from a tool's tutorial button, which shows one. A demo closed before
 * it starts must leave no task scheduled on the main looper.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import engine.ShadowWindow;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    /**
     * Shows the page as a user swipes to it. The host's part: the pager is laid out, and each laid-out
     * page's TextureView gets its surface, as on a device.
     */
    private static HelpBaseFragment show(HelpActivity help, int position) {
        ViewPager pager = help.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        // Lays the pager out so that the selected page has a view before surfaces are handed out.
        AppHost.frame(help);
        HelpViewPagerAdapter pages = (HelpViewPagerAdapter) pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            HelpBaseFragment page = (HelpBaseFragment) pages.getItem(i);
            // Pages the pager has not created have no view and are skipped. A page whose
            // helpWindow is already valid does not get a second surface.
            if (page.getView() != null && !page.helpWindow.isValid()) {
                TextureView view = (TextureView) page.canvasView;
                // Passes the laid-out view's own width and height, as the platform would.
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
            }
        }
        return (HelpBaseFragment) pages.getItem(position);
    }

    /**
     * Runs the clock until the page's demo has played once round, as it loops; the finger's y at each
     * step of the script. The finger shows and the picture drawn changes on the way.
     */
    private static Map<Integer, Float> play(HelpBaseFragment page) {
        Map<Integer, Float> finger = new HashMap<>();
        Set<Integer> pictures = new HashSet<>();
        // The loop stops once activeEvent has wrapped past the end of the script one time and come
        // back to where it started.
        int start = page.activeEvent;
        int last = start;
        int wraps = 0;
        boolean shown = false;
        // 4000 steps of 5 ms cap the run at 20 s of clock time, so a demo that never loops fails
        // the assertion instead of hanging. Example: starting at step 2, the events 3, 4, 0, 1, 2
        // give one wrap, and the loop ends at 2 because last is no longer below start.
        for (int t = 0; (wraps == 0 || last < start) && t < 4000; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(1); // the filtering thread runs in real time
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (page.activeEvent != last) {
                // A step number lower than the last one means the script wrapped back to its
                // beginning.
                wraps += page.activeEvent < last ? 1 : 0;
                last = page.activeEvent;
                finger.put(last, page.helpCircle.getY());
                shown |= page.helpCircle.getVisibility() == View.VISIBLE;
                Bitmap picture = ShadowWindow.frame(page.helpWindow);
                int[] pixels = new int[picture.getWidth() * picture.getHeight()];
                picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
                // Frames are compared by the hash of their pixels, so the size of pictures counts
                // distinct drawn images.
                pictures.add(Arrays.hashCode(pixels));
            }
        }
        // The class name labels a failure. The check needs exactly one wrap, a visible finger at
        // some step and at least two different pictures.
        assertTrue(page.getClass().getSimpleName(), wraps == 1 && shown && pictures.size() > 1);
        return finger;
    }

    @Test
    public void theDrawersHelpPlaysAllSixDemos() {
        MainActivity activity = AppHost.start(main).get();
        AppHost.drawer(activity, R.id.nav_help);
        HelpActivity help = Robolectric.buildActivity(HelpMenu.class, AppHost.started()).setup().get();
        ViewPager pager = help.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, help.findViewById(R.id.indicator).getVisibility());
        // The drawer's help must hold these six pages in this order.
        Class<?>[] pages = {HelpCutSelect.class, HelpCutCorrect.class, HelpBlur.class, HelpGray.class, HelpAdjust.class, HelpShadow.class};
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            HelpBaseFragment page = show(help, i);
            assertEquals(pages[i], page.getClass());
            Map<Integer, Float> finger = play(page);
            if (page instanceof HelpShadow) {
                // The shadow's drag starts where its finger goes down (steps 3 and 4 of the script).
                assertEquals(finger.get(4), finger.get(3), 0.5f);
            }
        }
        help.findViewById(R.id.help_close_button).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aToolsHelpButtonShowsThatToolsDemo() throws Exception {
        MainActivity activity = AppHost.start(new Intent(main).setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(AppHost.photo(60, 40)), "image/png")).get();
        // Blur and Adjust in the editor's toolbar.
        int[] tools = {2, 5};
        Class<?>[] pages = {HelpBlur.class, HelpAdjust.class};
        for (int i = 0; i < tools.length; i++) {
            RecyclerView bar = AppHost.top(activity).getView().findViewById(R.id.quasatro_toolbar);
            // Scrolls first because findViewHolderForAdapterPosition returns null for a position
            // that is not laid out.
            bar.scrollToPosition(tools[i]);
            AppHost.frame(activity);
            bar.findViewHolderForAdapterPosition(tools[i]).itemView.performClick();
            AppHost.frame(activity);
            View tool = AppHost.top(activity).getView();
            tool.findViewById(R.id.btn_tutorial).performClick();

            HelpActivity help = Robolectric.buildActivity(HelpTools.class, AppHost.started()).setup().get();
            ViewPager pager = help.findViewById(R.id.viewpager);
            assertEquals(1, pager.getAdapter().getCount());
            // With a single page, the indicator is hidden but keeps its space (INVISIBLE).
            assertEquals(View.INVISIBLE, help.findViewById(R.id.indicator).getVisibility());
            HelpBaseFragment page = show(help, 0);
            assertEquals(pages[i], page.getClass());
            play(page);
            help.findViewById(R.id.help_close_button).performClick();
            assertTrue(help.isFinishing());

            // Goes back from the tool through its toolbar's navigation, so the next round starts
            // again from the editor's toolbar.
            AppHost.navigate(((TopToolbar) tool.findViewById(R.id.top_toolbar)).getToolbar());
            AppHost.frame(activity);
        }
    }

    @Test
    public void aDemoClosedBeforeItStartsLeavesNothingWaiting() {
        ActivityController<HelpMenu> controller = Robolectric.buildActivity(HelpMenu.class).setup();
        HelpViewPagerAdapter pages = (HelpViewPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.viewpager)).getAdapter();
        TextureView view = (TextureView) ((HelpBaseFragment) pages.getItem(0)).canvasView;
        // The first page gets its surface, and the screen is then closed and destroyed before any
        // clock time passes.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        controller.get().findViewById(R.id.help_close_button).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Duration.ZERO from getNextScheduledTaskTime means the main looper has nothing queued, so
        // the closed demo left no callback behind.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
