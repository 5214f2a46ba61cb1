package com.example.chordsplayer;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import net.raltenix.chordsplayer.R;

import net.raltenix.fluidsynth.FluidSynthService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of a start under Robolectric: Android would create FluidSynthService and
 * hand its binder to MainActivity's bindService; then the activity starts as Android starts it.
 */
class AppRun {

    /** The real service, noting each MIDI message the app sends it as {status, data1, data2}. */
    public static class Synth extends FluidSynthService {
        final List<int[]> sent = new ArrayList<>();

        @Override
        public void send(byte[] message, int offset, int count) throws IOException {
            sent.add(new int[]{message[offset] & 0xff, message[offset + 1], count == 3 ? message[offset + 2] : 0});
            super.send(message, offset, count);
        }

        /** The notes switched on so far on a channel, in order. */
        List<Integer> notesOn(int channel) {
            List<Integer> notes = new ArrayList<>();
            for (int[] m : sent) {
                if (m[0] == (0x90 | channel) && m[2] > 0) {
                    notes.add(m[1]);
                }
            }
            return notes;
        }
    }

    static Synth synth;

    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        FluidSynthService service = synth = Robolectric.setupService(Synth.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FluidSynthService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Lets the synth's thread finish its work (start, sound font) and the main thread answer. */
    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item of the popup menu shown last, as a user's tap on it would. */
    static void clickPopupItem(int itemId) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /** Opens the sequence editor from a sequencer row's title, as a user's tap does. */
    static SequenceFragment openSequence(MainActivity activity, int row) {
        LinearLayout rows = activity.findViewById(R.id.layoutSequences);
        ((LinearLayout) rows.getChildAt(row)).getChildAt(0).performClick();
        idle();
        return (SequenceFragment) activity.getSupportFragmentManager().findFragmentByTag(SequenceFragment.TAG);
    }

    static void select(MainActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }
}
