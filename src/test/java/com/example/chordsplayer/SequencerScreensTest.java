/*
 * Robolectric tests of the sequencer screen's rows and of the sequence editor, driven through row
 * buttons, popup menus and options-menu items. Each row is a LinearLayout whose child 0 is its
 * title, child 1 the "..." chooser of the sequence it plays and child 2 its menu button. rows()
 * exposes the sequencer's list of sequence ids, one for each row, so the tests can tell a shared
 * copy, which repeats an id, from a deep copy, which adds a new sequence.
 */
package com.example.chordsplayer;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.raltenix.chordsplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sequencer rows and the sequence editor, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SequencerScreensTest {

    MainActivity activity;

    @Before
    public void start() {
        activity = AppRun.start().get();
    }

    LinearLayout row(int i) {
        // Rows sit under layoutSequences in screen order.
        return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.layoutSequences)).getChildAt(i);
    }

    String rowTitles() {
        LinearLayout rows = activity.findViewById(R.id.layoutSequences);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each title is followed by a bar, so the whole list is compared in one assertion.
            titles.append(((Button) row(i).getChildAt(0)).getText()).append('|');
        }
        return titles.toString();
    }

    /** Opens a row's popup menu with its menu button and picks an entry as the user would. */
    void rowMenu(int i, int itemId) {
        // Child 2 is the row's menu button; the popup it opens is then picked from.
        row(i).getChildAt(2).performClick();
        AppRun.clickPopupItem(itemId);
    }

    List<Integer> rows() {
        // One sequence id for each row, in row order; two rows may hold the same id.
        return activity.oSong.getSequencer().sequencesIds;
    }

    @Test
    public void rowMenuCopiesAndDotsButtonPicksTheSequenceARowPlays() {
        rowMenu(0, R.id.copy);
        assertEquals("1. No  name (0)|2.  (copy)|", rowTitles());
        assertEquals("Sequence copied", ShadowToast.getTextOfLatestToast());

        row(1).getChildAt(1).performClick(); // "..."
        AppRun.idle();
        LinearLayout choices = ShadowDialog.getLatestDialog().findViewById(R.id.sequences_layout);
        assertEquals(2, choices.getChildCount());
        // The chooser opens with the row's current sequence pressed: the copy is sequence 1, the
        // second choice.
        assertTrue(choices.getChildAt(1).isPressed()); // the sequence row 2 plays
        // Picking choice 0 points row 2 at sequence 0, so both rows show the same title and the
        // chooser closes.
        choices.getChildAt(0).performClick();
        AppRun.idle();
        assertEquals(Arrays.asList(0, 0), rows());
        assertEquals("1. No  name (0)|2. No  name (0)|", rowTitles());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSharedCopyPlaysTheSameSequenceWhichGoesWithItsLastRow() {
        rowMenu(0, R.id.copy);
        Sequence copy = activity.oSong.getSequence(1);
        // Different measure objects show that a copy clones its measures, so editing the copy
        // leaves row 1 alone.
        assertNotSame(activity.oSong.getSequence(0).getMeasure(0), copy.getMeasure(0)); // a deep copy
        rowMenu(1, R.id.shared_copy);
        // A shared copy adds a row that points at the same sequence id 1 instead of creating a new
        // sequence.
        assertEquals(Arrays.asList(0, 1, 1), rows());
        assertEquals("1. No  name (0)|2.  (copy)|3.  (copy)|", rowTitles());

        // Deleting a row whose sequence another row still plays keeps the sequence; deleting the
        // last row that plays it also removes the sequence, leaving one.
        rowMenu(2, R.id.delete);
        assertEquals(Arrays.asList(0, 1), rows());
        assertSame(copy, activity.oSong.getSequence(1)); // still played by row 2
        rowMenu(1, R.id.delete);
        assertEquals(Arrays.asList(0), rows());
        assertEquals(1, activity.oSong.getNbSequences());
        assertEquals("Sequence deleted", ShadowToast.getTextOfLatestToast());

        rowMenu(0, R.id.copy); // ids are not reused
        // The next copy gets id 2 but sits at index 1 of the song's list, so once a sequence is
        // deleted, ids and list positions differ.
        assertEquals(Arrays.asList(0, 2), rows());
        assertEquals(1, activity.oSong.getSequenceIndex(2));
    }

    SequenceFragment openSequence(int row) {
        return AppRun.openSequence(activity, row);
    }

    @Test
    public void theSequenceEditorRenamesAndAddsAndDeletesBars() {
        SequenceFragment editor = openSequence(0);
        ((EditText) activity.findViewById(R.id.input_sequence_title)).setText("Verse");
        // The subtitle follows the title field as it changes.
        assertEquals("Sequence: Verse", activity.getSupportActionBar().getSubtitle());

        shadowOf(activity).clickMenuItem(R.id.menu_sequence_add_bar);
        assertEquals(5, activity.oSong.getSequence(0).getNbMeasures());
        // 5 bars of four dots give 20 buttons; deleting two leaves 3 bars, 12 buttons and the
        // first bar's C.
        assertEquals(20, editor.ChordDotsButtons.size());
        shadowOf(activity).clickMenuItem(R.id.menu_sequence_delete_bar);
        shadowOf(activity).clickMenuItem(R.id.menu_sequence_delete_bar);
        assertEquals(3, activity.oSong.getSequence(0).getNbMeasures());
        assertEquals(12, editor.ChordDotsButtons.size());
        assertEquals("C", editor.ChordDotsButtons.get(0).getText().toString());

        activity.onBackPressed();
        AppRun.idle();
        // Back returns to the sequencer, whose row shows the new name.
        assertEquals("1. Verse|", rowTitles());
    }

    @Test
    public void aSequenceTakesNoMoreThan64Bars() {
        SequenceFragment editor = openSequence(0);
        // 60 bars added straight to the model make 64 with the first 4; the menu then adds none,
        // and the editor, built before those bars, keeps its 16 buttons.
        for (int i = 0; i < 60; i++) {
            activity.oSong.getSequence(0).addMeasure();
        }
        shadowOf(activity).clickMenuItem(R.id.menu_sequence_add_bar);
        assertEquals(64, activity.oSong.getSequence(0).getNbMeasures());
        assertEquals(16, editor.ChordDotsButtons.size()); // not rebuilt
    }

    @Test
    public void theLastBarStaysAndPlayStillStartsAfterwards() {
        SequenceFragment editor = openSequence(0);
        for (int i = 0; i < 4; i++) {
            // Of four deletes on 4 bars, three succeed and the fourth is refused with a toast,
            // keeping one bar of 4 dots.
            shadowOf(activity).clickMenuItem(R.id.menu_sequence_delete_bar);
        }
        assertEquals(1, activity.oSong.getSequence(0).getNbMeasures());
        assertEquals(4, editor.ChordDotsButtons.size());
        assertEquals("The last bar cannot be deleted", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.transport_play).performClick();
        AppRun.idle();
        // Play still works from that single bar: the first note is C, 60.
        assertEquals(Arrays.asList(60), AppRun.synth.notesOn(0));
    }
}
