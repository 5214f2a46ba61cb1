/*
 * Edits one chord dot of the activity's song, found from the sequence id, measure id and dot id
 * passed as arguments. onCreateView resolves the dot and attaches listeners to the spinners for
 * tonal, chord type, arpeggio speed, arpeggio length and strumming, and to a custom-name field,
 * before refreshUI fills them. Each selection writes straight into the ChordDot, and tonal or
 * chord changes rebuild the used-chord buttons and the interval grid. ChordSpinnerListenerCpt is
 * raised before each selection made in code, so the chord listener skips that callback instead of
 * overwriting the scale id. The used-chord buttons and the blank button each set the dot and pop
 * the back stack.
 */
package com.example.chordsplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import net.raltenix.chordsplayer.R;

public class ChordDotFragment extends Fragment {

	private static final String ARG_SEQUENCE_ID = "mSequenceId";
	private static final String ARG_MEASURE_ID = "mMeasureId";
	private static final String ARG_DOT_ID = "mDotId";
	public static final String TAG = "chord_dot_fragment";

	int mSequenceId;
	int mMeasureId;
	int mDotId;

	MainActivity mActivity;
	Sequence oSequence;
	Measure oMeasure;
	ChordDot oChordDot;
	Spinner note_spinner;
	Spinner chord_spinner;
	// Number of pending programmatic chord spinner selections the listener must ignore
	int ChordSpinnerListenerCpt;
	LinearLayout customizeChordLayout;
	LinearLayout arpeggiosLayout;
	EditText customChordNameEditText;
	Spinner strummingSpinner;
	ViewGroup rootView;

