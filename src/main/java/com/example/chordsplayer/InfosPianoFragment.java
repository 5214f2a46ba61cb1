/*
 * Shows the song's sequences, the chord dots of the selected sequence and a two-octave piano for
 * the player kept in MainActivity, and drives that player through transport buttons. All playback
 * state lives on the activity: sequence position and id, measure, dot, and the paused and loop
 * flags. The fragment writes that state, then mirrors it through setSelected, which highlights a
 * sequence button, rebuilds the dot rows only when the sequence changes, presses the current dot
 * and colours the piano keys. refreshUI rebuilds the button rows at onStart and on each local
 * REFRESH_INFOS_FRAGMENT broadcast. The piano keys are built once, on the first pre-draw pass,
 * when the container width is known.
 */
package com.example.chordsplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.raltenix.chordsplayer.R;

public class InfosPianoFragment extends Fragment {

	public static final String TAG = "infos_piano_fragment";

	MainActivity mActivity;
	ViewGroup rootView;
	/**
	 * Position in SequencesButtons of the button shown pressed, or -1 for none; highLightSequence
	 * reads it to release the old button.
	 */
	int PreviousSequenceButtonIndex;
	/**
	 * Sequence id whose dots are currently built in measuresLayout; -1 forces the next setSelected
	 * to rebuild them.
	 */
	int PreviousSequenceId;
	/**
	 * Flat index into DotsButtons of the pressed dot, counted measure by measure.
	 */
	int PreviousDotButtonIndex;
    /**
     * Guards loadPiano, because the pre-draw listener calls it before every frame.
     */
    boolean PianoLoaded = false;
    /**
     * Key buttons in the order loadPiano creates them, white and black mixed; hightlightPianoNotes
     * maps list position i to a note, so both methods must keep this order.
     */
    ArrayList<Button> pianoNoteButtons = new ArrayList<Button>();

	HorizontalScrollView sequencesScrollView;
	LinearLayout sequencesLayout;
	List<Button> SequencesButtons;

	HorizontalScrollView MeasuresScrollView;
	LinearLayout measuresLayout;
	List<Button> DotsButtons;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* We have a menu item to show in action bar. */
		setHasOptionsMenu(true);

