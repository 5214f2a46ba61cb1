/*
 * Robolectric check that a fresh app start lands on the sequencer screen with the new song:
 * default title, a "Sequencer" subtitle and exactly one row in the sequence list.
 */
package com.example.chordsplayer;

import android.widget.Button;
import android.widget.LinearLayout;

import net.raltenix.chordsplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheNewSongInTheSequencer() {
        MainActivity activity = AppRun.start().get();

        assertEquals("No title", activity.getSupportActionBar().getTitle());
        assertEquals("Sequencer", activity.getSupportActionBar().getSubtitle());
        LinearLayout rows = activity.findViewById(R.id.layoutSequences);
        assertEquals(1, rows.getChildCount());
        // Each row is a LinearLayout whose first child is its title button, which shows the row's
        // numbered label.
        Button title = (Button) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        assertEquals("1. No  name (0)", title.getText().toString());
    }
}
