/*
 * Static helpers put one screen at a time into MainActivity's R.id.fragment_container, and each
 * transaction uses only a fade-in enter animation. Top-level screens (about, song loading,
 * sequencer) first clear the back stack and are committed without being added to it. Editing and
 * info screens are pushed onto the back stack, so Back returns to the screen below. Several
 * helpers also copy the ids being edited into MainActivity fields before they create the fragment.
 */
package com.example.chordsplayer;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.raltenix.chordsplayer.R;

class FragmentUtils {

    static void showAboutFragment(@NonNull MainActivity activity) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // popBackStack only queues an asynchronous pop, so getBackStackEntryCount does not change
        // during the loop and one pop is queued per entry. With three entries, three pops are
        // queued ahead of the replace below and run before it.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The arguments are the enter, exit, pop-enter and pop-exit animations, and 0 means no
        // animation for the last three.
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        transaction.replace(R.id.fragment_container, AboutFragment.newInstance(), AboutFragment.TAG)
                .commit();
    }

    static void showChordDotFragment(@NonNull MainActivity activity,
                                     int currentChordDotEditSequenceId,
                                     int currentChordDotEditMeasureId,
                                     int currentChordDotEditDotId) {
        // The ids are stored on the activity and also passed as fragment arguments, so both hold
        // the same chord dot position.
        activity.currentChordDotEditSequenceId = currentChordDotEditSequenceId;
        activity.currentChordDotEditMeasureId = currentChordDotEditMeasureId;
        activity.currentChordDotEditDotId = currentChordDotEditDotId;

        FragmentTransaction transaction =
                activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        transaction.replace(R.id.fragment_container,
                ChordDotFragment.newInstance(currentChordDotEditSequenceId,
                        currentChordDotEditMeasureId, currentChordDotEditDotId),
                ChordDotFragment.TAG)
                .addToBackStack(null).commit();
    }

    static void showInfosDialogFragment(@NonNull MainActivity activity, boolean popBackStack) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // When popBackStack is true, the top entry is removed first. The infos screen then takes
        // that screen's place instead of stacking on it.
        if (popBackStack){
            fragmentManager.popBackStack();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        Fragment newFragment = new InfosFragment();
        transaction.replace(R.id.fragment_container,
                newFragment, InfosFragment.TAG)
                .addToBackStack(null)
                .commit();
    }


    static void showInfosPianoFragment(@NonNull MainActivity activity) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Pops without a condition, so the piano info screen takes the place of the top back-stack
        // entry rather than adding a level.
        fragmentManager.popBackStack();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        transaction.replace(R.id.fragment_container,
                new InfosPianoFragment(),
                InfosPianoFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    static void showSelectSequenceDialogFragment(@NonNull MainActivity activity, int sequencerIndex) {
        // newInstance takes no arguments, so the sequencer row is only available through this
        // activity field.
        activity.currentSequenceSelectSequencerId = sequencerIndex;
        DialogFragment dialog = SelectSequenceDialogFragment.newInstance();

        // Shown as a dialog through the fragment manager, so the screen in fragment_container
        // stays in place underneath it.
        dialog.show(activity.getSupportFragmentManager(), SelectSequenceDialogFragment.TAG);
    }


    static void showMeasureDialogFragment(@NonNull MainActivity activity,
                                          int currentChordDotEditSequenceId,
                                          int currentChordDotEditMeasureId) {

        // Only the sequence and measure are stored here, and currentChordDotEditDotId keeps
        // whatever value it had before.
        activity.currentChordDotEditSequenceId = currentChordDotEditSequenceId;
        activity.currentChordDotEditMeasureId = currentChordDotEditMeasureId;

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);

        transaction.replace(R.id.fragment_container,
                MeasureSettingsFragment.newInstance(
                        currentChordDotEditSequenceId,
                        currentChordDotEditMeasureId),
                MeasureSettingsFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    static void showSequenceFragment(@NonNull MainActivity activity) {
        FragmentTransaction transaction =
                activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        // Pushed with a null back-stack name, so the entry can be popped by position but not by
        // name.
        transaction.replace(R.id.fragment_container, new SequenceFragment(), SequenceFragment.TAG)
                .addToBackStack(null).commit();
    }

    static void showLoadSongDialogFragment(@NonNull MainActivity activity) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Same full clear as in showAboutFragment, so the load screen becomes the root with
        // nothing below it on the back stack.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        transaction.replace(R.id.fragment_container,
                new LoadSongFragment(), LoadSongFragment.TAG)
                .commit();
    }


    static void showSequencerFragment(@NonNull MainActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        transaction.replace(R.id.fragment_container,
                new SequencerFragment(), SequencerFragment.TAG)
                .commit();
    }

    /**
     * Only the sequence id is passed as an argument, and unlike the chord dot and measure helpers,
     * this one sets no activity field.
     */
    static void showSequenceSettingsFragment(@NonNull MainActivity activity, int sequenceId) {
        FragmentTransaction transaction =
                activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        transaction.replace(R.id.fragment_container,
                SequenceSettingsFragment.newInstance(sequenceId),
                SequenceSettingsFragment.TAG)
                .addToBackStack(null).commit();
    }

    static void showSongDialogFragment(@NonNull MainActivity activity) {
        FragmentTransaction transaction =
                activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, 0, 0, 0);
        transaction.replace(R.id.fragment_container, new SongFragment(), SongFragment.TAG)
                .addToBackStack(null).commit();
    }


}
