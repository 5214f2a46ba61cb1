/*
 * Builds the settings screen for one sequence of the current song, where the sequence is picked by
 * the id passed through newInstance. onCreate reads that id and keeps the host MainActivity.
 * onCreateView finds the Sequence in mActivity.oSong and fills six spinners: beats, tempo
 * precision, hit-hat precision, arpeggio speed, arpeggio length and strumming. It selects the
 * entry that matches each current value and adds listeners that write every choice straight back
 * to that Sequence. The first three spinners map a position to a number through a parsed
 * SpinnerItem value; the last three use the position itself, where position 0 means inherit from
 * song.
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
import android.widget.Spinner;

import net.raltenix.chordsplayer.R;

public class SequenceSettingsFragment extends Fragment {
	public static final String TAG = "sequence_settings_fragment";
	// the fragment initialization parameters
	private static final String ARG_SEQUENCE_ID = "mSequenceId";
	/**
	 * Id of the edited sequence, read from the arguments in onCreate; it stays 0 when no arguments
	 * were set.
	 */
	int mSequenceId;
	/**
	 * Backing arrays are fields so the anonymous listeners can map a selected position back to its
	 * numeric value.
	 */
	SpinnerItem[] SpinnerNbBeatsDatas;
	SpinnerItem[] SpinnerPrecisionDatas;
	SpinnerItem[] SpinnerHitHatPrecisionDatas;
	/**
	 * The Sequence being edited; every listener writes into it directly, so changes apply as soon
	 * as a spinner changes.
	 */
	Sequence oSequence;
	MainActivity mActivity;
	ViewGroup rootView;

	/**
	 * The id goes into the arguments bundle rather than a field, so it is still there when Android
	 * recreates the fragment.
	 */
	public static SequenceSettingsFragment newInstance(int mSequence) {
		SequenceSettingsFragment fragment = new SequenceSettingsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SEQUENCE_ID, mSequence);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mSequenceId = getArguments().getInt(ARG_SEQUENCE_ID);
		}
		// The cast requires the host to be a MainActivity; any other host throws
		// ClassCastException here.
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_sequence_settings, container, false);

		ActionBar oActionBar = mActivity.getSupportActionBar();
		if (oActionBar != null) {
			oActionBar.setSubtitle(R.string.sequence_options);
		}
		// Turns the sequence id into its position in the song, then fetches the Sequence at that
		// position.
		oSequence = mActivity.oSong.getSequence(mActivity.oSong
				.getSequenceIndex(mSequenceId));

		// NbBeats
		SpinnerNbBeatsDatas = new SpinnerItem[8];
		// SpinnerItem value is parsed with Integer.parseInt by the listeners and the lookup loop, so
		// each value must be a decimal integer.
		SpinnerNbBeatsDatas[0] = new SpinnerItem("1",
				"1");
		SpinnerNbBeatsDatas[1] = new SpinnerItem("2",
				"2");
		SpinnerNbBeatsDatas[2] = new SpinnerItem("3",
				"3");
		SpinnerNbBeatsDatas[3] = new SpinnerItem("4",
				"4");
		SpinnerNbBeatsDatas[4] = new SpinnerItem("5",
				"5");
		SpinnerNbBeatsDatas[5] = new SpinnerItem("6",
				"6");
		SpinnerNbBeatsDatas[6] = new SpinnerItem("7",
				"7");
		SpinnerNbBeatsDatas[7] = new SpinnerItem("8",
				"8");

		ArrayAdapter<SpinnerItem> adapterNbBeats = new ArrayAdapter<SpinnerItem>(
				mActivity, android.R.layout.simple_spinner_item,
				SpinnerNbBeatsDatas);
		adapterNbBeats
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner oSpinnerNbBeats = rootView
				.findViewById(R.id.spinnerNbBeats);
		oSpinnerNbBeats.setAdapter(adapterNbBeats);

		// The listener is attached before the initial selection is set, so choosing the current
		// entry writes the same beat count back.
		oSpinnerNbBeats
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						int nbBeats = Integer
								.parseInt(SpinnerNbBeatsDatas[position].value);
						oSequence.setNbBeats(nbBeats);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Finds the entry whose number equals the sequence's beat count; getNbBeats() of 4 gives
		// index 3. A count outside 1 to 8 leaves index 0, which shows 1.
		int nbBeatsIndex = 0;
		for (int i = 0; i < SpinnerNbBeatsDatas.length; i++) {
			if (Integer.parseInt(SpinnerNbBeatsDatas[i].value) == oSequence
					.getNbBeats()) {
				nbBeatsIndex = i;
			}
		}
		oSpinnerNbBeats.setSelection(nbBeatsIndex);

		// TempoPrecision

		// Value 0 is the inherit entry, which the listener and the lookup below expect.
		SpinnerPrecisionDatas = new SpinnerItem[5];
		SpinnerPrecisionDatas[0] = new SpinnerItem("0", getString(R.string.inherit));
		SpinnerPrecisionDatas[1] = new SpinnerItem("1", "1");
		SpinnerPrecisionDatas[2] = new SpinnerItem("2", "2");
		SpinnerPrecisionDatas[3] = new SpinnerItem("3", "3");
		SpinnerPrecisionDatas[4] = new SpinnerItem("4", "4");

		ArrayAdapter<SpinnerItem> adapterPrecision = new ArrayAdapter<SpinnerItem>(
				mActivity, android.R.layout.simple_spinner_item,
				SpinnerPrecisionDatas);
		adapterPrecision
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner oSpinnerTempoPrecision = rootView
				.findViewById(R.id.spinnerTempoPrecision);
		oSpinnerTempoPrecision.setAdapter(adapterPrecision);

		oSpinnerTempoPrecision
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						int tempoPrecision = Integer
								.parseInt(SpinnerPrecisionDatas[position].value);
						// The inherit choice sets the flag and also copies the song's current
						// TempoPrecision into the sequence, so the stored value still holds a
						// number.
						if (tempoPrecision == 0) {
							oSequence.setHeritTempoPrecision(true);
							oSequence
									.setTempoPrecision(mActivity.oSong.TempoPrecision);
						} else {
							oSequence.setHeritTempoPrecision(false);
							oSequence.setTempoPrecision(tempoPrecision);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// An inheriting sequence always shows entry 0. Otherwise the loop matches the stored
		// precision, so 3 gives index 3, and a value outside 1 to 4 falls back to entry 0.
		int TempoPrecisionIndex = 0;
		if (oSequence.HasHeritTempoPrecision() == false) {
			for (int i = 0; i < SpinnerPrecisionDatas.length; i++) {
				if (Integer.parseInt(SpinnerPrecisionDatas[i].value) == oSequence
						.getTempoPrecision()) {
					TempoPrecisionIndex = i;
				}
			}
		}
		oSpinnerTempoPrecision.setSelection(TempoPrecisionIndex);

		// HitHatPrecision

		SpinnerHitHatPrecisionDatas = new SpinnerItem[4];
		SpinnerHitHatPrecisionDatas[0] = new SpinnerItem("1", "1");
		SpinnerHitHatPrecisionDatas[1] = new SpinnerItem("2", "2");
		SpinnerHitHatPrecisionDatas[2] = new SpinnerItem("3", "3");
		SpinnerHitHatPrecisionDatas[3] = new SpinnerItem("4", "4");

		ArrayAdapter<SpinnerItem> adapterHitHatPrecision = new ArrayAdapter<SpinnerItem>(
				mActivity, android.R.layout.simple_spinner_item,
				SpinnerHitHatPrecisionDatas);
		adapterHitHatPrecision
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner oSpinnerHitHatPrecision = rootView
				.findViewById(R.id.spinnerHitHatPrecision);
		oSpinnerHitHatPrecision.setAdapter(adapterHitHatPrecision);

		oSpinnerHitHatPrecision
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						oSequence
								.setHitHatPrecision(Integer
										.parseInt(SpinnerHitHatPrecisionDatas[position].value));
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Same lookup as beats: a hit-hat precision of 2 selects index 1, and an unmatched value
		// leaves index 0.
		int HitHatPrecisionIndex = 0;
		for (int i = 0; i < SpinnerHitHatPrecisionDatas.length; i++) {
			if (Integer.parseInt(SpinnerHitHatPrecisionDatas[i].value) == oSequence
					.getHitHatPrecision()) {
				HitHatPrecisionIndex = i;
			}
		}
		oSpinnerHitHatPrecision.setSelection(HitHatPrecisionIndex);

		// ARPEGGIOS SPEED
		String[] ArpeggiosSpeedChoose = getResources().getStringArray(
				R.array.string_array_arpeggios_speed_w_herit);

		// Creating adapter for spinner
		ArrayAdapter<String> adapterArpeggiosSpeed = new ArrayAdapter<String>(
				mActivity, android.R.layout.simple_spinner_item,
				ArpeggiosSpeedChoose);

		// Drop down layout style - list view with radio button
		adapterArpeggiosSpeed
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Getting reference to the Spinner
		Spinner ArpeggiosSpeedSpinner = rootView
				.findViewById(R.id.chordsArpeggioSpeedSpinner);

		// Setting adapter to Spinner
		ArpeggiosSpeedSpinner.setAdapter(adapterArpeggiosSpeed);

		// The stored speed is used as the position itself, so speed 2 selects position 2. This
		// depends on the string array keeping its inherit item at position 0.
		int ArpeggiosSpeedIndex = oSequence.getChordsArpeggioSpeed();
		if (oSequence.heritChordsArpeggioSpeed) {
			// Position 0 is because of the "inherit from song" item
			// Position 1 means speed 1
			ArpeggiosSpeedIndex = 0;
		}
		Log.d("TRACE", "TRACE SequenceSettingsFragment ArpeggiosSpeedIndex = "
				+ ArpeggiosSpeedIndex);
		// Passing false selects without animation; the selection is set before the listener is
		// attached.
		ArpeggiosSpeedSpinner.setSelection(ArpeggiosSpeedIndex, false);

		ArpeggiosSpeedSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Log.d("TRACE", "TRACE OnItemSelectedListener position = "
								+ position + " id = " + id);
						// A position above 0 is stored as the speed. Position 0 only sets the
						// inherit flag and leaves the last explicit speed in place.
						if (position > 0) {
							oSequence.setHeritChordsArpeggioSpeed(false);
							oSequence.setChordsArpeggioSpeed(position);
						} else {
							oSequence.setHeritChordsArpeggioSpeed(true);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// ARPEGGIOS LENGHT
		String[] ArpeggiosLenghtChoose = getResources().getStringArray(
				R.array.string_array_arpeggios_lenght_w_herit);

		// Creating adapter for spinner
		ArrayAdapter<String> adapterArpeggiosLenght = new ArrayAdapter<String>(
				mActivity, android.R.layout.simple_spinner_item,
				ArpeggiosLenghtChoose);

		// Drop down layout style - list view with radio button
		adapterArpeggiosLenght
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Getting reference to the Spinner
		Spinner ArpeggiosLenghtSpinner = rootView
				.findViewById(R.id.chordsArpeggioLenghtSpinner);

		// Setting adapter to Spinner
		ArpeggiosLenghtSpinner.setAdapter(adapterArpeggiosLenght);

		// Same position-as-value mapping as the speed spinner: length n shows at position n, and
		// inherit shows at 0.
		int ArpeggiosLenghtIndex = oSequence.getChordsArpeggioLenght();
		if (oSequence.heritChordsArpeggioLenght) {
			// Position 0 is because of the "inherit from song" item
			ArpeggiosLenghtIndex = 0;
		}
		ArpeggiosLenghtSpinner.setSelection(ArpeggiosLenghtIndex, false);

		ArpeggiosLenghtSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Log.d("TRACE",
								"TRACE ArpeggiosLenghtSpinner OnItemSelectedListener position = "
										+ position + " id = " + id);
						// A position above 0 becomes the length. Position 0 only turns inheriting
						// on and keeps the stored length.
						if (position > 0) {
							oSequence.setHeritChordsArpeggioLenght(false);
							oSequence.setChordsArpeggioLenght(position);
						} else {
							oSequence.setHeritChordsArpeggioLenght(true);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Labels are shifted one slot to the right to make room for the inherit entry, so enum
		// entry k sits at position k+1.
		EnumStrumming[] strummingsValues = EnumStrumming.values();
		String[] strummings = new String[strummingsValues.length + 1];

		strummings[0] = "Inherit from song";

		int idx = 1;
		int default_strumming_index = 0;
		for (EnumStrumming strumming : strummingsValues) {
			strummings[idx] = strumming.title;
			// Records the position of the matching enum constant; if none matches, the index stays
			// at 0, the inherit entry.
			if (oSequence.strummingEnum == strumming) {
				default_strumming_index = idx;
			}
			idx++;
		}

		// The inherit flag overrides any matched strumming, so the spinner shows inherit even when
		// a strumming is stored.
		if (oSequence.heritStrumming)
			default_strumming_index = 0;

		ArrayAdapter<String> adapterStrumming = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, strummings);
		adapterStrumming.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner strummingSpinner = rootView
				.findViewById(R.id.strumming_spinner);
		strummingSpinner.setAdapter(adapterStrumming);

		strummingSpinner.setSelection(default_strumming_index, false);

		strummingSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					oSequence.setHeritStrumming(false);
					// Undoes the one-slot shift: position 1 maps to the first EnumStrumming
					// constant.
					oSequence.setStrummingEnum(EnumStrumming.values()[position-1]);
				} else {
					oSequence.setHeritStrumming(true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mActivity.showTransportControl(false);
		return rootView;
	}

	/**
	 * Pairs a numeric string with its label; toString returns the label because ArrayAdapter shows
	 * each item through toString.
	 */
	class SpinnerItem {
		String value;
		String spinnerText;

		SpinnerItem(String val, String spinnerTxt) {
			value = val;
			spinnerText = spinnerTxt;
		}

		public String toString() {
			return spinnerText;
		}
	}

}
