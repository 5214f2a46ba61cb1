/*
 * Loads the MIDI file named by the system property "midi" into a MidiFileObject, then prints its
 * header figures. After that it prints one line per track, tempo, time signature, key signature,
 * channel with program changes and lyric line, and ends with the detected encoding. If the
 * property is missing or loadSong returns false, it prints one notice and returns without
 * asserting anything.
 */
package net.raltenix.midifileobject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example caller of the MIDI file library: prints the summary of the .mid file named by the
 * system property "midi" (run under Robolectric, since the library logs through android.util.Log):
 * mvn -q test -Dtest=MidiSummary -Dmidi=path/to/file.mid -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MidiSummary {

    @Test
    public void printSummary() throws IOException {
        // Without the property the test prints a hint and returns, so a plain test run needs no
        // file.
        String path = System.getProperty("midi");
        if (path == null) {
            System.out.println("MidiSummary: give the file with -Dmidi=path/to/file.mid");
            return;
        }
        MidiFileObject midi = new MidiFileObject();
        // The try-with-resources closes the stream before any getter below is called.
        try (InputStream stream = new FileInputStream(path)) {
            if (!midi.loadSong(stream, path)) {
                System.out.println(path + ": not a readable MIDI file");
                return;
            }
        }
        // The charset is fetched once and passed to every track-name and lyric decoder below, so
        // all decoded text shares it.
        String charset = midi.getCharsetEncoding();
        System.out.printf("%s: type %d, resolution %d ticks per quarter, %d ticks, %.0f ms%n",
                midi.getFileName(), midi.getType(), midi.getResolution(), midi.getLengthInTicks(), midi.getDurationMilli());
        for (MidiFileObjectTrack track : midi.Tracks) {
            System.out.printf("track %d \"%s\": %d events, %d channel events, %d note ons%n", track.getIndex(),
                    track.getDecodedName(charset), track.getEventsCount(), track.getChannelEventsCount(), track.getNoteOnEventsCount());
        }
        for (MidiFileObjectBpm bpm : midi.Bpms) {
            System.out.printf("tempo %.2f bpm: ticks %d-%d, from %.0f ms for %.0f ms%n",
                    bpm.getBpm(), bpm.getTick(), bpm.getTickEnd(), bpm.getStartMilli(), bpm.getDurationMilli());
        }
        for (MidiFileObjectTimeSignature signature : midi.TimeSignatures) {
            System.out.printf("time signature %d/%d: ticks %d-%d, %.2f bars%n", signature.getNumerator(),
                    signature.getRealDenominator(), signature.getTick(), signature.getTickEnd(), signature.getNumberOfBars());
        }
        for (MidiFileObjectKeySignature key : midi.KeySignatures) {
            // Only a scale of 0 prints as major; any other value prints as minor.
            System.out.printf("key signature %d %s: ticks %d-%d%n", key.getKey(),
                    key.getScale() == 0 ? "major" : "minor", key.getTick(), key.getTickEnd());
        }
        for (MidiFileObjectChannel channel : midi.Channels) {
            // A channel with no program changes prints no line at all.
            if (channel.ProgramChanges.isEmpty()) continue;
            StringBuilder programs = new StringBuilder();
            for (MidiFileObjectProgramChange program : channel.ProgramChanges) {
                // Each entry is a space, the value, '@' and the tick, so program 5 at tick 0
                // appends " 5@0".
                programs.append(' ').append(program.getProgramValue()).append('@').append(program.getTick());
            }
            System.out.printf("channel %d programs (program@tick):%s%n", channel.getIndex(), programs);
        }
        for (MidiFileObjectLyricsLine line : midi.Lyrics) {
            System.out.printf("lyrics %d: %s%n", line.getTick(), line.getDecodedString(charset));
        }
        System.out.println("detected encoding: " + midi.getDetectedCharsetEncoding());
    }
}
