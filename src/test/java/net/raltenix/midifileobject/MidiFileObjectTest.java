/*
 * Builds Standard MIDI Files in memory and checks how MidiFileObject parses them. The tests cover
 * per-track, per-channel and per-drum counts, the tempo, time and key signature maps, lyrics and
 * text events, refusal of bad input, and the find lookups by tick. track, chunk and file assemble
 * the bytes, and SONG is one three-track format 1 file that several tests load.
 */
package net.raltenix.midifileobject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidiFileObjectTest {

    /** A track chunk from events written as ints, with "~text" standing for its Latin-1 bytes. */
    private static byte[] track(Object... events) {
        // Each Integer is written as one byte, so delta times above 127 must already be split into
        // variable-length bytes. A text's length is one byte too, so texts must be shorter than
        // 128 bytes.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object e : events) {
            if (e instanceof String) {
                byte[] text = ((String) e).substring(1).getBytes(StandardCharsets.ISO_8859_1);
                body.write(text.length);
                body.write(text, 0, text.length);
            } else {
                body.write((Integer) e);
            }
        }
        // Events come only from the arguments, so the end-of-track meta event must be passed like
        // any other.
        return chunk("MTrk", body.toByteArray());
    }

    private static byte[] chunk(String type, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the first four bytes of type, then the body length as a big-endian 32-bit number,
        // then the body.
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        for (int shift = 24; shift >= 0; shift -= 8) out.write(body.length >> shift);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] file(int tracks, byte[]... chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The track count is one byte, so at most 255. file(0) gives the trackless file the
        // refusal test uses.
        byte[] header = chunk("MThd", new byte[] {0, 1, 0, (byte) tracks, 0x01, (byte) 0xE0}); // format 1, 480 ticks
        out.write(header, 0, header.length);
        for (byte[] c : chunks) out.write(c, 0, c.length);
        return out.toByteArray();
    }

    /** Conductor, piano (channel 0, text lyrics) and drums (channel 9, Lyrics events); 4320 ticks long. */
    static final byte[] SONG = file(3,
            track(0, 0xFF, 0x03, "~Conductor",
                    0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20,             // 500000 us: 120 bpm
                    0, 0xFF, 0x58, 4, 3, 2, 24, 8,                  // 3/4
                    0, 0xFF, 0x59, 2, 0xFF, 0,                      // F major
                    0, 0xFF, 0x01, "~@TMy song",
                    0x8B, 0x20, 0xFF, 0x51, 3, 0x0A, 0x2C, 0x2B,    // tick 1440: 666667 us, 90 bpm
                    0x8B, 0x20, 0xFF, 0x58, 4, 4, 2, 24, 8,         // tick 2880: 4/4
                    0, 0xFF, 0x59, 2, 2, 1,                         // B minor
                    0, 0xFF, 0x2F, 0),
            track(0, 0xFF, 0x03, "~Piano",
                    0, 0xC0, 4,
                    0, 0xB0, 7, 100, 0, 10, 64,                     // running status
                    0, 0x90, 60, 100,
                    0, 0xFF, 0x01, "~\\Hel",
                    0, 0xF0, 3, 0x7E, 0x7F, 0xF7,                   // sysex
                    0x81, 0x70, 0xFF, 0x01, "~lo ",
                    0x81, 0x70, 0x90, 60, 0, 0, 64, 90,             // tick 480: velocity 0, then E
                    0, 0xFF, 0x01, "~/d\u00e9j\u00e0 ",
                    0x81, 0x70, 0xFF, 0x01, "~vu",
                    0x81, 0x70, 0xB0, 7, 80,                        // tick 960
                    0, 0x80, 64, 0,
                    0x83, 0x60, 0xC0, 5,                            // tick 1440
                    0, 0xFF, 0x2F, 0),
            track(0, 0xFF, 0x03, "~Drums",
                    0, 0xC9, 8,
                    0, 0x99, 36, 100, 0x81, 0x70, 36, 0, 0x81, 0x70, 42, 80, 0x81, 0x70, 42, 0,
                    0x85, 0x50, 0xFF, 0x05, "~\rGar\u00e7on ",      // tick 1440
                    0x81, 0x70, 0xFF, 0x05, "~\u00e9t\u00e9",
                    0x94, 0x50, 0xFF, 0x2F, 0));                    // ends at tick 4320

    /**
     * Parses from a stream under a fixed path. Callers check isLoaded because the result of
     * loadSong is dropped here.
     */
    static MidiFileObject load(byte[] bytes) {
        MidiFileObject midi = new MidiFileObject();
        midi.loadSong(new ByteArrayInputStream(bytes), "dir/song.mid");
        return midi;
    }

    @Test
    public void loadSong_summarisesTracksChannelsTempoSignaturesAndLyrics() {
        MidiFileObject midi = load(SONG);

        assertTrue(midi.isLoaded());
        assertEquals(1, midi.getType());
        assertEquals(480, midi.getResolution());
        assertEquals(4320, midi.getLengthInTicks());
        assertEquals(3, midi.Tracks.length);
        int[][] counts = new int[3][];
        for (int t = 0; t < 3; t++) {
            MidiFileObjectTrack track = midi.Tracks[t];
            counts[t] = new int[] {track.getEventsCount(), track.getChannelEventsCount(), track.getNoteOnEventsCount()};
        }
        // Each track gives events, channel events and note ons. The piano's velocity-0 note on
        // counts as a channel event but not as a note on, so the piano has two note ons. The drums
        // likewise have two, from their two note ons with velocity.
        assertArrayEquals(new int[][] {{8, 0, 0}, {14, 9, 2}, {8, 5, 2}}, counts);
        assertEquals("Drums", midi.Tracks[2].getDecodedName(midi.getCharsetEncoding()));

        // velocity-0 note ons are note offs: counted neither per channel nor per drum, but per pitch class
        assertEquals(2, midi.Channels[0].getNoteOnCount());
        // Note 60 counts once on channel 0 despite two note ons. Channel 0 reports program 4, the
        // first it got, not the 5 set at tick 1440.
        assertEquals(1, midi.Channels[0].NotesValuesCount[60]);
        assertEquals(4, midi.Channels[0].getProgramNumber());
        assertEquals(2, midi.Channels[9].getNoteOnCount());
        assertEquals(1, midi.Drums[36].getNotesCount());
        assertEquals(1, midi.Drums[42].getNotesCount());
        // Pitch class 0 gets both note ons of note 60, velocity 0 included, and class 4 gets note
        // 64. The drums add nothing.
        assertArrayEquals(new int[] {2, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}, midi.getNotesRelativesCpt());

        // tempo segments: 1440 ticks at 120 bpm, then 2880 ticks at 90 bpm
        assertEquals(2, midi.Bpms.size());
        // At 480 ticks per quarter, 1440 ticks are 3 quarters, and at 500000 us each that is 1500
        // ms. Then 2880 ticks are 6 quarters at 666667 us, about 4000 ms, for 5500 ms in all.
        assertEquals(120f, midi.Bpms.get(0).getBpm(), 0.01f);
        assertEquals(1500f, midi.Bpms.get(0).getDurationMilli(), 0.01f);
        assertEquals(1500f, midi.Bpms.get(1).getStartMilli(), 0.01f);
        assertEquals(4000f, midi.Bpms.get(1).getDurationMilli(), 0.01f);
        assertEquals(5500f, midi.getDurationMilli(), 0.01f);

        // 3/4 for two bars of 1440 ticks, then 4/4; F major then B minor
        MidiFileObjectTimeSignature threeFour = midi.TimeSignatures.get(0);
        assertEquals(2, midi.TimeSignatures.size());
        assertEquals(3, threeFour.getNumerator());
        assertEquals(4, threeFour.getRealDenominator());
        // A 3/4 bar is 3 quarters of 480 ticks, so 1440, and 3/4 runs from tick 0 to 2880: 2 bars.
        assertEquals(1440f, threeFour.getBarTickDuration(), 0f);
        assertEquals(2f, threeFour.getNumberOfBars(), 0f);
        assertEquals(2, midi.KeySignatures.size());
        // The F major key byte reads as signed -1. B minor runs from tick 2880 to the song's end
        // at 4320: 1440 ticks.
        assertEquals(-1, midi.KeySignatures.get(0).getKey());
        assertEquals(1440, midi.KeySignatures.get(1).getDurationTick(), 0f);

        // Latin-1 lyrics: the detector's charset decodes the "\", "/" and "\r" led lines
        assertEquals("WINDOWS-1252", midi.getDetectedCharsetEncoding());
        // Piano texts led by "\" or "/" and the drums' Lyrics events join into lines. "\Hel" and
        // "lo " give "Hello ", and "/déjà " and "vu" give "déjà vu".
        assertEquals(3, midi.Lyrics.size());
        String[] lines = new String[3];
        for (int i = 0; i < 3; i++) lines[i] = midi.Lyrics.get(i).getDecodedString(midi.getCharsetEncoding());
        assertArrayEquals(new String[] {"Hello ", "d\u00e9j\u00e0 vu", "Gar\u00e7on \u00e9t\u00e9"}, lines);
        // Only the line led by "\" starts a block; the "/" line does not.
        assertTrue(midi.Lyrics.get(0).isBlockStart());
        assertFalse(midi.Lyrics.get(1).isBlockStart());
        // The conductor's "@TMy song" text is kept whole as the one info text, not as a lyric.
        assertEquals(1, midi.getInfoTextsCount());
        assertEquals(MidiFileObjectInfoText.INFO_TEXT_TYPE_DEFAULT, midi.getInfoText(0).getType());
        assertEquals("@TMy song", midi.getInfoText(0).getDecodedString());
    }

    @Test
    public void loadSong_refusesTruncatedNonMidiOrEmptyStreams() {
        // Cutting the last three bytes drops the final end-of-track event and leaves the last
        // track shorter than its declared length.
        assertFalse(load(Arrays.copyOf(SONG, SONG.length - 3)).isLoaded());
        // A RIFF wave header and a file with no tracks are refused. A null stream returns false
        // and leaves no file path.
        assertFalse(load("RIFF....WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1)).isLoaded());
        assertFalse(load(file(0)).isLoaded());
        MidiFileObject midi = new MidiFileObject();
        assertFalse(midi.loadSong(null, "none.mid"));
        assertNull(midi.getFilePath());
    }

    @Test
    public void find_returnsTheEntryInForceAtATick() {
        MidiFileObject midi = load(SONG);

        // Each lookup returns the entry starting at or before the tick. So a change at 1440 or
        // 2880 applies from that tick, and the previous entry holds until one tick before it.
        assertEquals(500000, midi.findBpm(1439).getMpqn());
        assertEquals(666667, midi.findBpm(1440).getMpqn());
        assertEquals(3, midi.findTimeSignature(2879).getNumerator());
        assertEquals(4, midi.findTimeSignature(2880).getNumerator());
        assertEquals(-1, midi.findKeySignature(2879).getKey());
        assertEquals(2, midi.findKeySignature(2880).getKey());
        // Key signatures from all tracks are merged by tick. The second track's F major at tick 0
        // holds until the first track's D major at 480.
        MidiFileObject keys = load(file(2,
                track(0x83, 0x60, 0xFF, 0x59, 2, 2, 0, 0, 0xFF, 0x2F, 0),   // tick 480: D major
                track(0, 0xFF, 0x59, 2, 0xFF, 0, 0, 0xFF, 0x2F, 0)));       // a later track's tick 0: F major
        assertEquals(-1, keys.findKeySignature(479).getKey());
        assertEquals(2, keys.findKeySignature(480).getKey());

        // Gives one entry per channel that has had a program change, channel 0 before channel 9.
        // At 1440, channel 0's program is 5.
        List<MidiFileObjectProgramChange> programs = midi.findProgramChanges(1439);
        assertEquals(2, programs.size());
        assertEquals(4, programs.get(0).getProgramValue());
        assertEquals(9, programs.get(1).getChannel());
        assertEquals(5, midi.findProgramChanges(1440).get(0).getProgramValue());

        // The result is indexed by channel. Before tick 960, channel 0 holds controller 7 at 100,
        // then controller 10. From tick 960, controller 7 reads 80, and channel 9 has none.
        List<MidiFileObjectController> before = midi.findControllers(959).get(0);
        assertEquals(2, before.size());
        assertEquals(100, before.get(0).getControllerValue());
        assertEquals(10, before.get(1).getControllerNumber());
        assertEquals(80, midi.findControllers(960).get(0).get(0).getControllerValue());
        assertTrue(midi.findControllers(960).get(9).isEmpty());
    }
}
