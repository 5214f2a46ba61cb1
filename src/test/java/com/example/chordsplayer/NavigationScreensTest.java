/*
 * Robolectric tests for the navigation drawer, the About screen, the rate-me prompt and the
 * promo-code dialog, all driven through the views and menus a user touches. The static helpers tap
 * drawer items or visible views and then advance the main looper, so posted work and slide
 * animations have settled before anything is asserted. The rate-me tests share the started field:
 * restart closes the previous activity and launches a new one, so each call counts as one more app
 * start against the countdown kept in the default shared preferences.
 */
package com.example.chordsplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.EditText;

import net.raltenix.chordsplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationScreensTest {

    /** Taps an item of the navigation drawer. */
    static void drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Drain queued main-thread work so the fragment change the item triggers has run before
        // the caller looks at the screen.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the visible view of the window that shows this text or description, e.g. an action bar item. */
    static void tap(MainActivity activity, String text) {
        // Let pending layout and animation run first, otherwise a view that was just added may not
        // be found or clickable yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ArrayList<View> views = new ArrayList<>();
        // Content descriptions are searched as well as text, so icon-only items such as the drawer
        // toggle can be found by their label.
        activity.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : views) {
            // Several views can match, e.g. a label inside its clickable parent; only the first
            // clickable one is pressed.
            if (view.isClickable()) {
                view.performClick();
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
        }
        // The message lists every match, which shows why none of them could be tapped.
        throw new AssertionError("nothing to tap reads " + text + " in " + views);
    }

    /** Draws frames for half a second: the drawer slides only as frames are drawn. */
    static void frames(MainActivity activity) {
        // Frames are drawn into an offscreen bitmap; nothing reads its pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Ten steps of 50 ms give the half second, with one draw after each step.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * The fragment now in the main container, which tells which screen a drawer item opened.
     */
    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void homeOpensTheDrawerWhoseItemsOpenTheirScreens() {
        MainActivity activity = AppRun.start().get();
        tap(activity, "Open navigation drawer");
        frames(activity);
        // The drawer reports open only after the frames above have let it slide in.
        assertTrue(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));

        // About, Viewer and Promo code are opened from the drawer in their own tests
        int[] items = {R.id.nav_song, R.id.nav_my_files, R.id.nav_sequencer};
        Class<?>[] screens = {SongFragment.class, LoadSongFragment.class, SequencerFragment.class};
        // Items and screens are paired by index, so the two arrays must stay in the same order.
        for (int i = 0; i < items.length; i++) {
            drawer(activity, items[i]);
            assertEquals(screens[i], screen(activity).getClass());
        }
        // Picking an item closes the drawer, but it slides shut only as frames are drawn.
        frames(activity);
        assertFalse(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        MainActivity activity = AppRun.start().get();
        drawer(activity, R.id.nav_about);
        View about = screen(activity).getView();
        ArrayList<View> views = new ArrayList<>();
        // Exactly one view must show the app name and exactly one the version read from the
        // package manager, so the screen follows the installed version.
        about.findViewsWithText(views, "Chords Player", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        views.clear();
        about.findViewsWithText(views, version, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        assertEquals("About", activity.getSupportActionBar().getTitle());
        assertNull(activity.getSupportActionBar().getSubtitle());
        // The About screen hides the play controls.
        assertEquals(View.GONE, activity.findViewById(R.id.transport_control).getVisibility());
    }

    // Rate-me

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static int fullCount() {
        // The number of starts before the app asks, read from an integer resource so the
        // expectations follow it.
        return RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.default_app_start_before_rating);
    }

    static int startsLeft() {
        // 99 is only the fallback for a missing key; the tests read it after at least one start.
        return preferences().getInt("app-start-befor-ask-for-rating", 99);
    }

    /** A new start of the app, after the one before has closed; null when no rate-me dialog shows. */
    AlertDialog restart(ActivityController<MainActivity> before) {
        // The first call passes null because no earlier activity is open.
        if (before != null) {
            // Taking the previous activity through pause, stop and destroy makes the next start a
            // real new launch.
            before.pause().stop().destroy();
        }
        started = AppRun.start();
        // The prompt is found by its fragment tag; no fragment means this start did not ask.
        DialogFragment rateMe = (DialogFragment) started.get().getSupportFragmentManager()
                .findFragmentByTag("rate_me_dialog");
        return rateMe == null ? null : (AlertDialog) rateMe.getDialog();
    }

    ActivityController<MainActivity> started;

    static void press(AlertDialog dialog, int button) {
        // The looper is drained so the click's effects, such as written preferences or a started
        // activity, are visible.
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void rateMeShowsOnTheCountedStart() {
        int starts = fullCount();
        // Starts 1 to count−1 stay silent and lower the counter by one each; e.g. with a count of
        // 5, after start 2 three are left, and start 5 asks with 0 left.
        for (int i = 1; i < starts; i++) {
            assertNull(restart(started));
            assertEquals(starts - i, startsLeft());
        }
        AlertDialog dialog = restart(started);
        assertTrue(dialog.isShowing());
        assertEquals(0, startsLeft());
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void yesOpensTheStoreAndYesOrNoEndTheAsking() {
        // A counter of 1 makes the very next start the one that asks.
        preferences().edit().putInt("app-start-befor-ask-for-rating", 1).commit();
        press(restart(null), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(started.get()).getNextStartedActivity();
        // Yes opens a VIEW intent on the app's store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.raltenix.chordsplayer", store.getDataString());
        // The counter is now below zero, yet no prompt shows because the question was answered.
        assertNull(restart(started)); // below 0 but answered

        // With the ask flag forced back on, a counter below zero asks on every start.
        preferences().edit().putBoolean("ask-for-rating", true).commit();
        AlertDialog dialog = restart(started); // asked again on every start below 0
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // No clears the flag and starts nothing, and the next start stays silent.
        assertFalse(preferences().getBoolean("ask-for-rating", true));
        assertNull(shadowOf(started.get()).getNextStartedActivity());
        assertNull(restart(started));
    }

    @Test
    public void laterAndBackPutTheQuestionOffByTheFullCount() {
        preferences().edit().putInt("app-start-befor-ask-for-rating", 1).commit();
        press(restart(null), AlertDialog.BUTTON_NEUTRAL);
        // Later resets the counter to the full count instead of clearing the flag.
        assertEquals(fullCount(), startsLeft());

        preferences().edit().putInt("app-start-befor-ask-for-rating", 1).commit();
        // Cancelling the dialog, as Back does, acts like Later; the looper is drained so the
        // cancel handling has run.
        restart(started).cancel();
        shadowOf(getMainLooper()).idle();
        assertEquals(fullCount(), startsLeft());
        // With the counter back at the full count, the next start does not ask.
        assertNull(restart(started));
    }

    // Promo code

    static void submitPromoCode(MainActivity activity, String code) {
        drawer(activity, R.id.nav_promo_code);
        // The dialog is found by its tag, and submitting must dismiss it whatever the code.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("promo_code_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.txt_your_promo_code)).setText(code);
        dialog.getDialog().findViewById(R.id.btn_submit).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("promo_code_dialog"));
    }

    @Test
    public void everyPromoCodeIsRefusedWithAMessage() {
        MainActivity activity = AppRun.start().get();
        submitPromoCode(activity, "FREE-2024");
        assertEquals("This promo code is not valid", ShadowToast.getTextOfLatestToast());
        // An empty code gets the same refusal, so there are two toasts in all, one for each
        // submission.
        submitPromoCode(activity, "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("This promo code is not valid", ShadowToast.getTextOfLatestToast());
    }
}
