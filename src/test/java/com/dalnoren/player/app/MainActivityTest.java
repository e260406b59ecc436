/*
 * Launches MainActivity the way the launcher would and checks three things. The drawer must list
 * the sections and swap the fragment shown, the drawer must open by itself until the user has
 * opened it, and Facebook dialog results must reach the activity's callback. launch and pick idle
 * the main looper after acting, so fragment transactions and other posted work finish before any
 * assertion looks at views. settle drives the drawer's slide by stepping looper time and calling
 * computeScroll.
 */
package com.dalnoren.player.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoren.polarsea.R;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() {
        // The launcher is found through the manifest, and the application is the manifest's.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launch intent first proves the manifest names MainActivity as the
        // launcher, not just that the class can be built.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof DalnorenApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs work posted during setup, such as fragment commits, before the caller inspects
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void pick(MainActivity activity, int row) {
        // The drawer fragment's root view is the list itself.
        ListView list = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // performItemClick needs a row view, so a fresh one is made from the adapter, with the row
        // serving as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerListsTheSectionsAndShowsThePickedOne() {
        MainActivity activity = launch();
        ListView list = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        String[] titles = {"Videos", "Settings", "Credits", "About"};
        Class<?>[] fragments = {VideoListFragment.class, SettingsFragment.class, InfoFragment.class, InfoFragment.class};
        assertEquals(4, list.getAdapter().getCount());
        // Before any pick, the video list is already in the container.
        assertSame(VideoListFragment.class, activity.getFragmentManager().findFragmentById(R.id.container).getClass());

        for (int row = 0; row < titles.length; row++) {
            View item = list.getAdapter().getView(row, null, list);
            assertEquals(titles[row], ((TextView) item.findViewById(R.id.title_item)).getText().toString());

            pick(activity, row);
            Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
            assertSame(fragments[row], shown.getClass());
            // Section numbers follow the row, which tells Credits and About apart even though both
            // use InfoFragment.
            assertEquals(row, ((SectionFragment) shown).getSectionNumber());
            assertEquals(titles[row], activity.getActionBar().getTitle().toString());
        }
    }

    @Test
    public void drawerOpensByItselfUntilTheUserHasOpenedIt() {
        MainActivity first = launch();
        DrawerLayout drawer = (DrawerLayout) first.findViewById(R.id.drawer_layout);
        // On first launch the drawer is open with no user action.
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The user closes the drawer, then opens it once.
        drawer.closeDrawer(Gravity.START);
        settle(drawer);
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // A later launch in the same test expects the drawer to stay closed, because the user has
        // now opened it once.
        MainActivity next = launch();
        assertFalse(((DrawerLayout) next.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void facebookDialogResultsReachTheCallback() throws Exception {
        MainActivity activity = launch();
        // 42 is also the request code passed to onActivityResult below, tying the result to this
        // pending call.
        FacebookDialog.PendingCall call = new FacebookDialog.PendingCall(42);
        // uiHelper is private, so it is reached by reflection to register the pending call.
        Field helper = MainActivity.class.getDeclaredField("uiHelper");
        helper.setAccessible(true);
        ((UiLifecycleHelper) helper.get(activity)).trackPendingDialogCall(call);

        // The extras carry a protocol version and this call's id, so the helper can match the
        // result to the tracked call.
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 20121101)
                .putExtra("com.facebook.platform.protocol.CALL_ID", call.getCallId().toString()));
        // Delivery is checked through the first line logged under the Activity tag.
        assertEquals("Success!", ShadowLog.getLogsForTag("Activity").get(0).msg);
    }

    private static void settle(DrawerLayout drawer) {
        // 100 steps of 16 ms give 1.6 s of looper time, and each computeScroll moves the drawer's
        // slide on by one step.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
