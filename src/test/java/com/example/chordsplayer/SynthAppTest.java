package com.example.chordsplayer;

import android.widget.Spinner;

import net.raltenix.chordsplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals("26. Steel Guitar", programs.getItemAtPosition(25));
        for (int i = 0; i < 128; i++) {
            assertEquals(i + 1 + ".", programs.getItemAtPosition(i).toString().split(" ")[0]);
        }

        programs.setSelection(25);
        AppRun.idle();
        assertEquals(25, activity.oSong.getProgramNumber());
        assertEquals(25, AppRun.synth.getChannelPreset(0).num);
    }
}
