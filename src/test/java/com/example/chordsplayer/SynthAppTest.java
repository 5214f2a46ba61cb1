/*
 * Checks under Robolectric that the song settings screen lists the programs of the loaded sound
 * font and sends the chosen one to the synth. AppRun.synth exposes the synth's received messages
 * and channel presets. The second test builds its own SoundFont 2 file from RIFF chunks with
 * soundFont, chunk, list and concat, and writes it where the next start loads it.
 */
package com.example.chordsplayer;

import android.widget.Spinner;

import net.raltenix.chordsplayer.R;
import net.raltenix.fluidsynth.FluidSynthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SynthAppTest {

    @Test
    public void theSongSettingsListTheSoundFontsProgramsAndSendTheChosenOne() {
        MainActivity activity = AppRun.start().get();
        // once the bundled sound font has loaded, the song's program goes to the chord channel
        assertArrayEquals(new int[]{0xC0, 0, 0}, AppRun.synth.sent.get(0));

        activity.onDrawerItemSelected(R.id.nav_song);
        AppRun.idle();
        Spinner programs = activity.findViewById(R.id.programNumberSpinner);
        assertEquals(128, programs.getCount());
        // The bundled font fills the spinner with 128 bank 0 programs. Labels count from 1 while
        // programs count from 0, so position 25 reads "26. Steel Guitar".
        assertEquals("26. Steel Guitar", programs.getItemAtPosition(25));
        for (int i = 0; i < 128; i++) {
            assertEquals(i + 1 + ".", programs.getItemAtPosition(i).toString().split(" ")[0]);
        }

        // Picking position 25 sets the song's program to 25 and sets the synth's channel 0 preset
        // to match.
        programs.setSelection(25);
        AppRun.idle();
        assertEquals(25, activity.oSong.getProgramNumber());
        assertEquals(25, AppRun.synth.getChannelPreset(0).num);
    }

    @Test
    public void aSoundFontWithoutSomeProgramsShowsTheSongsOwnOne() throws Exception {
        // the process has one native synth: the sound font that an earlier test loaded goes with it
        Robolectric.buildService(FluidSynthService.class).create().destroy();
        FileOutputStream out = new FileOutputStream(new File(
                RuntimeEnvironment.getApplication().getCacheDir(), MainActivity.SOUND_FONT_ASSET));
        // Only programs 0 and 6 exist in this font. It is written to the cache directory under
        // MainActivity.SOUND_FONT_ASSET, which the next start loads.
        out.write(soundFont("Piano", 0, "Harpsichord", 6));
        out.close();
        MainActivity activity = AppRun.start().get();
        activity.oSong.setProgramNumber(6);

        activity.onDrawerItemSelected(R.id.nav_song);
        AppRun.idle();
        Spinner programs = activity.findViewById(R.id.programNumberSpinner);
        // The spinner lists just the font's two programs. The selection shows the song's program 6
        // as "7. Harpsichord" and leaves the program unchanged.
        assertEquals(2, programs.getCount());
        assertEquals("7. Harpsichord", programs.getSelectedItem());
        assertEquals(6, activity.oSong.getProgramNumber());
    }

    /** A SoundFont 2 file whose bank 0 presets, given as name and program, have no zones. */
    static byte[] soundFont(Object... presets) {
        // Holds one 38-byte phdr record per name and program pair, plus the terminal "EOP" record.
        // Arguments must alternate String and Integer, and an odd count fails on the missing
        // program.
        ByteBuffer phdr = ByteBuffer.allocate(38 * (presets.length / 2 + 1)).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < presets.length; i += 2) {
            // The name is cut or zero-padded to 20 bytes, then followed by the 16-bit program.
            // Skipping 16 bytes leaves the bank, the bag index and the rest at 0.
            phdr.put(Arrays.copyOf(((String) presets[i]).getBytes(), 20)).putShort((short) (int) (Integer) presets[i + 1]);
            phdr.position(phdr.position() + 16);
        }
        phdr.put("EOP".getBytes());
        byte[] info = list("INFO", chunk("ifil", new byte[]{2, 0, 1, 0}));
        byte[] sdta = list("sdta", chunk("smpl", new byte[2]));
        // Every other pdta subchunk holds only a terminal record, at its SoundFont 2 record size,
        // so no preset has any zone.
        byte[] pdta = list("pdta", chunk("phdr", phdr.array()), chunk("pbag", new byte[4]),
                chunk("pmod", new byte[10]), chunk("pgen", new byte[4]),
                chunk("inst", Arrays.copyOf("EOI".getBytes(), 22)), chunk("ibag", new byte[4]),
                chunk("imod", new byte[10]), chunk("igen", new byte[4]),
                chunk("shdr", Arrays.copyOf("EOS".getBytes(), 46)));
        // The whole file is a RIFF chunk of form "sfbk" holding the INFO, sdta and pdta lists in
        // that order.
        return chunk("RIFF", concat("sfbk".getBytes(), info, sdta, pdta));
    }

    /**
     * Builds a 4-byte id, a little-endian 32-bit data length, then the data. The id must be four
     * bytes or the buffer overflows.
     */
    static byte[] chunk(String id, byte[] data) {
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(id.getBytes()).putInt(data.length).put(data).array();
    }

    /**
     * A LIST chunk's data starts with its 4-byte type, followed by the given chunks.
     */
    static byte[] list(String type, byte[]... chunks) {
        return chunk("LIST", concat(type.getBytes(), chunks));
    }

    static byte[] concat(byte[] first, byte[]... rest) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(first, 0, first.length);
        for (byte[] b : rest) {
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }
}
