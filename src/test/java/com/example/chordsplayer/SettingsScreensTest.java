/*
 * Robolectric tests of the bar, sequence and song settings screens, each opened the way a user
 * opens it: a long press on a bar's first dot in the sequence editor, the editor's settings menu
 * item, or the drawer's song item. Values are set through spinners, checkboxes, text fields and
 * buttons and read back from the song model, where arpeggio speed, length and strumming pass from
 * song to sequence to bar to chord dot unless a level sets its own. At bar and sequence level,
 * spinner position 0 is an inherit entry, so speed, length and precision position n picks n; the
 * song's speed and length spinners have no such entry and start at 1 in position 0.
 */
package com.example.chordsplayer;

import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.raltenix.chordsplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bar, sequence and song settings, each reached as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    MainActivity activity;
    SequenceFragment editor;

    @Before
    public void start() {
        // The editor field is set only by openSequence, so the tests that use it call that first.
        activity = AppRun.start().get();
    }

    Sequence sequence() {
        return activity.oSong.getSequence(0);
    }

    void openSequence() {
        editor = AppRun.openSequence(activity, 0);
    }

    void openBar(int measure) {
        // measure × 4 is a bar's first dot only while every earlier bar has four dots.
        editor.ChordDotsButtons.get(measure * 4).performLongClick();
        AppRun.idle();
    }

    void openSequenceSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_sequence_settings);
        // Idling lets the settings screen's fragment come in before its views are looked up.
        AppRun.idle();
    }

    void select(int spinnerId, int position) {
        AppRun.select(activity, spinnerId, position);
    }

    int selected(int spinnerId) {
        return ((Spinner) activity.findViewById(spinnerId)).getSelectedItemPosition();
    }

    void back() {
        // Back leaves the settings screen for the editor, which by then shows the changes, such as
        // a new button count.
        activity.onBackPressed();
        AppRun.idle();
    }

    /** Speed, length and strumming of a measure, and of its first dot. */
    List<Object> arpeggio(Measure m) {
        // The bar's values come first and its first dot's after, so one assertion shows whether
        // the dot follows the bar.
        ChordDot dot = m.getChordDot(0);
        return Arrays.asList(m.getChordsArpeggioSpeed(), m.getChordsArpeggioLenght(), m.strummingEnum,
                dot.getChordsArpeggioSpeed(), dot.getChordsArpeggioLenght(), dot.strummingEnum);
    }

    @Test
    public void barSettingsOpenOnALongPressAndSetBeatsSpeedLengthStrumming() {
        openSequence();
        openBar(1);
        assertEquals("Bar", activity.getSupportActionBar().getSubtitle());
        CheckBox inherit = activity.findViewById(R.id.checkBoxHeritNbBeats);
        // The beats box starts checked: the bar follows the sequence's beat count until it is
        // unchecked.
        assertTrue(inherit.isChecked());
        inherit.performClick();
        // Beats position 2 means 3 beats, so the editor has 4 + 3 + 4 + 4 = 15 buttons.
        select(R.id.spinnerNbBeats, 2);
        select(R.id.chordsArpeggioSpeedSpinner, 2);
        select(R.id.chordsArpeggioLenghtSpinner, 3);
        select(R.id.strumming_spinner, 3); // Up, after the inherit entry
        back();

        Measure bar = sequence().getMeasure(1);
        assertEquals(3, bar.getNbBeats());
        assertEquals(15, editor.ChordDotsButtons.size());
        assertEquals(Arrays.asList(2, 3, EnumStrumming.up, 2, 3, EnumStrumming.up), arpeggio(bar));
        // Bar 0 keeps the defaults 1, 1 and down, so the changes stayed in bar 1.
        assertEquals(Arrays.asList(1, 1, EnumStrumming.down, 1, 1, EnumStrumming.down), arpeggio(sequence().getMeasure(0)));
    }

    @Test
    public void aBarFollowsTheSequencesBeatsOnlyWhileItInherits() {
        openSequence();
        openBar(0);
        select(R.id.spinnerNbBeats, 1);
        // While the bar inherits, the beats pick is refused: it keeps 4 and the spinner returns to
        // position 3, since position p means p + 1 beats.
        assertEquals(4, sequence().getMeasure(0).getNbBeats()); // refused while inheriting
        assertEquals(3, selected(R.id.spinnerNbBeats));

        CheckBox inherit = activity.findViewById(R.id.checkBoxHeritNbBeats);
        inherit.performClick();
        select(R.id.spinnerNbBeats, 1);
        // Unchecked, bar 0 keeps its own 2 beats when the sequence changes to 3, while bar 1,
        // still inheriting, follows.
        sequence().setNbBeats(3);
        assertEquals(2, sequence().getMeasure(0).getNbBeats());
        assertEquals(3, sequence().getMeasure(1).getNbBeats());
        // Checking the box again pulls the sequence's 3 beats into bar 0 and moves its spinner to
        // position 2.
        inherit.performClick();
        AppRun.idle();
        assertEquals(3, sequence().getMeasure(0).getNbBeats());
        assertEquals(2, selected(R.id.spinnerNbBeats));
    }

    @Test
    public void sequenceSettingsOpenFromTheEditorsMenuAndSetEveryValue() {
        openSequence();
        openSequenceSettings();
        assertEquals("Sequence settings", activity.getSupportActionBar().getSubtitle());
        // Tempo precision is inherited from the song and is left on the inherit entry here.
        assertTrue(sequence().HasHeritTempoPrecision()); // shown as the inherit entry, left as it is
        select(R.id.spinnerNbBeats, 2);
        select(R.id.spinnerTempoPrecision, 2); // 2, after the inherit entry
        select(R.id.spinnerHitHatPrecision, 3);
        select(R.id.chordsArpeggioSpeedSpinner, 2);
        select(R.id.chordsArpeggioLenghtSpinner, 3);
        select(R.id.strumming_spinner, 3);
        back();

        // 4 bars × 3 beats × 2 dots = 24: beats position 2 means 3, and precision 2 splits each
        // beat into two dots.
        assertEquals(24, editor.ChordDotsButtons.size()); // 4 bars of 3 beats, 2 dots a beat
        assertEquals(4, sequence().getHitHatPrecision());
        assertEquals("Chords arpeggio: Speed*: 1/2, Lenght*: 3\n*Up",
                ((TextView) activity.findViewById(R.id.textview_infos)).getText().toString());
        // Bar 3, with nothing of its own, and its first dot take the sequence's 2, 3 and up.
        assertEquals(Arrays.asList(2, 3, EnumStrumming.up, 2, 3, EnumStrumming.up), arpeggio(sequence().getMeasure(3)));
    }

    @Test
    public void aPrecisionChangeSpreadsTheBarsChordsAndNewBarsTakeIt() {
        // At one dot a beat, dot 1 of bar 0 is beat 2.
        sequence().getMeasure(0).getChordDot(1).setTonalId(5); // D on beat 2
        openSequence();
        openSequenceSettings();
        select(R.id.spinnerTempoPrecision, 2);
        back();
        // At precision 2 the chords spread out: beat 2's D moves from dot 1 to dot 2, and the new
        // dot 1 is empty.
        assertEquals("C", editor.ChordDotsButtons.get(0).getText().toString());
        assertEquals("D", editor.ChordDotsButtons.get(2).getText().toString());
        assertEquals("", editor.ChordDotsButtons.get(1).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_sequence_add_bar);
        // A bar added after the change takes the precision too: 4 beats × 2 = 8 dots.
        assertEquals(8, sequence().getMeasure(4).getNbDots());
        openSequenceSettings();
        select(R.id.spinnerTempoPrecision, 0); // inherit: the song's 1
        back();
        // Back to the song's precision of 1, D returns to dot 1 and 5 bars × 4 make 20 buttons.
        assertEquals("D", editor.ChordDotsButtons.get(1).getText().toString());
        assertEquals(20, editor.ChordDotsButtons.size());
    }

    @Test
    public void overridesShowAtTheirPositionAndTheInheritEntryTakesTheParentsValueBack() {
        openSequence();
        openSequenceSettings();
        select(R.id.chordsArpeggioSpeedSpinner, 8);
        select(R.id.chordsArpeggioLenghtSpinner, 8);
        // Speed and length position 8 pick 8; strumming position 7, the last, is
        // tonal_break_rest_up.
        select(R.id.strumming_spinner, 7); // the last one
        back();
        openBar(2);
        // Bar 2 sets only its speed, 5; the song's later speed 3 and strumming all reach none of
        // bar 2's values, because the sequence has its own length and strumming.
        select(R.id.chordsArpeggioSpeedSpinner, 5);
        back();
        activity.oSong.setChordsArpeggioSpeed(3);
        activity.oSong.setStrummingEnum(EnumStrumming.all);
        assertEquals(Arrays.asList(5, 8, EnumStrumming.tonal_break_rest_up, 5, 8, EnumStrumming.tonal_break_rest_up),
                arpeggio(sequence().getMeasure(2)));

        openBar(2);
        // Bar 2's screen shows its own speed at position 5 and the inherit entry for the two
        // values it takes from the sequence.
        assertEquals(Arrays.asList(5, 0, 0), Arrays.asList(selected(R.id.chordsArpeggioSpeedSpinner),
                selected(R.id.chordsArpeggioLenghtSpinner), selected(R.id.strumming_spinner)));
        // The inherit entry drops the bar's own speed, so it takes the sequence's 8.
        select(R.id.chordsArpeggioSpeedSpinner, 0);
        back();
        assertEquals(8, sequence().getMeasure(2).getChordsArpeggioSpeed());
        openSequenceSettings();
        assertEquals(Arrays.asList(8, 8, 7), Arrays.asList(selected(R.id.chordsArpeggioSpeedSpinner),
                selected(R.id.chordsArpeggioLenghtSpinner), selected(R.id.strumming_spinner)));
        // Inherit at sequence level lets the song's speed 3 and strumming all reach bar 2, while
        // length stays at the sequence's own 8.
        select(R.id.chordsArpeggioSpeedSpinner, 0);
        select(R.id.strumming_spinner, 0);
        assertEquals(Arrays.asList(3, 8, EnumStrumming.all, 3, 8, EnumStrumming.all), arpeggio(sequence().getMeasure(2)));
    }

    void openSong() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_song, 0);
        AppRun.idle();
    }

    EditText tempo() {
        return activity.findViewById(R.id.input_tempo);
    }

    @Test
    public void songSettingsOpenFromTheDrawerAndSetEveryValue() {
        openSong();
        ((EditText) activity.findViewById(R.id.input_song_artist_name)).setText("The Band");
        ((EditText) activity.findViewById(R.id.input_song_title)).setText("Tune");
        // The action bar title follows the song title field.
        assertEquals("Tune", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.checkbox_drum_active).performClick();
        // A click steps the tempo by one and a long press by ten: 90 − 1 = 89, then 89 + 10 + 1 =
        // 100, then 100 − 10 = 90.
        activity.findViewById(R.id.button_tempo_minus).performClick();
        assertEquals("89", tempo().getText().toString());
        activity.findViewById(R.id.button_tempo_plus).performLongClick();
        activity.findViewById(R.id.button_tempo_plus).performClick();
        assertEquals(100, activity.oSong.getTempo());
        activity.findViewById(R.id.button_tempo_minus).performLongClick();
        assertEquals("90", tempo().getText().toString());
        tempo().setText("120");
        // At song level pitch position 5 stores 5, speed position 2 stores 3, length position 1
        // stores 2, and strumming position 0 is all.
        select(R.id.pitchSpinner, 5);
        select(R.id.chordsArpeggioSpinner, 2);
        select(R.id.chordsArpeggioLenghtSpinner, 1);
        select(R.id.strumming_spinner, 0);

        Song song = activity.oSong;
        // The drum box starts checked, so its one click leaves drums off.
        assertEquals(Arrays.asList("The Band", "Tune", false, 120, 5),
                Arrays.asList(song.getArtistName(), song.getTitle(), song.getDrumActive(), song.getTempo(), song.getPitch()));
        assertEquals(Arrays.asList(3, 2, EnumStrumming.all, 3, 2, EnumStrumming.all), arpeggio(sequence().getMeasure(0)));
    }

    /** The tap button reads the wall clock, so the taps are really spaced. */
    void tap(long afterMs) throws InterruptedException {
        Thread.sleep(afterMs);
        activity.findViewById(R.id.button_tempo_tap).performClick();
    }

    @Test
    public void theTempoStaysIn10To300AndTapsAverageFourGaps() throws InterruptedException {
        openSong();
        tempo().setText("5");
        // A typed 5 is raised to the lower bound 10, minus does not go below it, and a long press
        // on plus from 295 stops at 300.
        assertEquals(10, activity.oSong.getTempo());
        activity.findViewById(R.id.button_tempo_minus).performClick();
        assertEquals("10", tempo().getText().toString());
        tempo().setText("295");
        activity.findViewById(R.id.button_tempo_plus).performLongClick();
        assertEquals("300", tempo().getText().toString());

        for (int i = 0; i < 4; i++) {
            tap(300);
        }
        // Four taps leave three gaps, fewer than the four needed, so the tempo is unchanged.
        assertEquals(300, activity.oSong.getTempo()); // three gaps: not yet
        tap(300);
        int tapped = activity.oSong.getTempo();
        // The fifth tap gives four gaps of a little over 300 ms each, which is at most 200 beats a
        // minute; the lower bound allows for slow taps.
        assertTrue("" + tapped, tapped > 150 && tapped <= 200); // 60000 / 300 ms, less what the taps took
        assertEquals("" + tapped, tempo().getText().toString());
    }

    @Test
    public void theProgramIsPickedFromTheSoundFontsBank0AndSentToTheSynth() {
        openSong();
        Spinner programs = activity.findViewById(R.id.programNumberSpinner);
        // Labels count from 1: position 24 reads "25. " yet stores program number 24.
        assertEquals("25. ", programs.getAdapter().getItem(24).toString().substring(0, 4));
        select(R.id.programNumberSpinner, 24);
        assertEquals(24, activity.oSong.getProgramNumber());
        int[] last = AppRun.synth.sent.get(AppRun.synth.sent.size() - 1);
        // The last message sent is a program change, status 0xC0 on channel 0, carrying the chosen
        // number.
        assertEquals(Arrays.asList(0xC0, 24), Arrays.asList(last[0], last[1]));
    }
}
