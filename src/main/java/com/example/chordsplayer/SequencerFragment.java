/*
 * Shows the song's play order as one row per sequencer entry. Each row has a numbered title button
 * that opens the sequence editor, a more button that opens a selection dialog for that position,
 * and a menu offering copy, delete and shared copy. refreshUI rebuilds every row from the
 * Sequencer of mActivity.oSong. It runs when the view is created and whenever a local
 * "REFRESH_SEQUENCER_FRAGMENT" broadcast arrives, through a receiver registered in onAttach and
 * removed in onDetach. Each edit changes the Sequencer, rebuilds the rows, shows a toast and
 * broadcasts "REFRESH_INFOS_FRAGMENT".
 */
package com.example.chordsplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.raltenix.chordsplayer.R;

public class SequencerFragment extends Fragment {
	public static final String TAG = "sequencer_fragment";
	/**
	 * Holds the title buttons in row order, so list index i is sequencer position i; hightLight
	 * depends on this, and refreshUI replaces the list.
	 */
	List<Button> SequencesButtons;

	MainActivity mActivity;
	ViewGroup mRootView;
	LinearLayout SequencesLayout;
	BroadcastReceiver mRefreshBroadcastReceiver;
	/**
	 * Position of the currently pressed button, reset to 0 each time the view is created.
	 */
	int lastHightLightSequenceIndex = 0;