    /**
     * The ids go into the arguments bundle rather than into fields, and onCreate reads them back
     * from there.
     */
    public static ChordDotFragment newInstance(int mSequenceId, int mMeasureId, int mDotId) {
        ChordDotFragment fragment = new ChordDotFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SEQUENCE_ID, mSequenceId);
        args.putInt(ARG_MEASURE_ID, mMeasureId);
        args.putInt(ARG_DOT_ID, mDotId);
        fragment.setArguments(args);
        return fragment;
    }
	
	public ChordDotFragment() {
		super();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSequenceId = getArguments().getInt(ARG_SEQUENCE_ID);
            mMeasureId = getArguments().getInt(ARG_MEASURE_ID);
            mDotId = getArguments().getInt(ARG_DOT_ID);
        }
		// Starts with no pending skips, so the chord listener treats the next selection as a user
		// choice unless refreshSelectChord raises the count first.
		ChordSpinnerListenerCpt=0;
        
        setHasOptionsMenu(true);
        // Kept for onCreateView and the refresh methods, which read mActivity.oSong and use the
        // activity as the adapter context.
        mActivity = (MainActivity) getActivity();
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu , MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		ActionBar actionBar = mActivity.getSupportActionBar();		
		if (actionBar!=null)
			actionBar.setSubtitle(R.string.chord);

		rootView = (ViewGroup) inflater.inflate(R.layout.chord_dot_dialog_fragment,
				container, false);

		if (mActivity.oSong == null) {
			Log.d("Lyde", "mActivity.oSong IS NULLLLLL");
		} else {			
			// The sequence id is first mapped to a position with getSequenceIndex, while the
			// measure id and dot id go straight to getMeasure and getChordDot.
			oSequence = mActivity.oSong.getSequence( mActivity.oSong.getSequenceIndex(mSequenceId) );
			if (oSequence == null)
				Log.d("Lyde", "oSequence IS NULLLLLL");
			oMeasure = oSequence.getMeasure(mMeasureId);
			if (oMeasure == null)
				Log.d("Lyde", "oMeasure IS NULLLLLL");
			oChordDot = oMeasure.getChordDot(mDotId);
			if (oChordDot == null)
				Log.d("Lyde", "oChordDot IS NULLLLLL");
		}

		note_spinner = rootView.findViewById(R.id.note_spinner);    	        
		note_spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is "---", so it stores -1 (no tonal). Position p stores note p-1. The
				// selection made in code shows the dot's own tonal, so its callback changes nothing.
				if (position - 1 != oChordDot.getTonalId()) {
					oChordDot.setTonalId(position - 1);
					oChordDot.setActive( true );

					refreshUsedChords();
					refreshCustomChords();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		final AdapterView.OnItemSelectedListener chordSpinnerListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// At zero the callback is a user choice: position p stores scale p-1, so "---" at
				// 0 stores -1. Otherwise one pending selection made in code is used up. For
				// example, refreshSelectChord sets the count to 1 and selects the dot's own scale;
				// the resulting callback drops the count to 0 and leaves the dot untouched.
				if (ChordSpinnerListenerCpt==0) {
                    oChordDot.setScaleId(position-1);
                    oChordDot.setActive( true );

                    refreshUsedChords();
                    refreshCustomChords();
					refreshCustomChordName();
                } else {
                    ChordSpinnerListenerCpt--;
                }
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		chord_spinner = rootView.findViewById(R.id.chord_spinner);
		chord_spinner.setOnItemSelectedListener(chordSpinnerListener);


		customizeChordLayout = rootView.findViewById(R.id.customize_chord_layout);
		// The interval editor is only made visible for a custom chord, meaning scale id -1 with at
		// least one interval already set.
		if (oChordDot.getScaleId() == -1 && oChordDot.getChordIntervals().length > 0)
			customizeChordLayout.setVisibility(LinearLayout.VISIBLE);

		arpeggiosLayout = rootView.findViewById(R.id.arpeggios_layout);


		customChordNameEditText = rootView.findViewById(R.id.custom_chord_name);
		// The text is set before the watcher is attached, so filling in the stored title does not
		// write it back.
		customChordNameEditText.setText(oChordDot.getCustomTitle());
		customChordNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit stores the whole current text as the custom title, not only the
				// changed part.
				oChordDot.setCustomTitle( customChordNameEditText.getText().toString() );
			}
		});


		// INIT SPINNERS


		TextView arpeggio_info =rootView.findViewById(R.id.textview_chords_arpeggio_infos);
		// Each value gets a "*" after its label when the dot overrides it instead of inheriting
		// it. For example, an own speed of 4 shows as "s*: 1/4".
		arpeggio_info.setText( String.format("s%s: 1/%d, l%s: %d, str%s: %s",
				oChordDot.heritChordsArpeggioSpeed ? "" : "*" , oChordDot.getChordsArpeggioSpeed(),
				oChordDot.heritChordsArpeggioLenght ? "" : "*" , oChordDot.getChordsArpeggioLenght(),
				oChordDot.heritStrumming ? "" : "*" , oChordDot.strummingEnum.title
		));

		String[] speedChoices = getResources().getStringArray(R.array.string_array_arpeggios_speed_w_herit);
		ArrayAdapter<String> speedAdapter = new ArrayAdapter<>(
				mActivity, android.R.layout.simple_spinner_item, speedChoices);
		speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner chordsArpeggioSpeedSpinner = rootView.findViewById(R.id.chordsArpeggioSpeedSpinner);
		chordsArpeggioSpeedSpinner.setAdapter(speedAdapter);
		int chordsArpeggioSpeedSelection = oChordDot.getChordsArpeggioSpeed();
		// Position 0 means inherit. Otherwise the stored speed is used directly as the position,
		// so speed n must sit at index n of the string array.
		chordsArpeggioSpeedSpinner.setSelection(oChordDot.heritChordsArpeggioSpeed ? 0 : chordsArpeggioSpeedSelection, false);
		chordsArpeggioSpeedSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A choice above 0 stores the position itself as the speed and clears the inherit
				// flag. Choosing 0 only sets the flag and keeps the old speed value.
				if (position>0) {
					oChordDot.setHeritChordsArpeggioSpeed(false);
					oChordDot.setChordsArpeggioSpeed(position);
				} else
					oChordDot.setHeritChordsArpeggioSpeed(true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});

		String[] lenghtChoices = getResources().getStringArray(R.array.string_array_arpeggios_lenght_w_herit);
		ArrayAdapter<String> lenghtAdapter = new ArrayAdapter<>(
				mActivity, android.R.layout.simple_spinner_item, lenghtChoices);
		lenghtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner chordsArpeggioLenghtSpinner = rootView.findViewById(R.id.chordsArpeggioLenghtSpinner);
		chordsArpeggioLenghtSpinner.setAdapter(lenghtAdapter);
		int chordsArpeggioLenghtSelection = oChordDot.getChordsArpeggioLenght();
		// Same mapping as the speed spinner: position 0 is inherit, and length n sits at position
		// n.
		chordsArpeggioLenghtSpinner.setSelection(oChordDot.heritChordsArpeggioLenght ? 0 : chordsArpeggioLenghtSelection, false);
		chordsArpeggioLenghtSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position>0) {
					oChordDot.setHeritChordsArpeggioLenght(false);
					oChordDot.setChordsArpeggioLenght(position);
				} else
					oChordDot.setHeritChordsArpeggioLenght(true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		strummingSpinner = rootView.findViewById(R.id.strumming_spinner);

		strummingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position>0) {
					oChordDot.setHeritStrumming(false);
					// Position p maps to EnumStrumming.values()[p-1], which matches the list
					// refreshStrummingChord builds with the inherit entry at 0.
					oChordDot.setStrummingEnum( EnumStrumming.values()[position-1] );
				} else
					oChordDot.setHeritStrumming(true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Runs after every listener is attached, so the selections it makes pass through them: the
		// tonal listener sees no change, and the chord listener skips because of the raised count.
		refreshUI();
		mActivity.showTransportControl(false);

		return rootView;
    }
    
    
    protected void refreshUI() {
        refreshSelectChord();
        refreshUsedChords();
        refreshCustomChords();
		refreshCustomChordName();
		refreshStrummingChord();
    }
    
    
    /**
     * Both lists start with "---", so tonal id t appears at position t+1 and scale id s at
     * position s+1, and -1 lands on "---". The scale ids are positions in ChordsArray.list.
     */
    public void refreshSelectChord() {
    	String[] tonals = new String[EnumNote.values().length+1];
    	tonals[0] = "---";
		int i = 1;
        for (EnumNote tonalEnum : EnumNote.values()) {
            tonals[i] = tonalEnum.title;
			i++;
        }
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				mActivity,
				android.R.layout.simple_spinner_item,
				tonals );
		note_spinner.setAdapter(adapter);		
		note_spinner.setSelection(oChordDot.getTonalId()+1, false);
		
		
		String[] chordsString = new String[ChordsArray.list.size()+1];
		chordsString[0] = "---";
        for (int y=0; y<ChordsArray.list.size(); y++)
            chordsString[y+1] = ChordsArray.list.get(y).title;

		ArrayAdapter<String> chordsAdapter = new ArrayAdapter<>(
				mActivity,
				android.R.layout.simple_spinner_item,
				chordsString );
		chord_spinner.setAdapter(chordsAdapter);
		// The count is raised before setSelection so the chord listener ignores the callback. It
		// is raised only when no skip is already pending, so repeated refreshes never queue more
		// than one.
		if (ChordSpinnerListenerCpt==0) {
			ChordSpinnerListenerCpt++;
			chord_spinner.setSelection(oChordDot.getScaleId() + 1, false);
		}


		if (oSequence == null)
    		Log.d("LYDE", "ChordDotDialog.refreshUI() :: oSequence IS NULLLLLL" );
	}


	/**
	 * Scans every dot of every measure and sequence in the song and marks each tonal and scale
	 * pair where both ids are set. It then rebuilds the table from scratch: first a blank button
	 * that clears the dot's tonal and deactivates it, then one button per marked pair, in tonal
	 * order and then scale order.
	 */
	protected void refreshUsedChords() {
    	TableLayout layoutUsedChords = rootView.findViewById(R.id.layoutUsedChords);
    	layoutUsedChords.removeAllViews();
    		    		
    	boolean[][] usedChords = new boolean[EnumNote.values().length][ChordsArray.list.size()];
    	for (int i=0; i<mActivity.oSong.getNbSequences(); i++) {
    		Sequence aSequence = mActivity.oSong.getSequence(i);
    		for (int j=0; j<aSequence.getNbMeasures(); j++) {
    			Measure aMeasure = aSequence.getMeasure(j);
    			for (int k=0; k< aMeasure.getNbDots(); k++) {
    				ChordDot aChordDot = aMeasure.getChordDot(k);
    				if (aChordDot.getTonalId() >= 0 && aChordDot.getScaleId() >= 0)
    					usedChords[aChordDot.getTonalId()][aChordDot.getScaleId()] = true;
    			}
    		}
    	}
		
    	TableRow row = new TableRow(getActivity() );
    	row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	layoutUsedChords.addView(row);
    	
        Button buttonCustomScale = new Button(getActivity());
        buttonCustomScale.setWidth(0);
        row.addView(buttonCustomScale);
    	
        buttonCustomScale.setOnClickListener(new Button.OnClickListener() {
    			public void onClick(View v) {
					oChordDot.setTonalId(-1);
					oChordDot.setActive( false );
    				mActivity.getSupportFragmentManager().popBackStack();
    			}
    	});
    	    	
    	
    	// The count starts at 1 because the blank button already fills the first slot, and a new
    	// row opens whenever the count reaches a multiple of 4. For example, the blank button and
    	// three chords share row one, the fourth chord (count 4) opens row two, and the eighth
    	// opens row three.
    	int cpt = 1;
    	for(int i=0; i<usedChords.length; i++)
    		for(int j=0; j<usedChords[i].length; j++)
    			if (usedChords[i][j]) {
    				if (cpt%4 == 0) {
    			    	row = new TableRow(getActivity() );
    			    	row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    					layoutUsedChords.addView(row);
    				}
    				cpt++;

    		        Button buttonUsedPattern = new Button(getActivity());
    		        buttonUsedPattern.setWidth(0);
    		        // The label comes from the scale's template formatted with the note title.
    		        buttonUsedPattern.setText( String.format(ChordsArray.list.get(j).templateString, EnumNote.values()[i].title) );
    		        row.addView(buttonUsedPattern);

    		        final int tonalIndex = i;
    		        final int chordScaleIndex = j;
    		        buttonUsedPattern.setOnClickListener(new Button.OnClickListener() {
    		        		public void onClick(View v) {
								oChordDot.setTonalId(tonalIndex);
								oChordDot.setScaleId(chordScaleIndex);
								oChordDot.setActive(true);
        		    			mActivity.getSupportFragmentManager().popBackStack();
    		        		}
    		        });
    			}
    }
    
    
	/**
	 * Builds three rows of 24 cells covering two octaves of 12 steps: note names relative to the
	 * tonal, toggle buttons, and interval labels. The button for octave x and step i stands for
	 * interval x*12+i. The name and label rows index EnumModes by i, so that enum needs at least
	 * as many values as EnumNote.
	 */
	public void refreshCustomChords() {
        LinearLayout custom_chord_notes_names_layout = rootView.findViewById(R.id.custom_chord_notes_names_layout);
        custom_chord_notes_names_layout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int x=0; x<2; x++) {
			for(int i=0; i< EnumNote.values().length; i++) {
				TextView tv = new TextView(getActivity() );
				tv.setGravity(Gravity.CENTER);
				if (oChordDot.getTonalId() >= 0) {
					// The note names are rotated to start at the tonal. For example, tonal 3 (C)
					// and step 2 give (12+3+2)%12 = 5, which is D. When no tonal is set the cells
					// stay blank.
					int index = (EnumNote.values().length + oChordDot.getTonalId() + i) % EnumNote.values().length;
					tv.setText( EnumNote.values()[index].title );
					tv.setTextColor( Color.parseColor( EnumModes.values()[i].colorDark ) );
				}
				tv.setPadding(0,0,0,0);
				custom_chord_notes_names_layout.addView(tv , params);
			}
		}
        
        LinearLayout custom_chord_notesLayout = rootView.findViewById(R.id.custom_chord_notesLayout);
    	custom_chord_notesLayout.removeAllViews();
    	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.08333F);
		for (int x=0; x<2; x++) {
			for (int i = 0; i < EnumNote.values().length; i++) {
				final Button button = new Button(getActivity());
				button.setText( getString(R.string.integer, i) );
				button.setPadding(0, 0, 0, 0);
				button.setMinimumWidth(0);
				button.setMinWidth(0);

        		// Intervals already in the chord start out pressed.
        		if (intContains( oChordDot.getChordIntervals() , x*EnumNote.values().length + i )) 
        			button.setPressed(true);

				custom_chord_notesLayout.addView(button, buttonParams);

				final int noteIdFinal = x * EnumNote.values().length + i;
				button.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						// Only the release toggles the interval, and only when no selection made
						// in code is pending. Returning true consumes every touch, so the button's
						// own press handling does not undo the pressed state set here.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (ChordSpinnerListenerCpt == 0) {
								if (!intContains(oChordDot.ChordIntervals, noteIdFinal)) {
									button.setPressed(true);
									oChordDot.addChordInterval(noteIdFinal);
								} else {
									button.setPressed(false);
									oChordDot.removeChordInterval(noteIdFinal);
								}

								int selectedItemPosition = chord_spinner.getSelectedItemPosition();
								// When the dot's scale id no longer matches the spinner, the
								// spinner is resynced with one skip queued, so its listener does
								// not write the old scale back.
								if ( (oChordDot.getScaleId() + 1) != selectedItemPosition ) {
									ChordSpinnerListenerCpt++;
                                    chord_spinner.setSelection(oChordDot.getScaleId()+1);
								}

								refreshUsedChords();
								refreshCustomChordName();
							}
						}
						return true;
					}
				});
			}
		}

        LinearLayout custom_chord_notes_modes_layout = rootView.findViewById(R.id.custom_chord_notes_modes_layout);
        custom_chord_notes_modes_layout.removeAllViews();
		for (int x=0; x<2; x++) {
			for (int i = 0; i < EnumNote.values().length; i++) {
				TextView tv = new TextView(getActivity());
				tv.setGravity(Gravity.CENTER);
				tv.setText(EnumModes.values()[i].title);
				tv.setTextColor( Color.parseColor( EnumModes.values()[i].colorDark ) );
				tv.setPadding(0, 0, 0, 0);
				custom_chord_notes_modes_layout.addView(tv, params);
			}
		}

		final HorizontalScrollView custom_chord_scrollview = rootView.findViewById(R.id.custom_chord_scrollview);
		// The scroll view's width is unknown until layout, so this waits for a width above 0,
		// removes itself, and gives every cell a twelfth of that width so one octave fills the
		// visible area. For example, a width of 1080 px gives 90 px cells.
		custom_chord_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				int minWidth = custom_chord_scrollview.getWidth();
				if (minWidth > 0) {
					custom_chord_scrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					for (int i=0; i<custom_chord_notes_names_layout.getChildCount(); i++) {
						View child = custom_chord_notes_names_layout.getChildAt(i);
						if (child instanceof TextView) {
							((TextView) child).setWidth(minWidth/12);
						}
					}

					for (int i=0; i<custom_chord_notesLayout.getChildCount(); i++) {
						View child = custom_chord_notesLayout.getChildAt(i);
						if (child instanceof Button) {
							((Button) child).setWidth(minWidth/12);
						}
					}

					for (int i=0; i<custom_chord_notes_modes_layout.getChildCount(); i++) {
						View child = custom_chord_notes_modes_layout.getChildAt(i);
						if (child instanceof TextView) {
							((TextView) child).setWidth(minWidth/12);
						}
					}

				}
			}
		});
	}

	/**
	 * The custom name can be edited only for a custom chord (scale id -1). Any named scale
	 * disables it.
	 */
	public void refreshCustomChordName() {
		if ( oChordDot.getScaleId() >= 0 )
			customChordNameEditText.setEnabled(false);
		else
			customChordNameEditText.setEnabled(true);
	}

	/**
	 * Entry 0 is "Inherit from measure" and each strumming sits at its enum index plus 1. The
	 * selection is forced to 0 whenever the dot inherits.
	 */
	public void refreshStrummingChord() {
		String[] strummingChoices = new String[EnumStrumming.values().length+1];
		strummingChoices[0] = "Inherit from measure";
		int i = 1;
		int selection = 0;
		for (EnumStrumming strumming : EnumStrumming.values()) {
			strummingChoices[i] = strumming.title;
			if (oChordDot.strummingEnum == strumming)
				selection = i;
			i++;
		}
		selection = oChordDot.heritStrumming ? 0 : selection;
		ArrayAdapter<String> adapterStrum = new ArrayAdapter<>(
				mActivity,
				android.R.layout.simple_spinner_item,
				strummingChoices );
		strummingSpinner.setAdapter(adapterStrum);
		strummingSpinner.setSelection(selection, false);
	}




	/**
	 * Always scans the whole array and returns true if any element equals the value. An empty
	 * array gives false.
	 */
	public boolean intContains(int[] table, int value) {
		boolean ret = false;
		for(int x : table) {
		    if (x == value)
		    	ret = true;
		}
		return ret;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for every item, so this fragment consumes no menu selection.
		return false;
	}
}