		// The host must be a MainActivity or this cast throws; onDetach also relies on this
		// reference.
		mActivity = (MainActivity) getActivity();
	}

	/* Create the menu items. */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.infos_piano_fragment_menu, menu);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final ActionBar actionBar = mActivity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		rootView = (ViewGroup) inflater.inflate(R.layout.infos_piano_fragment, container, false);

		// To init Measure and Chords
		PreviousDotButtonIndex = 0;
        PreviousSequenceButtonIndex = -1; // -1 means None sequence
		// Starts empty so highLightDots can bounds-check against it before any dots exist.
		this.DotsButtons = new ArrayList<Button>();

        sequencesScrollView = rootView.findViewById(R.id.sequencesScrollView);
        // Consuming every touch stops the user from scrolling this row; it moves only through
        // smoothScrollTo in highLightSequence.
        sequencesScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
                //  To disable scroll, return true. To enable it, return false
            }
        });
        sequencesLayout = rootView.findViewById(R.id.sequencesLayout);

        // Disable scrolling of the measures scroll view
        MeasuresScrollView = rootView.findViewById(R.id.measuresHorizontalScrollView);
        // Same for the measures row, which follows playback through highLightDots.
        MeasuresScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
                //  To disabled scroll, return true. To enable it, return false
            }
        });
		measuresLayout = rootView.findViewById(R.id.measuresLayout);

		/**
		 * Setting up play/pause button
		 */
        final ImageButton buttonPlayPause = rootView.findViewById(R.id.buttonPause);
		buttonPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows the next available action: pause while playing, play while
				// paused.
				if (mActivity.mPlayerPaused) {
					mActivity.play();
					buttonPlayPause.setImageResource(R.drawable.ic_media_pause);
				}
				else {
					mActivity.pause();
					buttonPlayPause.setImageResource(R.drawable.ic_media_play);
				}
			}
		});

		// Sync the icon with the activity's paused flag whenever the view is created.
		if (mActivity.mPlayerPaused) {
			buttonPlayPause.setImageResource(R.drawable.ic_media_play);
		}

		/**
		 * Setting up buttonStop button
		 */
        final ImageButton buttonStop = rootView.findViewById(R.id.buttonStop);
		buttonStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop acts only while playing, then the icon returns to play.
				if (!mActivity.mPlayerPaused) {
					mActivity.stop();
					buttonPlayPause.setImageResource(R.drawable.ic_media_play);
				}
			}
		});

		/**
		 * Setting up loop button
		 */
        final ImageButton buttonLoop = rootView.findViewById(R.id.buttonLoop);
		buttonLoop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the activity's loop flag and swaps the icon to match it.
				if (!mActivity.mPlayerloop) {
					buttonLoop.setImageResource(R.drawable.ic_menu_loop);
					mActivity.mPlayerloop = true;
				} else {
					buttonLoop.setImageResource(R.drawable.ic_menu_loop_not);
					mActivity.mPlayerloop = false;
				}
			}
		});

        /**
		 * Setting up Sequence Previous button
		 */
        final ImageButton buttonSequencePrevious = rootView.findViewById(R.id.buttonSequencePrevious);
		buttonSequencePrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes sequence only while the synth service is bound; before the first
				// position it wraps to the last, so with 3 sequences position 0 becomes 2.
				if (mActivity.getFluidSynthServiceBound()) {

					if (mActivity.CurrentSequenceCpt > 0) {
						mActivity.CurrentSequenceCpt--;
					} else {
						mActivity.CurrentSequenceCpt = mActivity.oSong.getSequencer().getNbSequences()-1;
					}

					// Resolves the id from the sequencer's order and resets measure, step and dot
					// so playback starts at the sequence's beginning.
					mActivity.mPlayerSequenceId = mActivity.oSong.getSequencer().getSequenceId(mActivity.CurrentSequenceCpt);
                    mActivity.CurrentMeasureId = 0;
                    mActivity.mPlayerMeasureStepCpt = 0;
                    mActivity.CurrentDotId = 0;
                }
			}
		});

        /**
		 * Setting up Sequence Next button
		 */
        final ImageButton buttonSequenceNext = rootView.findViewById(R.id.buttonSequenceNext);
		buttonSequenceNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity.getFluidSynthServiceBound()) {
					// From the last position it wraps to 0, so with 3 sequences position 2 becomes
					// 0.
					if (mActivity.CurrentSequenceCpt < mActivity.oSong.getSequencer().getNbSequences()-1 ) {
						mActivity.CurrentSequenceCpt++;
					} else {
						mActivity.CurrentSequenceCpt = 0;
					}

					mActivity.mPlayerSequenceId = mActivity.oSong.getSequencer().getSequenceId(mActivity.CurrentSequenceCpt);
                    mActivity.CurrentMeasureId = 0;
                    mActivity.mPlayerMeasureStepCpt = 0;
                    mActivity.CurrentDotId = 0;
                }
			}
		});

        // Reset on each view creation: the fragment's fields outlive its view, and a new rootView
        // brings empty key containers that must be filled again.
        PianoLoaded = false;
        pianoNoteButtons = new ArrayList<Button>();
        final ViewTreeObserver viewTreeObserverPiano = rootView.getViewTreeObserver();
        // The listener stays registered, so it runs before every draw and the PianoLoaded flag
        // makes loadPiano run its body only once; returning true lets the draw go ahead.
        viewTreeObserverPiano.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                loadPiano();
                return true;
            }
        });

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs after onCreateView, so the layouts refreshUI fills already exist.
		refreshUI();
	}

	/**
	 * Rebuilds the sequence buttons from the song. Setting PreviousSequenceId to -1 makes
	 * setSelected rebuild the dots row as well, and PreviousSequenceButtonIndex to -1 makes it
	 * highlight the new sequence button.
	 */
	public void refreshUI() {
		
		PreviousSequenceId = -1;
		PreviousSequenceButtonIndex = -1;

		SequencesButtons = new ArrayList<Button>();

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 0, 0);

		sequencesLayout.removeAllViews();
		// Buttons follow the sequencer's play order: position i yields a sequence id, which the
		// song maps to its own storage index to fetch the sequence.
		for (int i = 0;i<mActivity.oSong.getSequencer().getNbSequences();i++) {

			final Button button = new Button(getActivity());

			int sequenceId = mActivity.oSong.getSequencer().getSequenceId(i);

			int index = mActivity.oSong.getSequenceIndex(sequenceId);
            Sequence sequence = mActivity.oSong.getSequence(index);
			String title = sequence.getDisplayTitle();

            button.setSingleLine(true);
            button.setText(title);


			sequencesLayout.addView(button, param);
			SequencesButtons.add(button);
			final int fi = i;
			// Returning true for every event bypasses the button's own press handling, so its
			// pressed look is set only by highLightSequence; the selection itself happens on
			// ACTION_UP.
			SequencesButtons.get(i).setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							if (event.getAction() == MotionEvent.ACTION_UP) {
								// Jumps the player to sequence fi at its start, as the previous
								// and next buttons do, and updates the highlights at once.
								mActivity.CurrentSequenceCpt = fi;
								mActivity.mPlayerSequenceId = mActivity.oSong.getSequencer().getSequenceId(fi);
                                mActivity.CurrentMeasureId = 0;
                                mActivity.mPlayerMeasureStepCpt = 0;
                                mActivity.CurrentDotId = 0;

								setSelected(fi, mActivity.mPlayerSequenceId, mActivity.CurrentMeasureId, mActivity.CurrentDotId);
							}

							return true;
						}
					});

		}

		// With both Previous fields at -1, this call highlights the current button and rebuilds
		// the dots.
		setSelected(mActivity.CurrentSequenceCpt, mActivity.mPlayerSequenceId, mActivity.CurrentMeasureId, mActivity.CurrentDotId);
	}

	public void refreshUIDots(int sequenceId, int measureId, int chordDotId) {

        int index = mActivity.oSong.getSequenceIndex(sequenceId);
        Sequence sequence = mActivity.oSong.getSequence(index);

        // A sequence id the song does not resolve leaves the dot rows untouched.
        if (sequence!=null) {

            // Rows are rebuilt only when the sequence changes; otherwise highLightDots just moves
            // the pressed state.
            if (PreviousSequenceId != sequenceId) {

                DotsButtons = new ArrayList<Button>();
                measuresLayout.removeAllViews();

                // Each measure gets its own full-width horizontal row inside measuresLayout.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, 0, 0, 0);

                // Create the dynamic views
                LinearLayout.LayoutParams paramChord = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
                paramChord.setMargins(0, 0, 0, 0);

                for (int m = 0; m < sequence.getNbMeasures(); m++) {
                    if (this.getActivity() == null) {
                        Log.d("LYDE", "InfosPianoFragment:refreshUIDots getActivity() is NULLL");
                    } else {

                        LinearLayout measureLinearLayout = new LinearLayout(getActivity());
                        measureLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        measuresLayout.addView(measureLinearLayout, param);

                        Measure measure = sequence.getMeasure(m);
                        for (int c = 0; c < measure.getNbDots(); c++) {

                            final Button button = new Button(getActivity(), null, R.attr.MyPadButtonStyle);

                            // Appended measure by measure, dot by dot; highLightDots computes the
                            // same flat index, so both loops must walk in this order.
                            DotsButtons.add(button);
                            if (m == measureId && c == chordDotId) {
                                button.setPressed(true);
                            }

                            ChordDot chordDot = measure.getChordDot(c);
                            // A null dot leaves its button blank; labels are computed from the
                            // song's pitch.
                            if (chordDot != null)
                                button.setText(chordDot.getTitle(mActivity.oSong.getPitch()));

                            measureLinearLayout.addView(button, paramChord);
                        }
                    }

                }
            }
        }
	}

	/**
	 * Order matters: highLightSequence compares against PreviousSequenceButtonIndex and
	 * highLightDots indexes DotsButtons, so both run before the Previous fields are updated, and
	 * the dots are rebuilt before they are highlighted.
	 */
	public void setSelected(int sequenceButtonIndex, int sequenceId, int measureId, int dotId) {

		highLightSequence(sequenceButtonIndex);

		// Refresh if needed, measures and chords
		if (PreviousSequenceId != sequenceId) {
			refreshUIDots(sequenceId, measureId, dotId);
		}
		// Hightlights the current dot
		highLightDots(sequenceId, measureId, dotId);

        // Hightlights the piano keys
        hightlightPianoNotes(sequenceId, measureId, dotId);

		PreviousSequenceButtonIndex = sequenceButtonIndex;
		PreviousSequenceId = sequenceId;
	}

	public void highLightSequence(int buttonId) {

		// Does nothing when the button is already the selected one.
		if ( buttonId != PreviousSequenceButtonIndex ) {

			// The bounds check covers -1 and stale indices left from before a rebuild.
			if ( PreviousSequenceButtonIndex>=0 && PreviousSequenceButtonIndex<SequencesButtons.size()) {
				// Switch off previous highlight
				SequencesButtons.get(PreviousSequenceButtonIndex).setPressed(false);
			}

            if ( buttonId>=0 && buttonId<SequencesButtons.size()) {

                SequencesButtons.get(buttonId).setPressed(true);
                SequencesButtons.get(buttonId).requestFocus();
                // Scrolls the row so the selected button's left edge is at the view's left.
                sequencesScrollView.smoothScrollTo(SequencesButtons.get(buttonId).getLeft(), 0);
            }
		}
	}

	public void highLightDots(int sequenceId, int measureId, int dotId) {

        int index = mActivity.oSong.getSequenceIndex(sequenceId);
        Sequence sequence = mActivity.oSong.getSequence(index);

        if (sequence != null) {
            // Releases the previous dot before searching for the new one.
            if (PreviousDotButtonIndex >= 0 && PreviousDotButtonIndex < DotsButtons.size()) {
                DotsButtons.get(PreviousDotButtonIndex).setPressed(false);
            }
            // HighLight the good step
            int measureHighLighted = 0;
            int globalDotId = 0;
            for (int m = 0; m < sequence.getNbMeasures(); m++) {

                Measure measure = sequence.getMeasure(m);
                for (int d = 0; d < measure.getNbDots(); d++) {

                    // globalDotId counts dots across measures; with 4 dots per measure, measureId
                    // 1 and dotId 2 give index 4 + 2 = 6.
                    if (m == measureId && d == dotId) {
                        if (globalDotId >= 0 && globalDotId < DotsButtons.size()) {
                            DotsButtons.get(globalDotId).setPressed(true);
                            PreviousDotButtonIndex = globalDotId;
                            measureHighLighted = m;
                        }
                    }
                    globalDotId++;
                }
            }

            // getChildAt returns null for an index with no child, so the scroll is skipped then.
            if (measuresLayout.getChildAt(measureHighLighted) != null) {
                MeasuresScrollView.smoothScrollTo(measuresLayout.getChildAt(measureHighLighted).getLeft(), 0);
            }
        }
	}


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver stays registered from attach to detach, so refreshUI can be triggered at
        // any point in that span.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mRefreshBroadcastReceiver, new IntentFilter("REFRESH_INFOS_FRAGMENT"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the activity stored in onCreate, since onAttach's argument is not kept.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRefreshBroadcastReceiver);
    }

	/**
	 * Refreshes the UI when a refresh broadcast is received
	 */
	BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Builds nbOctave copies of the keyboard; white keys share the width by weight in a
     * LinearLayout and black keys are placed by left margin in a RelativeLayout drawn over them.
     */
    public void loadPiano() {

        if (PianoLoaded) {
            return;
        } else {
            PianoLoaded = true;
        }

        Log.d("LYDE", "LYDE InfosPianoFragment::loadPiano");

        LinearLayout layoutWhiteKeysContainer = rootView.findViewById(R.id.piano_white_keys_container);
        RelativeLayout layoutBlackKeysContainer = rootView.findViewById(R.id.piano_black_keys_container);

        LinearLayout.LayoutParams param;
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        param.setMargins(1, 1, 1, 1);

        int iNbWhiteKeysPerOctave = 7;
        int iNbKeysFull = EnumNote.values().length;

        int iOctave;
        int nbOctave = 2;

        // For any black key
        int keyboardWidth = layoutBlackKeysContainer.getWidth();
        Log.d("LYDE","LYDE InfosPianoFragment::loadPiano blackKeysContainerWidth = "+keyboardWidth);
        // Black keys are a twentieth of the width: a 1400 px container gives 70 px.
        int iBlackKeyWidth = keyboardWidth/10/2;
        Log.d("LYDE","LYDE InfosPianoFragment::loadPiano blackKeyWidth = "+iBlackKeyWidth);

        // For the white keys
        param = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);


        // Iteration pour dessiner les touches
        for(iOctave=0;iOctave<nbOctave;iOctave++) {
            // Each octave holds one button per EnumNote entry; index i selects white or black and
            // its position.
            for (int i = 0; i < EnumNote.values().length; i++) {
                // Every button, white or black, is added to pianoNoteButtons in loop order, so
                // list position is iOctave * iNbKeysFull + i.
                Button button = new Button(getActivity());
                button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                pianoNoteButtons.add(button);
                button.setSingleLine(true);
                button.setPadding(0, 0, 0, 0); // no padding, space is tight

                // The keyboard starts at C: key i shows EnumNote entry i + EnumNote.c.id (3),
                // wrapping, so key 0 shows entry 3 and key 9 shows entry 0. hightlightPianoNotes
                // uses the same offset, so the two must change together.
                int noteIndex = (i+EnumNote.c.id)%iNbKeysFull;
                button.setText(EnumNote.values()[noteIndex].title);

                // to all whites keys
                if (i==0 //C : do
                        ||  i==2 //D : re
                        ||  i==4 //E : mi
                        ||  i==5 //F : fa
                        ||  i==7 //G : sol
                        ||  i==9 //A : la
                        ||  i==11 //B : si
                        ) {
                    // Keys not listed above take the black-key branch.
                    layoutWhiteKeysContainer.addView(button, param);
                } else {
                    // For the black keys
                    RelativeLayout.LayoutParams paramBlackKey;

                    // Full height, fixed width; the same params serve the black backing view and
                    // the button on top.
                    paramBlackKey = new RelativeLayout.LayoutParams(
                            iBlackKeyWidth, ViewGroup.LayoutParams.MATCH_PARENT);

                    // The width covers two octaves of 7 white keys, so this value is one white
                    // key's width: 1400 / 7 / 2 = 100 px.
                    int i_ini_horizontal_margin = keyboardWidth/iNbWhiteKeysPerOctave/2 ; // correspond au jeu de touches blanches

                    if (i==3) { // D# = re#
                        // Margin = octave start (half the width per octave) + white keys before
                        // the gap × white width − half the black width, centring the key on the
                        // boundary; at 1400 px, octave 1, D# gets 700 + 200 − 35 = 865.
                        paramBlackKey.leftMargin = keyboardWidth /2*iOctave+ i_ini_horizontal_margin*2-(iBlackKeyWidth/2);
                    } else if (i==6) { // F# = fa#
                        paramBlackKey.leftMargin = keyboardWidth /2*iOctave+ i_ini_horizontal_margin*4-(iBlackKeyWidth/2);
                    } else if (i==8) { // G# = sol#
                        paramBlackKey.leftMargin = keyboardWidth /2*iOctave+ i_ini_horizontal_margin*5-(iBlackKeyWidth/2);
                    } else if (i==10) { // A# = la#
                        paramBlackKey.leftMargin = keyboardWidth /2*iOctave+ i_ini_horizontal_margin*6-(iBlackKeyWidth/2);
                    } else { // C# = do#
                        paramBlackKey.leftMargin = keyboardWidth /2*iOctave+ i_ini_horizontal_margin-(iBlackKeyWidth/2);
                    }

                    // Black key
                    View blackKey = new View(getActivity());
                    blackKey.setBackgroundColor(Color.parseColor("#000000"));
                    layoutBlackKeysContainer.addView(blackKey, paramBlackKey);
                    // Add button of black key
                    layoutBlackKeysContainer.addView(button, paramBlackKey);
                }
            }
        }
        // The keys did not exist when onStart selected the current dot, so they are marked now.
        hightlightPianoNotes(mActivity.mPlayerSequenceId, mActivity.CurrentMeasureId, mActivity.CurrentDotId);
    }


    /**
     * Presses and colours the keys whose pitch belongs to the chord at (sequence, measure, dot).
     * When that dot is missing or inactive, the keys are left as they were.
     */
    public void hightlightPianoNotes(int sequenceId, int measureId, int dotId) {

        int iNbKeysFull = EnumNote.values().length;

        int index = mActivity.oSong.getSequenceIndex(sequenceId);
        Sequence sequence = mActivity.oSong.getSequence(index);

        int songPitch = mActivity.oSong.getPitch();


        if (sequence != null ) {
            Measure measure = sequence.getMeasure(measureId);
            if (measure != null) {
                ChordDot currentDot = measure.getChordDot(dotId);
                if (currentDot != null && currentDot.isActive() ) {

                    int currentChordIntervals[] = currentDot.getChordIntervals(); // distance from the vTonalId
                    int currentChordVTonalId = currentDot.getTonalId(); // Identifier of the chord

                    int idScale=0;
                    // idScale always equals i, the key's position in pianoNoteButtons.
                    for (int i = 0;i<pianoNoteButtons.size();i++) {
                        int keyOffset = i+EnumNote.c.id;

                        // Java's % keeps the sign of the left operand, so ten full octaves are
                        // added to keep it positive. With 12 entries, key 0 (offset 3), pitch 2
                        // and tonal id 1: (3 − 2 − 1 + 120) % 12 = 0, so the key is coloured as
                        // the root.
                        int differenceFromFundamental = (keyOffset-songPitch-currentChordVTonalId+iNbKeysFull*10)%iNbKeysFull;
                        if (intContains(currentChordIntervals,differenceFromFundamental)) {

                            // Chord tones get one text colour per interval from the root and are
                            // shown pressed.
                            if (differenceFromFundamental == 0) { // Root note
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#000000"));
                            }else if (differenceFromFundamental ==1){ // m2
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#dd0000"));
                            }else if (differenceFromFundamental ==2){ // M2
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#ff0000"));
                            }else if (differenceFromFundamental ==3){ // m3
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#00dd00"));
                            }else if (differenceFromFundamental ==4){ // M3
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#00ff00"));
                            }else if (differenceFromFundamental ==5){ // P4
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#d9c22a"));
                            }else if (differenceFromFundamental ==6){ // A4 or d5
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#343682"));
                            }else if (differenceFromFundamental ==7){ // P5
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#2a2ed9"));
                            }else if (differenceFromFundamental ==8){ // m6
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#dd00dd"));
                            }else if (differenceFromFundamental ==9){ // M6
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#ff00ff"));
                            }else if (differenceFromFundamental ==10){ // m7
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#6f5736"));
                            }
                            else if (differenceFromFundamental ==11){ // M7
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#946b30"));
                            }
                            else {
                                pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#ffffff"));
                            }
                            pianoNoteButtons.get(idScale).setPressed(true);
                        }
                        else {

                            // Eight hex digits are read as ARGB with alpha 00, so the labels of
                            // notes outside the chord are fully transparent.
                            pianoNoteButtons.get(idScale).setTextColor(Color.parseColor("#00ffff00"));

                            pianoNoteButtons.get(idScale).setPressed(false);
                        }
                        idScale++;
                    }
                }

            }

        }
    }

    /**
     * Intervals tester: tells whether the array contains the value
     */
    public boolean intContains(int[] ints, int t) {//avoid primitive boxing
        boolean found = false;
        // Scans the whole array, even after a match; an empty array gives false.
        for (int i = 0; i < ints.length; i++) {
            if (ints[i] == t) {
                found = true;
            }
        }
        return found;
    }

}
