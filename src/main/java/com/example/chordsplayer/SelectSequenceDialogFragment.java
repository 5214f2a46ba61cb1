/*
 * Lets the user choose which song sequence fills one sequencer slot. The slot is
 * mActivity.currentSequenceSelectSequencerId. refreshUI rebuilds one button per sequence and marks
 * as pressed the button of the sequence the slot already holds. A click stores that sequence's id
 * in the slot, asks SequencerFragment to refresh if it is attached, and closes the dialog.
 * refreshUI runs from onCreateDialog and again from onResume, so mRootView must be inflated before
 * either call.
 */
package com.example.chordsplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import net.raltenix.chordsplayer.R;

/**
 * Use the {@link SelectSequenceDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SelectSequenceDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = "select_sequence_fragment";

    MainActivity mActivity;
    ViewGroup mRootView;

    public SelectSequenceDialogFragment() {
    }

    /**
     * The arguments Bundle is left empty; this class reads no arguments.
     */
    public static SelectSequenceDialogFragment newInstance() {
        SelectSequenceDialogFragment fragment = new SelectSequenceDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The cast requires a MainActivity host, because refreshUI reads the song and the current
        // slot from it.
        mActivity = (MainActivity) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The inflate uses a null parent because the AlertDialog, not a container, holds this
        // view.
        mRootView = (ViewGroup) View.inflate(getActivity(), R.layout.dialog_fragment_select_sequence, null);
        builder.setView(mRootView);
        final Dialog selectSequenceDialog = builder.create();
        selectSequenceDialog.setTitle(getString(R.string.select_sequence));

        refreshUI();

        return selectSequenceDialog;
    }

    public void refreshUI() {
        LinearLayout mSequencesLayout = mRootView.findViewById(R.id.sequences_layout);
        // Clearing the old buttons first keeps the repeated calls from onCreateDialog and onResume
        // from adding duplicates.
        mSequencesLayout.removeAllViews();

        for (int i = 0; i < mActivity.oSong.getNbSequences(); i++) {
            Button sequenceButton = new Button(getActivity());
            sequenceButton.setText(mActivity.oSong.getSequence(i).getDisplayTitle());
            mSequencesLayout.addView(sequenceButton);

            // Gets the sequence id the slot currently holds; the value is the same on every pass
            // of the loop.
            int sequenceId = mActivity.oSong.getSequencer().sequencesIds.get(mActivity.currentSequenceSelectSequencerId);
            // Compares position i with that sequence's index, e.g. if the slot holds id 7 and
            // sequence 7 has index 2, the third button is shown pressed.
            if (i == mActivity.oSong.getSequence(mActivity.oSong.getSequenceIndex(sequenceId)).getIndex()) {
                sequenceButton.setPressed(true);
            }
            // These are copied into finals for the listener, so each button keeps the slot that
            // was current when the buttons were built.
            final int sequencerIndex = mActivity.currentSequenceSelectSequencerId;
            final int index = i;

            sequenceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Writes the chosen sequence's id into the captured slot, then refreshes
                    // SequencerFragment only if the fragment manager finds it under its tag.
                    mActivity.oSong.getSequencer().setSequenceId(sequencerIndex, mActivity.oSong.getSequence(index).getId());
                    SequencerFragment mSequencerViewFragment = (SequencerFragment) mActivity.getSupportFragmentManager().findFragmentByTag(SequencerFragment.TAG);
                    if (mSequencerViewFragment != null) {
                        mSequencerViewFragment.refreshUI();
                    }

                    dismiss();
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Rebuilding on resume picks up sequences or slot contents that changed while the dialog
        // was in the background.
        refreshUI();
        super.onResume();
    }

}
