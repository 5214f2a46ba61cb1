/*
 * Robolectric tests of playback timing and output: time moves by advancing the main looper in
 * beats, and sound is read from the MIDI messages recorded by AppRun.synth. Each test starts a
 * fresh activity with drums off, so channel 0 carries the chord notes and channel 9 stays quiet
 * unless a test turns drums on. The tests cover which notes each step sounds, the dot, measure and
 * row counters the activity keeps, the highlighted buttons in the editor, viewer and sequencer,
 * and pause, stop and looping.
 */
package com.example.chordsplayer;

import android.os.Looper;

import net.raltenix.chordsplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Integer division: 60000 / 90 gives 666 ms for one beat.
     */
    static final long BEAT = 60000 / 90; // a new song's tempo is 90

    MainActivity activity;
    AppRun.Synth synth;

    @Before
    public void start() {
        activity = AppRun.start().get();
        synth = AppRun.synth;
        activity.oSong.setDrumActive(false);
    }

    void beats(double beats) {
        // The extra millisecond carries the clock past a step due exactly at that beat count; e.g.
        // beats(1.5) idles 999 + 1 = 1000 ms, and beats(0) only runs what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (beats * BEAT) + 1));
    }

    ChordDot firstDot() {
        return activity.oSong.getSequence(0).getMeasure(0).getChordDot(0);
    }

    @Test
    public void playSoundsTheChordsDotByDotAndHighlightsThem() {
        activity.oSong.getSequencer().addSequence(0); // a second row
        activity.findViewById(R.id.transport_play).performClick();
        beats(0);
        // notesOn(0) lists the note-on keys sent on channel 0, in order.
        assertEquals(Arrays.asList(60), synth.notesOn(0)); // C, the first note of "Down"
        beats(3);
        // one note a beat, each released after one step; the next measure's empty dot ends the chord
        assertEquals(Arrays.asList(60, 64, 67, 72), synth.notesOn(0));
        // After 3 beats, the fourth dot (index 3) of the first measure is playing.
        assertEquals(3, activity.CurrentDotId);
        assertEquals(0, activity.CurrentMeasureId);

        SequenceFragment editor = AppRun.openSequence(activity, 0);
        // Five beats in, measure 1 dot 1 is playing, whose editor button is 1 × 4 + 1 = 5, while
        // the button before it is no longer lit.
        beats(2); // measure 1, dot 1
        assertEquals(1, activity.CurrentMeasureId);
        assertEquals(1, activity.CurrentDotId);
        assertTrue(editor.ChordDotsButtons.get(5).isPressed());
        assertFalse(editor.ChordDotsButtons.get(4).isPressed());
        // No fifth note, since the second measure's dots are empty.
        assertEquals(4, synth.notesOn(0).size());

        // Opening the editor loops its sequence; stopping that loop lets playback reach the second
        // row.
        activity.StopLoopSequence();
        FragmentUtils.showInfosDialogFragment(activity, false);
        // 0 + 3 + 2 + 11 = 16 beats, the full 4 measures of 4 beats of the first row.
        beats(11); // past the 4 measures: the second row
        assertEquals(1, activity.CurrentSequenceCpt);
        InfosFragment viewer = (InfosFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(InfosFragment.TAG);
        assertTrue(viewer.SequencesButtons.get(1).isPressed());
        // The viewer's dot buttons run four to a measure, so a dot's index is measure × 4 + dot.
        assertTrue(viewer.DotsButtons.get(activity.CurrentMeasureId * 4 + activity.CurrentDotId).isPressed());
    }

    @Test
    public void notesStackFromTheRootWithPitchAndIntervalsBeyondAnOctave() {
        activity.oSong.setPitch(2);
        firstDot().setTonalId(5); // D
        firstDot().setScaleId(ChordsArray.list.indexOf(EnumScale.Chordm7));
        firstDot().setStrummingEnum(EnumStrumming.all);
        // With all as the strumming, every note of the chord is sent at the first step, so
        // beats(0) already sees all eight.
        activity.play();
        beats(0);
        // E (D + pitch 2) minor 7th: 0 3 7 10, then again an octave up
        assertEquals(Arrays.asList(64, 67, 71, 74, 76, 79, 83, 86), synth.notesOn(0));
    }

    @Test
    public void aNullStepIsARestAndNotesRingTheirLength() {
        firstDot().setStrummingEnum(EnumStrumming.tonal_break_rest);
        // With a length of 2 the root still sounds during the rest step, so there is no note-off
        // for 60 at 1.5 beats and one after 2.5.
        firstDot().setChordsArpeggioLenght(2);
        activity.play();
        beats(1.5);
        assertEquals(Collections.singletonList(60), synth.notesOn(0));
        assertEquals(0, countNotesOff(60)); // still ringing in the rest
        beats(1);
        assertEquals(8, synth.notesOn(0).size());
        assertEquals(1, countNotesOff(60));
    }

    int countNotesOff(int note) {
        int n = 0;
        for (int[] m : synth.sent) {
            // Status 0x80 is a note-off on channel 0, and m[1] is its key.
            if (m[0] == 0x80 && m[1] == note) n++;
        }
        return n;
    }

    @Test
    public void theSongStopsAtItsEndUnlessItLoops() {
        activity.play();
        // 15.5 beats falls in the last of the four measures; one more beat passes the end, and
        // without looping the player pauses and rewinds to measure 0 of row 0.
        beats(15.5);
        assertEquals(3, activity.CurrentMeasureId);
        beats(1);
        assertTrue(activity.mPlayerPaused);
        assertEquals(0, activity.CurrentMeasureId);
        assertEquals(0, activity.CurrentSequenceCpt);

        activity.mPlayerloop = true;
        // With looping on, 16.5 beats wraps to measure 0 and sounds C again: 4 notes from the
        // first run plus 4 and 60 from this one make nine.
        activity.play();
        beats(16.5);
        assertFalse(activity.mPlayerPaused);
        assertEquals(0, activity.CurrentMeasureId);
        assertEquals(Arrays.asList(60, 64, 67, 72, 60, 64, 67, 72, 60), synth.notesOn(0));
    }

    @Test
    public void pauseHoldsStopRewindsAndOneSequenceLoops() {
        activity.oSong.addSequence("second"); // no chord in it
        activity.play();
        beats(1.5);
        // Paused at 1.5 beats, after notes 60 and 64; for the next 4 beats no message is sent and
        // the dot stays at 1.
        activity.pause(); // between the first chord's second and third step
        int sent = synth.sent.size();
        beats(4);
        assertEquals(sent, synth.sent.size());
        assertEquals(1, activity.CurrentDotId);
        activity.play();
        // Play resumes at the paused step, so 0.6 beats later dot 2 sounds 67 instead of the chord
        // starting over.
        beats(0.6);
        assertEquals(2, activity.CurrentDotId);
        assertEquals(Arrays.asList(60, 64, 67), synth.notesOn(0)); // the chord goes on

        activity.LoopSequence(0);
        // With row 0 looped, about 16.1 beats in all wraps back to measure 0 of row 0.
        beats(14);
        assertEquals(0, activity.CurrentSequenceCpt); // the second row is not reached
        assertEquals(0, activity.mPlayerSequenceId);
        assertEquals(0, activity.CurrentMeasureId);
        activity.StopLoopSequence();
        // Once the loop is stopped, 16 more beats carry playback into the second row.
        beats(16);
        assertEquals(1, activity.CurrentSequenceCpt);
        assertEquals(1, activity.mPlayerSequenceId);

        // Stop pauses and also rewinds all three counters, unlike pause, which keeps its place.
        activity.stop();
        assertTrue(activity.mPlayerPaused);
        assertEquals(0, activity.CurrentSequenceCpt);
        assertEquals(0, activity.mPlayerSequenceId);
        assertEquals(0, activity.CurrentMeasureId);

        // the editor loops row 2; back in the sequencer, play follows the rows again
        SequencerFragment sequencer = (SequencerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SequencerFragment.TAG);
        // The sequencer screen was built before addSequence, so it is refreshed to get a button
        // for the new row.
        sequencer.refreshUI(); // the row added above
        AppRun.openSequence(activity, 1);
        // Leaving the editor must end the loop it set on row 2, so play starts again from row 1
        // and lights each row's button as it plays.
        activity.onBackPressed();
        AppRun.idle();
        int played = synth.notesOn(0).size();
        activity.findViewById(R.id.transport_play).performClick();
        beats(0);
        assertEquals(played + 1, synth.notesOn(0).size()); // the first row's C
        assertTrue(sequencer.SequencesButtons.get(0).isPressed());
        beats(16);
        assertEquals(1, activity.mPlayerSequenceId);
        assertTrue(sequencer.SequencesButtons.get(1).isPressed());
    }

    @Test
    public void drumsSoundOnlyWhileOn() {
        // A hi-hat precision of 2 gives two hi-hat hits a beat.
        activity.oSong.getSequence(0).setHitHatPrecision(2);
        activity.play();
        beats(2);
        assertTrue(synth.notesOn(9).isEmpty());
        activity.stop();
        activity.oSong.setDrumActive(true);
        activity.play();
        // 1.9 beats covers the hits at 0, 0.5, 1 and 1.5 and stops before the one at 2; 36 and 42
        // are the General MIDI keys on the percussion channel 9.
        beats(1.9);
        // bass drum on the first beat, closed hi-hat every half beat
        assertEquals(Arrays.asList(36, 42, 42, 42, 42), synth.notesOn(9));
    }
}
