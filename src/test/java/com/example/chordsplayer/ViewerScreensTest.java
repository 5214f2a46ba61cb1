/*
 * Drives the viewer and piano screens of MainActivity under Robolectric. Each test starts from a
 * song with drums off and a second sequence, "Chorus", so the screens show two rows. The drawer,
 * tap and screen helpers of NavigationScreensTest open screens and return the one shown. Row and
 * dot buttons mark the player's current row, measure and dot by their pressed state. The tests
 * read that state, and the activity's player fields, after touches and transport clicks.
 */
package com.example.chordsplayer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import net.raltenix.chordsplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.example.chordsplayer.NavigationScreensTest.drawer;
import static com.example.chordsplayer.NavigationScreensTest.screen;
import static com.example.chordsplayer.NavigationScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerScreensTest {

    /**
     * Kept so leaveAndComeBack can take the same activity through its lifecycle.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        // Runs before each test; the added sequence becomes row 1, after the song's first.
        activity = (controller = AppRun.start()).get();
        activity.oSong.setDrumActive(false);
        activity.oSong.addSequence("Chorus"); // a second row
    }

    /**
     * Button texts in list order.
     */
    static List<String> texts(List<Button> buttons) {
        List<String> texts = new ArrayList<>();
        for (Button button : buttons) {
            texts.add(button.getText().toString());
        }
        return texts;
    }

    /**
     * Texts of pressed buttons only, in list order, so a chord marked in both octaves lists its
     * notes twice.
     */
    static List<String> pressed(List<Button> buttons) {
        List<String> texts = new ArrayList<>();
        for (Button button : buttons) {
            if (button.isPressed()) {
                texts.add(button.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Sends one touch at (1, 1) with equal down and event times. It then runs the main looper so
     * work the touch posts is done before the checks.
     */
    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The user leaves the app and comes back: its screen stops and starts again. */
    void leaveAndComeBack() {
        controller.pause().stop().restart().resume();
        AppRun.idle();
    }

    /**
     * Opens the viewer, then its Piano menu entry, and returns the piano screen.
     */
    InfosPianoFragment openPiano() {
        drawer(activity, R.id.nav_viewer);
        tap(activity, "Piano"); // also draws a frame, which builds the keyboard
        return (InfosPianoFragment) screen(activity);
    }

    @Test
    public void viewerShowsTheRowsAndDotsAndItsMenuOpensThePiano() {
        // Sets the first dot's chord to A minor so the label of the first pad can be checked.
        ChordDot first = activity.oSong.getSequence(0).getMeasure(0).getChordDot(0);
        first.setTonalId(0); // A
        first.setScaleId(ChordsArray.list.indexOf(EnumScale.Chordm));
        drawer(activity, R.id.nav_viewer);
        InfosFragment viewer = (InfosFragment) screen(activity);
        assertEquals("Viewer", activity.getSupportActionBar().getSubtitle());
        // The first row shows the first sequence's name. Its four measures give 16 pads.
        assertEquals(Arrays.asList("No  name (0)", "Chorus"), texts(viewer.SequencesButtons));
        assertEquals(16, viewer.DotsButtons.size()); // 4 measures of 4 dots
        Button pad = viewer.DotsButtons.get(0);
        // drawn as written, not in capitals
        assertEquals("Am", pad.getTransformationMethod().getTransformation(pad.getText(), pad).toString());
        // The player starts at row 0, measure 0, dot 0, so that pad and the first row are pressed.
        assertTrue(pad.isPressed());
        assertTrue(viewer.SequencesButtons.get(0).isPressed());
        leaveAndComeBack(); // the rows are built again
        assertTrue(viewer.SequencesButtons.get(0).isPressed());

        // The viewer's Piano entry swaps in the piano screen.
        tap(activity, "Piano");
        assertTrue(screen(activity) instanceof InfosPianoFragment);
    }

    @Test
    public void touchingARowMovesThePlayerToItsStartOnRelease() {
        // The chorus drops to three measures, so moving to it must rebuild the pads down to 12.
        activity.oSong.getSequence(1).deleteMeasure();
        // Places the player at measure 2, dot 1 of the first row.
        activity.CurrentMeasureId = 2;
        activity.CurrentDotId = 1;
        drawer(activity, R.id.nav_viewer);
        InfosFragment viewer = (InfosFragment) screen(activity);
        Button chorus = viewer.SequencesButtons.get(1);
        // A press alone does not move the player: the row stays 0, and pad 9 (2 × 4 + 1) stays
        // pressed.
        touch(chorus, MotionEvent.ACTION_DOWN);
        assertEquals(0, activity.CurrentSequenceCpt);
        assertTrue(viewer.DotsButtons.get(9).isPressed()); // measure 2, dot 1

        // The release moves the player to the start of the chorus row and its sequence, leaving
        // one pressed pad.
        touch(chorus, MotionEvent.ACTION_UP);
        assertEquals(1, activity.CurrentSequenceCpt);
        assertEquals(1, activity.mPlayerSequenceId);
        assertEquals(0, activity.CurrentMeasureId);
        assertEquals(0, activity.CurrentDotId);
        assertTrue(chorus.isPressed());
        assertFalse(viewer.SequencesButtons.get(0).isPressed());
        assertEquals(12, viewer.DotsButtons.size()); // the chorus's 3 measures
        assertEquals(1, pressed(viewer.DotsButtons).size());
        assertTrue(viewer.DotsButtons.get(0).isPressed());
    }

    @Test
    public void pianoMarksTheChordKeysWhenItsPlayButtonPlaysAndItsMenuGoesBack() {
        InfosPianoFragment piano = openPiano();
        assertEquals(24, piano.pianoNoteButtons.size()); // two octaves
        leaveAndComeBack();
        assertTrue(piano.SequencesButtons.get(0).isPressed());
        // Pause, clicked while paused, starts playback. After idling, the first dot's chord keys
        // C, E and G are marked in both octaves.
        activity.findViewById(R.id.buttonPause).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.mPlayerPaused);
        assertEquals(Arrays.asList("C", "E", "G", "C", "E", "G"), pressed(piano.pianoNoteButtons));

        // The piano's Viewer entry shows the viewer again, leaving one back stack entry.
        tap(activity, "Viewer");
        assertTrue(screen(activity) instanceof InfosFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pitchTransposesThePianoRoundTheTwelveNotes() {
        // Tonal 10 (G) raised by pitch 5 wraps round the twelve notes: 10 + 5 = 15, and 15 − 12 =
        // 3, which is C counting from A at 0.
        activity.oSong.setPitch(5);
        activity.oSong.getSequence(0).getMeasure(0).getChordDot(0).setTonalId(10); // G
        InfosPianoFragment piano = openPiano();
        assertEquals("C", piano.DotsButtons.get(0).getText().toString());
        // Releasing on the first row moves to its start and marks the transposed chord's keys.
        touch(piano.SequencesButtons.get(0), MotionEvent.ACTION_UP);
        assertEquals(Arrays.asList("C", "E", "G", "C", "E", "G"), pressed(piano.pianoNoteButtons));
    }

    @Test
    public void pianoStopActsOnlyWhilePlayingAndLoopToggles() {
        openPiano();
        // While paused, Stop leaves the position alone.
        activity.CurrentMeasureId = 2;
        activity.findViewById(R.id.buttonStop).performClick();
        assertEquals(2, activity.CurrentMeasureId);
        // Pause starts playback; Stop then pauses and rewinds to measure 0.
        activity.findViewById(R.id.buttonPause).performClick();
        activity.findViewById(R.id.buttonStop).performClick();
        assertTrue(activity.mPlayerPaused);
        assertEquals(0, activity.CurrentMeasureId);
        // Two more clicks play and pause again, so Pause toggles.
        activity.findViewById(R.id.buttonPause).performClick();
        activity.findViewById(R.id.buttonPause).performClick();
        assertTrue(activity.mPlayerPaused);

        activity.findViewById(R.id.buttonLoop).performClick();
        assertTrue(activity.mPlayerloop);
        activity.findViewById(R.id.buttonLoop).performClick();
        assertFalse(activity.mPlayerloop);
    }

    @Test
    public void previousAndNextWrapRoundTheRowsFromTheirStart() {
        // Adds a third row, row 2, that plays sequence 0, so row numbers and sequence ids now
        // differ.
        activity.oSong.getSequencer().addSequence(0); // a third row, playing the first sequence
        openPiano();
        activity.CurrentMeasureId = 1;
        activity.CurrentDotId = 1;
        // Previous from row 0 wraps to the last row, 2, whose sequence is 0, and starts it at
        // measure 0, dot 0.
        activity.findViewById(R.id.buttonSequencePrevious).performClick();
        assertEquals(2, activity.CurrentSequenceCpt);
        assertEquals(0, activity.mPlayerSequenceId);
        assertEquals(0, activity.CurrentMeasureId);
        assertEquals(0, activity.CurrentDotId);
        // Next from the last row wraps to row 0, and the next click moves to row 1, which plays
        // sequence 1.
        activity.findViewById(R.id.buttonSequenceNext).performClick();
        assertEquals(0, activity.CurrentSequenceCpt);
        activity.findViewById(R.id.buttonSequenceNext).performClick();
        assertEquals(1, activity.CurrentSequenceCpt);
        assertEquals(1, activity.mPlayerSequenceId);
    }
}
