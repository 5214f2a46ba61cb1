/*
 * Tests the chord dot editor under Robolectric by driving it as a user would. Each test starts the
 * app through AppRun, opens the sequence editor of sequencer row 0, taps a dot button, then
 * changes spinners or touches interval views and leaves with back. Results are checked both in the
 * song model, on the dots of the first measure of the first sequence, and in the texts of the dot
 * buttons. Each action is followed by AppRun.idle so posted work finishes before the asserts.
 */
package com.example.chordsplayer;

import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import net.raltenix.chordsplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chord dot editor, reached by a dot button of the sequence editor. */
@RunWith(RobolectricTestRunner.class)
public class ChordDotScreenTest {

    MainActivity activity;
    SequenceFragment editor;

    @Before
    public void start() {
        // Every test gets a fresh activity, already showing the sequence editor.
        activity = AppRun.start().get();
        editor = AppRun.openSequence(activity, 0);
    }

    /**
     * Reads dot i of the first measure of the first sequence straight from the model, not from the
     * screen.
     */
    ChordDot dot(int i) {
        return activity.oSong.getSequence(0).getMeasure(0).getChordDot(i);
    }

    void openDot(int i) {
        editor.ChordDotsButtons.get(i).performClick();
        AppRun.idle();
    }

    void select(int spinnerId, int position) {
        AppRun.select(activity, spinnerId, position);
    }

    /**
     * Leaves the dot editor and returns the dot button texts, so a test can check the new name in
     * one call.
     */
    String back() {
        activity.onBackPressed();
        AppRun.idle();
        return buttonText();
    }

    /**
     * The first four dot button texts joined by '|', for example "C|Dm7|||" when only dots 0 and 1
     * have chords.
     */
    String buttonText() {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            texts.append(editor.ChordDotsButtons.get(i).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void aNoteAndAChordTypeNameTheDot() {
        openDot(2);
        back();
        assertFalse(dot(2).isActive()); // opening an empty dot chooses nothing
        openDot(1);
        assertEquals("Chord", activity.getSupportActionBar().getSubtitle());
        select(R.id.note_spinner, 6); // D, after "---"
        // Chord spinner positions are one more than the chord's index in ChordsArray.list, because
        // position 0 is "---".
        select(R.id.chord_spinner, ChordsArray.list.indexOf(EnumScale.ChordDim) + 1);
        assertArrayEquals(new int[]{0, 3, 6}, dot(1).getChordIntervals()); // a minor third and a flat fifth
        select(R.id.chord_spinner, ChordsArray.list.indexOf(EnumScale.Chordm7) + 1);
        assertEquals("C|Dm7|||", back());
        assertTrue(dot(1).isActive());
    }

    void touchInterval(int interval) {
        LinearLayout notes = activity.findViewById(R.id.custom_chord_notesLayout);
        // A single ACTION_UP on the interval's view is enough; as the later asserts show, each
        // touch toggles that interval on or off.
        notes.getChildAt(interval).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppRun.idle();
    }

    @Test
    public void customIntervalsFindTheirChordOrTakeACustomName() {
        openDot(0); // C major
        EditText name = activity.findViewById(R.id.custom_chord_name);
        assertFalse(name.isEnabled());
        touchInterval(10);
        assertEquals(ChordsArray.list.indexOf(EnumScale.ChordM7), dot(0).getScaleId()); // 0 4 7 10: C7
        assertEquals(dot(0).getScaleId() + 1, ((Spinner) activity.findViewById(R.id.chord_spinner)).getSelectedItemPosition());

        touchInterval(13); // the minor 9th, an octave up: no chord has it
        assertEquals(-1, dot(0).getScaleId());
        assertArrayEquals(new int[]{0, 4, 7, 10, 13}, dot(0).getChordIntervals()); // the spinner's "---" keeps them
        assertTrue(name.isEnabled());
        name.setText("7b9");
        assertEquals("C7b9||||", back());

        // Touching 13 again removes it, so 0 4 7 10 matches C7 again and the known name replaces
        // the custom one.
        openDot(0);
        touchInterval(13);
        assertEquals(ChordsArray.list.indexOf(EnumScale.ChordM7), dot(0).getScaleId());
        assertEquals("C7||||", back());
    }

    @Test
    public void usedChordsAreShortcutsAndTheFirstButtonClears() {
        // Measure 0 starts on C. With Dm, A and C added here, the used-chord row lists each chord
        // once, as A, C, Dm, after an empty first button.
        activity.oSong.getSequence(0).getMeasure(1).getChordDot(0).setTonalId(5);
        activity.oSong.getSequence(0).getMeasure(1).getChordDot(0).setScaleId(1); // Dm
        activity.oSong.getSequence(0).getMeasure(2).getChordDot(0).setTonalId(0); // A
        activity.oSong.getSequence(0).getMeasure(3).getChordDot(0).setTonalId(3); // C again
        openDot(1);
        TableRow used = usedChords();
        assertEquals(4, used.getChildCount());
        assertEquals(Arrays.asList("", "A", "C", "Dm"), Arrays.asList(text(used, 0), text(used, 1), text(used, 2), text(used, 3)));
        // Tapping Dm fills dot 1, the dot being edited.
        used.getChildAt(3).performClick();
        AppRun.idle();
        assertEquals("C|Dm|||", buttonText());

        openDot(0);
        // The empty first button clears the dot: it becomes inactive with tonal id -1.
        usedChords().getChildAt(0).performClick();
        AppRun.idle();
        assertEquals("|Dm|||", buttonText());
        assertFalse(dot(0).isActive());
        assertEquals(-1, dot(0).getTonalId());
    }

    TableRow usedChords() {
        return (TableRow) ((TableLayout) activity.findViewById(R.id.layoutUsedChords)).getChildAt(0);
    }

    String text(TableRow row, int i) {
        return ((Button) row.getChildAt(i)).getText().toString();
    }

    @Test
    public void aDotKeepsItsOwnSpeedLengthAndStrummingUntilInheritIsPicked() {
        openDot(0);
        // Nonzero positions give the dot values of its own.
        select(R.id.chordsArpeggioSpeedSpinner, 4); // 1/4
        select(R.id.chordsArpeggioLenghtSpinner, 3);
        select(R.id.strumming_spinner, 1); // All
        back();
        Measure measure = activity.oSong.getSequence(0).getMeasure(0);
        // The measure changes after the dot has its own values, and the assert checks that the dot
        // does not follow them.
        measure.setChordsArpeggioSpeed(2);
        measure.setChordsArpeggioLenght(2);
        measure.setStrummingEnum(EnumStrumming.up);
        assertEquals(Arrays.asList(4, 3, EnumStrumming.all), Arrays.asList(
                (Object) dot(0).getChordsArpeggioSpeed(), dot(0).getChordsArpeggioLenght(), dot(0).strummingEnum));

        openDot(0);
        assertEquals(4, ((Spinner) activity.findViewById(R.id.chordsArpeggioSpeedSpinner)).getSelectedItemPosition());
        // Position 0 of each spinner makes the dot take the measure's values again: 2, 2 and up.
        select(R.id.chordsArpeggioSpeedSpinner, 0);
        select(R.id.chordsArpeggioLenghtSpinner, 0);
        select(R.id.strumming_spinner, 0);
        assertEquals(Arrays.asList(2, 2, EnumStrumming.up), Arrays.asList(
                (Object) dot(0).getChordsArpeggioSpeed(), dot(0).getChordsArpeggioLenght(), dot(0).strummingEnum));
    }
}
