/*
 * Shows and edits the settings of one measure of a sequence in the host's song: the beat count
 * (own value or the sequence's), the chord arpeggio speed and length, and the strumming pattern.
 * onCreate reads the sequence and measure ids, and onCreateView resolves them to live Sequence and
 * Measure objects. Every checkbox and spinner listener writes straight into that Measure, so
 * nothing needs saving afterwards. refreshUI is the single place that moves the beat spinner to
 * match the measure's count. It runs at the end of onCreateView, after each checkbox click and
 * after each beat selection.
 */
package com.example.chordsplayer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import net.raltenix.chordsplayer.R;

/**
 * Use the {@link MeasureSettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeasureSettingsFragment extends Fragment {

	public static final String TAG = "measure_settings_fragment";
	/**
	 * Bundle keys: newInstance stores the two ids under them and onCreate reads them back.
	 */
	private static final String ARG_SEQUENCE_ID = "mSequenceId";
	private static final String ARG_MEASURE_ID = "mMeasureId";

	MainActivity mActivity;
	int mSequenceId;
	int mMeasureId;
	/**
	 * Resolved in onCreateView from the host's song, and then shared by all listeners and
	 * refreshUI as the object being edited.
	 */
	Sequence oSequence;
	Measure oMeasure;
	
	ViewGroup rootView;
    /**
     * Beat count choices from 1 to 8; refreshUI searches this array for the measure's count, so
     * the array order fixes the spinner positions.
     */
    SpinnerItem[] SpinnerNbBeatsDatas;

	public MeasureSettingsFragment() {}

	/**
	 * The ids go into the fragment arguments rather than fields, so the framework restores them
	 * when it recreates the fragment.
	 */
	public static MeasureSettingsFragment newInstance(int sequenceId, int measureId) {
		MeasureSettingsFragment fragment = new MeasureSettingsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SEQUENCE_ID, sequenceId);
		args.putInt(ARG_MEASURE_ID, measureId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments, both ids keep their default of 0.
		if (getArguments() != null) {
			mSequenceId = getArguments().getInt(ARG_SEQUENCE_ID);
			mMeasureId = getArguments().getInt(ARG_MEASURE_ID);
		}

        // The cast requires the host to be MainActivity, otherwise it throws ClassCastException;
        // onCreateView depends on mActivity for the action bar and the song.
        mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_measure_settings, container, false);


		ActionBar mActionBar = mActivity.getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setSubtitle(R.string.bar);
		}

		// The sequence id is first converted to an index, which getSequence then uses; the measure
		// is fetched with mMeasureId as given.
		oSequence = mActivity.oSong.getSequence(mActivity.oSong.getSequenceIndex(mSequenceId));	
		oMeasure = oSequence.getMeasure(mMeasureId);

		// ---------- NbBeats ----------
		final CheckBox checkBoxHeritNbBeats = rootView.findViewById(R.id.checkBoxHeritNbBeats);
		// The checkbox starts checked only when the measure already uses the sequence's beat
		// count.
		if (oMeasure.getHeritNbBeats() == true) {
			checkBoxHeritNbBeats.setChecked(true);
		}
		checkBoxHeritNbBeats.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CheckBox checkbox = (CheckBox) v;
				if (checkbox.isChecked()) {
					// Checking the box copies the sequence's current beat count into the measure,
					// while unchecking it passes 0; refreshUI then moves the spinner to whatever
					// count the measure reports.
					oMeasure.setHeritNbBeats(true, oSequence.getNbBeats());
				} else {
					oMeasure.setHeritNbBeats(false, 0);
				}
				refreshUI();
			}
		});

		SpinnerNbBeatsDatas = new SpinnerItem[8];
		SpinnerNbBeatsDatas[0] = new SpinnerItem("1", "1");
		SpinnerNbBeatsDatas[1] = new SpinnerItem("2", "2");
		SpinnerNbBeatsDatas[2] = new SpinnerItem("3", "3");
		SpinnerNbBeatsDatas[3] = new SpinnerItem("4", "4");
		SpinnerNbBeatsDatas[4] = new SpinnerItem("5", "5");
		SpinnerNbBeatsDatas[5] = new SpinnerItem("6", "6");
		SpinnerNbBeatsDatas[6] = new SpinnerItem("7", "7");
		SpinnerNbBeatsDatas[7] = new SpinnerItem("8", "8");

		ArrayAdapter<SpinnerItem> adapterNbBeats = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, SpinnerNbBeatsDatas);
		adapterNbBeats.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinnerNbBeats = rootView.findViewById(R.id.spinnerNbBeats);
		spinnerNbBeats.setAdapter(adapterNbBeats);

		spinnerNbBeats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// While the herit flag is set, a pick is ignored and refreshUI moves the spinner
				// back; e.g. with the flag on and 4 beats, picking "6" leaves 4 stored and the
				// spinner returns to "4".
				if (oMeasure.getHeritNbBeats() == false) {
					int nbBeats = Integer.parseInt(SpinnerNbBeatsDatas[position].value);
					oMeasure.setNbBeats(nbBeats);
				}
				refreshUI();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
        // ---------- ArpeggiosSpeedSpinner ----------
        String[] spinnerArpeggiosSpeedArray = getResources().getStringArray(R.array.string_array_arpeggios_speed_w_herit);
        ArrayAdapter<String> ArpeggiosSpeedSpinnerAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, spinnerArpeggiosSpeedArray);

        ArpeggiosSpeedSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner arpeggiosSpeedSpinner = rootView.findViewById(R.id.chordsArpeggioSpeedSpinner);
        arpeggiosSpeedSpinner.setAdapter(ArpeggiosSpeedSpinnerAdapter);
        
        // Position 0 of this resource array is the inherit entry, and the stored speed is used
        // directly as the position, so speed n appears at position n.
        int ArpeggiosSpeedIndex = oMeasure.getChordsArpeggioSpeed();

        if (oMeasure.heritChordsArpeggioSpeed == true) {
            ArpeggiosSpeedIndex = 0;
        }
        Log.d("LYDE", "LYDE MeasureSettingsFragment ArpeggiosSpeedIndex = " + ArpeggiosSpeedIndex);
        arpeggiosSpeedSpinner.setSelection(ArpeggiosSpeedIndex, false);
       
        arpeggiosSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

        	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                Log.d("LYDE", "LYDE MeasureSettingsFragment OnItemSelectedListener position = " + position + " id = " + id);

        		// Any position above 0 clears the herit flag and stores the position as the speed,
        		// e.g. position 3 gives speed 3; position 0 sets the flag and leaves the stored
        		// speed unchanged.
        		if (position > 0) {
        			oMeasure.setHeritChordsArpeggioSpeed(false);
        			oMeasure.setChordsArpeggioSpeed(position);
        		}
        		else {
        			oMeasure.setHeritChordsArpeggioSpeed(true);
        		}
        	}

        	public void onNothingSelected(AdapterView<?> arg0) {
        	}

        });
        
        // ---------- ArpeggiosLenghtSpinner ----------
        String[] spinnerArpeggiosLenghtArray = getResources().getStringArray(R.array.string_array_arpeggios_lenght_w_herit);
        
        ArrayAdapter<String> ArpeggiosLenghtSpinnerAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, spinnerArpeggiosLenghtArray);
        ArpeggiosLenghtSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        Spinner arpeggiosLenghtSpinner = rootView.findViewById(R.id.chordsArpeggioLenghtSpinner);
        arpeggiosLenghtSpinner.setAdapter(ArpeggiosLenghtSpinnerAdapter);
        
        // Uses the same mapping as the speed spinner: the stored length is the position, and
        // position 0 means inherited.
        int arpeggiosLenghtIndex = oMeasure.getChordsArpeggioLenght();

        if (oMeasure.heritChordsArpeggioLenght == true) {
            arpeggiosLenghtIndex = 0;
        }
        arpeggiosLenghtSpinner.setSelection(arpeggiosLenghtIndex, false);
       
        arpeggiosLenghtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

        	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                Log.d("LYDE", "LYDE MeasureSettingsFragment ArpeggiosLenghtSpinner OnItemSelectedListener position = " + position + " id = " + id);

        		if (position > 0) {
        			oMeasure.setHeritChordsArpeggioLenght(false);
        			oMeasure.setChordsArpeggioLenght(position);
        		}
        		else {
        			oMeasure.setHeritChordsArpeggioLenght(true);
        		}
        	}

        	public void onNothingSelected(AdapterView<?> arg0) {
        	}

        });

		// ---------- strumming_spinner ----------
		EnumStrumming[] strumming_choices = EnumStrumming.values();
		// One extra slot is needed because position 0 holds the inherit label, so enum constant k
		// sits at position k+1.
		final String[] strumming_choices_string = new String[strumming_choices.length+1];
		strumming_choices_string[0] = getResources().getString(R.string.herit_from_sequence);
		int i = 1;
		int strumming_spinner_index = 0;

		for (EnumStrumming strumming : strumming_choices) {
			strumming_choices_string[i] = strumming.title;
			if (oMeasure.strummingEnum == strumming) {
				strumming_spinner_index = i;
			}
			i++;
		}
		// The herit flag overrides any match found in the loop, so an inherited measure always
		// opens on the inherit entry.
		if (oMeasure.heritStrumming == true) {
			strumming_spinner_index = 0;
		}

		ArrayAdapter<String> strummingSpinnerAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, strumming_choices_string);

		Spinner strumming_spinner = rootView.findViewById(R.id.strumming_spinner);
		strumming_spinner.setAdapter(strummingSpinnerAdapter);
		strumming_spinner.setSelection(strumming_spinner_index, false);

		strumming_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				if (position > 0) {
					oMeasure.setHeritStrumming(false);
					// Undoes the +1 shift, e.g. position 2 selects EnumStrumming.values()[1].
					oMeasure.setStrummingEnum(EnumStrumming.values()[position-1]);
				}
				else {
					oMeasure.setHeritStrumming(true);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		// Runs after every listener is attached, to put the beat spinner on the measure's current
		// count.
		refreshUI();

		return rootView;
	}

	/**
	 * Selects the spinner entry whose parsed value equals the measure's beat count; if none
	 * matches, e.g. a count of 0 or 12, position 0 ("1") is shown and the measure is not changed.
	 */
	public void refreshUI() {

        Spinner spinnerNbBeats = rootView.findViewById(R.id.spinnerNbBeats);
		int nbBeatIndex = 0;

        for (int i=0; i < SpinnerNbBeatsDatas.length; i++) {
        	if (Integer.parseInt(SpinnerNbBeatsDatas[i].value) == oMeasure.getNbBeats()) {
        		nbBeatIndex = i;
        	}
        }
        spinnerNbBeats.setSelection(nbBeatIndex);
	}

	/**
	 * Pairs the value that is parsed as a beat count with a display label; ArrayAdapter shows
	 * toString(), so the label is what appears in the spinner.
	 */
	class SpinnerItem {
		String spinnerText;
		String value;

		SpinnerItem(String val, String spinnerTxt) {

			value = val;
			spinnerText = spinnerTxt;
		}
		public String toString() {
			return spinnerText;
		}
	}
}