	public SequencerFragment() {
		// Created once in the constructor, so onAttach and onDetach register and unregister the
		// same receiver instance.
		mRefreshBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshUI();
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		SequencesButtons = new ArrayList<Button>();
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sequencer, menu);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_sequencer,
				container, false);

		SequencesLayout = mRootView
				.findViewById(R.id.layoutSequences);

		lastHightLightSequenceIndex = 0;

		mActivity.StopLoopSequence();
		refreshUI();

		ActionBar oActionBar = mActivity.getSupportActionBar();
		if (oActionBar != null) {
			oActionBar.setTitle(mActivity.oSong.getDisplayTitle());
			oActionBar.setSubtitle(R.string.activity_sequencer_title);
		}
		mActivity.showTransportControl(true);
		return mRootView;
	}

	public void refreshUI() {
		// A broadcast can arrive while no activity is attached or before the layout exists; the
		// guard skips rebuilding in both cases.
		if (getActivity() != null && SequencesLayout != null) {
			SequencesLayout.removeAllViews();
			if (mActivity.oSong == null) {
				Log.d("TRACE",
						"ActivitySequencer::refreshUI mActivity.oSong is NULLLLLLLL");
			}
			SequencesButtons = new ArrayList<Button>();
			for (int i = 0; i < mActivity.oSong.getSequencer().getNbSequences(); i++) {
				// les sequence
				LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout rowLayout = new LinearLayout(getActivity());

				SequencesLayout.addView(rowLayout, rowLayoutParam);

				// Resolves the id at position i to its Sequence through the song's index lookup;
				// rows that share an id show the same Sequence.
				Sequence oSequence = mActivity.oSong
						.getSequence(mActivity.oSong
								.getSequenceIndex(mActivity.oSong.getSequencer()
										.getSequenceId(i)));
				// Final copies for the listeners: the id drives editing and copying, while the row
				// position drives delete, shared copy and the selection dialog.
				final int finalSequenceId = oSequence.getId();
				final int index = i;

				// first the title button
				LinearLayout.LayoutParams titleButtonParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

				Button button = new Button(getActivity());
				button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				SequencesButtons.add(button);
				rowLayout.addView(button, titleButtonParam);

				// Numbering is 1-based, so row 0 shows as "1. " followed by the title.
				button.setText((i + 1) + ". " + oSequence.getDisplayTitle());
				button.setSingleLine(true);
				button.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The sequence to edit is recorded on the activity before the editor
						// fragment is shown.
						mActivity.currentSequenceEdit = finalSequenceId;
						FragmentUtils.showSequenceFragment(mActivity);
					}
				});

				// the ... button
				LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				ImageButton buttonPopup = new ImageButton(getActivity());
				buttonPopup.setImageResource(R.drawable.ic_menu_more);
				rowLayout.addView(buttonPopup, buttonParam);
				buttonPopup.setOnClickListener((new ImageButton.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentUtils.showSelectSequenceDialogFragment(
								mActivity, index);
					}
				}));

				// the menu button
				ImageButton buttonMenu = new ImageButton(getActivity());
				buttonMenu.setImageResource(R.drawable.ic_menu_menu);
				rowLayout.addView(buttonMenu, buttonParam);
				buttonMenu.setOnClickListener((new ImageButton.OnClickListener() {

					public void onClick(View v) {

						PopupMenu popup = new PopupMenu(getActivity(), v);
						MenuInflater inflater = popup.getMenuInflater();
						inflater.inflate(R.menu.sequencer_sequence_menu,
								popup.getMenu());

						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								popup.dismiss();
								int itemID = item.getItemId();
								switch (itemID) {
								case R.id.copy:
									mActivity.oSong
											.duplicateSequence(finalSequenceId);
									refreshUI();
									Toast.makeText(
											getActivity(),
											R.string.message_sequence_duplicated,
											Toast.LENGTH_SHORT).show();
									// This broadcast matches the receiver this fragment
									// registered, so the list is rebuilt a second time.
									LocalBroadcastManager
											.getInstance(getActivity())
											.sendBroadcast(
													new Intent(
															"REFRESH_SEQUENCER_FRAGMENT"));
									break;
								case R.id.delete:
									deleteSequence(index);
									break;
								case R.id.shared_copy:
									// Inserts the same id at this row's position, so two rows
									// share one Sequence and the current row moves down; row 2
									// holding id 7 gives rows 2 and 3 both holding id 7.
									addSequence(finalSequenceId, index);
									break;

								default:
									break;// do nothing
								}
								return true;
							}
						});

						popup.show();

					}

				}));
			}
			// Rebuilding drops the pressed state, so the first row is pressed again; with no rows,
			// hightLight presses nothing.
			hightLight(0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// register this broadcast Receiver to listen to refresh requests
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				mRefreshBroadcastReceiver,
				new IntentFilter("REFRESH_SEQUENCER_FRAGMENT"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// unregister the Broadcast receiver
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
				mRefreshBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The new entry goes at position index, and the entry there moves down one.
	 */
	protected void addSequence(int SequenceID, int index) {
		mActivity.oSong.getSequencer().addSequence(SequenceID, index);
		refreshUI();
		Toast.makeText(getActivity(), R.string.message_sequence_added,
				Toast.LENGTH_SHORT).show();
		// Tells other screens listening for this action that the play order changed.
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
				new Intent("REFRESH_INFOS_FRAGMENT"));
	}

	protected void deleteSequence(int index) {
		// The id is read before deleting, because after the shift this position holds the next
		// entry.
		int sequenceId = mActivity.oSong.getSequencer().getSequenceId(index);
		if (mActivity.oSong.getSequencer().deleteSequence(index)) {
			Toast.makeText(getActivity(), R.string.message_sequence_deleted,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(),
					R.string.message_sequence_not_deleted, Toast.LENGTH_SHORT)
					.show();
		}
		// Runs after the removal, so the count covers only the entries that are left.
		checkUnusedSequences(sequenceId);
		refreshUI();
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
				new Intent("REFRESH_INFOS_FRAGMENT"));
	}

	/**
	 * Counts the entries still using the id; when none is left, the Sequence itself is removed
	 * from the song.
	 */
	protected void checkUnusedSequences(int SequenceID) {
		int nb = 0;
		for (int i = 0; i < mActivity.oSong.getSequencer().getNbSequences(); i++) {
			if (mActivity.oSong.getSequencer().getSequenceId(i) == SequenceID) {
				nb++;
			}
		}
		if (nb == 0) {
			mActivity.oSong.deleteSequence(mActivity.oSong
					.getSequenceIndex(SequenceID));
		}
	}

	public void hightLight(int index) {
		// Releases the previously pressed button when its position still exists in the rebuilt
		// list.
		if (lastHightLightSequenceIndex >= 0
				&& lastHightLightSequenceIndex < SequencesButtons.size()
				&& SequencesButtons.get(lastHightLightSequenceIndex) != null) {
			SequencesButtons.get(lastHightLightSequenceIndex).setPressed(false);
		}
		if (index < SequencesButtons.size()) {
			SequencesButtons.get(index).setPressed(true);
		}
		// The index is stored even when it is past the end, so the next call's range check skips
		// it.
		lastHightLightSequenceIndex = index;
	}
}
