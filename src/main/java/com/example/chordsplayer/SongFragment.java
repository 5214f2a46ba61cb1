/*
 * Screen for editing the song held by MainActivity: artist, title, drum toggle, tempo (typed, plus
 * or minus buttons, or tapped), program from the synth's bank 0 presets, arpeggio speed and
 * length, strumming and pitch. onCreate caches the activity, onCreateView inflates the layout and
 * wires the text and button listeners, and refreshUI, run from onCreateView and again from
 * onResume, writes song values into the widgets and rebuilds every spinner. Widget changes are
 * written straight into mActivity.oSong; a program change also calls sendAllChannelsSettings.
 */
package com.example.chordsplayer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.raltenix.chordsplayer.R;
import net.raltenix.fluidsynth.Preset;

public class SongFragment extends Fragment {

	public static final String TAG = "song_fragment";

	ViewGroup rootView;
	/**
	 * Set in onCreate and used by every listener; the hosting activity must be a MainActivity or
	 * the cast fails.
	 */
	MainActivity mActivity;

	/**
	 * Milliseconds between consecutive taps, at most four kept.
	 */
	List<Integer> tempoTapTimes = new ArrayList<>();
	/**
	 * 0 means no tap has been made since the view was created.
	 */
	long tempoTapLastTime;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Set the activity
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_song, container, false);

		final ActionBar actionBar = mActivity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setSubtitle(R.string.song_settings);
			actionBar.setTitle(R.string.song_settings);
		}

		final EditText EditTextSongArtistName = rootView.findViewById(R.id.input_song_artist_name);
		EditTextSongArtistName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String artistName = mActivity.oSong.getTitle();			
				try {
					artistName = EditTextSongArtistName.getText().toString();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Runs on each edit, including the setText calls in refreshUI, which write the
				// same value back.
				mActivity.oSong.setArtistName(artistName);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});		

		final EditText EditTextSongTitle = rootView.findViewById(R.id.input_song_title);
		EditTextSongTitle.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String songTitle = mActivity.oSong.getTitle();			
				try {
					songTitle = EditTextSongTitle.getText().toString();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				mActivity.oSong.setTitle(songTitle);
				// The title is mirrored into the activity's action bar as it is typed.
				mActivity.actionBar.setTitle(songTitle);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});		

		final CheckBox checkBox = rootView.findViewById(R.id.checkbox_drum_active);
		// The stored value is applied before the listener is attached, so this initial set does
		// not write back to the song.
		checkBox.setChecked(mActivity.oSong.getDrumActive());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				mActivity.oSong.setDrumActive(b);				
			}
		});			


		final EditText EditTextTempo = rootView.findViewById(R.id.input_tempo);
		EditTextTempo.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				int tempo = mActivity.oSong.getTempo();			
				try {
					// Empty or non-numeric text throws NumberFormatException and the song keeps
					// its tempo; setTempo clamps, so typing 5 stores 10 while the box still shows
					// 5.
					tempo = Integer.parseInt(EditTextTempo.getText().toString());
					if (mActivity.oSong.getTempo() != tempo) {
						mActivity.oSong.setTempo(tempo);
					}					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		Button button_tempo_minus = rootView.findViewById(R.id.button_tempo_minus);
		button_tempo_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.oSong.setTempo(mActivity.oSong.getTempo()-1);
				// Rewriting the box fires the tempo watcher, which finds the same value and does
				// not set it again.
				EditTextTempo.setText(getString(R.string.integer, mActivity.oSong.getTempo()));
			}
		});		
		button_tempo_minus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press steps by 10, still clamped: from 15 the tempo becomes 10.
				mActivity.oSong.setTempo(mActivity.oSong.getTempo()-10);
				EditTextTempo.setText(getString(R.string.integer, mActivity.oSong.getTempo()));
				return true;
			}
		});
		Button button_tempo_plus = rootView.findViewById(R.id.button_tempo_plus);
		button_tempo_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.oSong.setTempo(mActivity.oSong.getTempo()+1);
				EditTextTempo.setText(getString(R.string.integer, mActivity.oSong.getTempo()));
			}
		});		
		button_tempo_plus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mActivity.oSong.setTempo(mActivity.oSong.getTempo()+10);
				EditTextTempo.setText(getString(R.string.integer, mActivity.oSong.getTempo()));
				return true;
			}
		});		

		// Tap state resets on each view creation, so taps from an earlier view are not averaged
		// in.
		tempoTapTimes = new ArrayList<>();
		tempoTapLastTime = 0;
		Button button_tempo_tap = rootView.findViewById(R.id.button_tempo_tap);
		button_tempo_tap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// the first tap only sets the reference time
				if (tempoTapLastTime != 0) {
					// Sliding window: once four intervals are held, the oldest is dropped before
					// adding the new one.
					if (tempoTapTimes.size() == 4) {
						tempoTapTimes.remove(0);
					}
					tempoTapTimes.add((int) (System.currentTimeMillis() - tempoTapLastTime));
					if (tempoTapTimes.size() == 4) {
						int sum = 0;
						for (int n: tempoTapTimes) {
							sum += n;
						}
						// A tempo first appears on the fifth tap. Example intervals 500, 520, 480,
						// 500: sum 2000, average 500, 60000/500 = 120 BPM.
						final int averageValue = sum/4;
						final int tempoBPM = 60000 / averageValue; //60000ms = 1min
						mActivity.oSong.setTempo(tempoBPM);
						final EditText EditTextTempo = rootView.findViewById(R.id.input_tempo);
						EditTextTempo.setText(getString(R.string.integer, mActivity.oSong.getTempo()));					
					}
				}
				// The reference time moves on every tap, so a long pause enters the window as one
				// long interval.
				tempoTapLastTime = System.currentTimeMillis();				
			}
		});	

		refreshUI();

		mActivity.showTransportControl(false);

		return rootView;
	}

	/**
	 * Rebuilds every spinner and its listener from the current song; setText on the boxes fires
	 * their watchers.
	 */
	public void refreshUI(){
		final EditText EditTextSongArtistName = rootView.findViewById(R.id.input_song_artist_name);
		EditTextSongArtistName.setText(mActivity.oSong.getArtistName());

		final EditText EditTextSongTitle = rootView.findViewById(R.id.input_song_title);
		EditTextSongTitle.setText(mActivity.oSong.getTitle());

		final EditText EditTextTempo = rootView.findViewById(R.id.input_tempo);
		EditTextTempo.setText(getString(R.string.integer, mActivity.oSong.getTempo()));

		// Get and Display Programs of bank 0
		final Preset[] presets = mActivity.getFluidSynthService().getPresets();
		final List<Preset> bank0Presets = new ArrayList<>();
		for(Preset p: presets) {
			if (p.banknum==0) {
				bank0Presets.add(p);
			}
		}

		final String[] presetNames = new String[bank0Presets.size()];
		for(int i=0; i< bank0Presets.size() ; i++) {
			final Preset p = bank0Presets.get(i);
			// Labels are 1-based: preset num 0 appears as "1. name".
			presetNames[i] = (p.num+1) + ". " + p.name;
		}

		final Spinner spinner = rootView.findViewById(R.id.programNumberSpinner);
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, presetNames);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		// Shows the preset whose num is the song's program number. If none matches, the index
		// stays 0 and the first preset is shown.
		int programIndex = 0;
		// When no preset matches, the first one is shown; with several matches, the last wins.
		for (int i = 0; i < bank0Presets.size(); i++) {
			if (bank0Presets.get(i).num == mActivity.oSong.getProgramNumber()) {
				programIndex = i;
			}
		}
		spinner.setSelection(programIndex, false);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {				
				final Preset p = bank0Presets.get(position);
				mActivity.oSong.setProgramNumber(p.num);
				// After a program change, the activity pushes the settings to all channels.
				mActivity.sendAllChannelsSettings();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});		

		final String[] speedItems = getResources().getStringArray(R.array.string_array_arpeggios_speed);
		final ArrayAdapter<String> spinner_speed_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, speedItems);
		spinner_speed_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner chordsArpeggioSpinner = rootView.findViewById(R.id.chordsArpeggioSpinner);
		chordsArpeggioSpinner.setAdapter(spinner_speed_adapter);
		// Speed is stored 1-based and the spinner is 0-based: speed 1 selects position 0, and
		// position p stores p+1.
		chordsArpeggioSpinner.setSelection(mActivity.oSong.getChordsArpeggioSpeed()-1, false);
		chordsArpeggioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				mActivity.oSong.setChordsArpeggioSpeed(position+1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});		

		final String[] lenghtItems = getResources().getStringArray(R.array.string_array_arpeggios_lenght);
		final ArrayAdapter<String> spinner_lenght_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, lenghtItems);
		spinner_lenght_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner chordsArpeggioLenghtSpinner = rootView.findViewById(R.id.chordsArpeggioLenghtSpinner);
		chordsArpeggioLenghtSpinner.setAdapter(spinner_lenght_adapter);
		// Same 1-based mapping as the speed spinner.
		chordsArpeggioLenghtSpinner.setSelection(mActivity.oSong.getChordsArpeggioLenght()-1, false);
		chordsArpeggioLenghtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				mActivity.oSong.setChordsArpeggioLenght(position+1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});	

		// Strumming picker
		final EnumStrumming[] strummingValues = EnumStrumming.values();
		int selectedPosition = 0;
		int position = 0;
		final String[] strummingStrings = new String[strummingValues.length];
		for(EnumStrumming item : strummingValues) {
			strummingStrings[position] = item.title;
			if (mActivity.oSong.strummingEnum == item) {
				selectedPosition = position;
			}
			position++;
		}
		final ArrayAdapter<String> strummingSpinnerAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, strummingStrings);
		strummingSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner strummingSpinner = rootView.findViewById(R.id.strumming_spinner);
		strummingSpinner.setAdapter(strummingSpinnerAdapter);
		strummingSpinner.setSelection(selectedPosition, false);
		strummingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {				
				mActivity.oSong.setStrummingEnum(EnumStrumming.values()[position]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});	

		// Pitch choices 0 to 11; the spinner position equals the stored pitch, so a stored pitch
		// must lie in that range.
		final String[] pitchItems = new String[12];
		for(int i=0; i< 12; i++) {
			pitchItems[i] = "" + (i);
		}
		final ArrayAdapter<String> pitch_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, pitchItems);
		pitch_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner pitchSpinner = rootView.findViewById(R.id.pitchSpinner);
		pitchSpinner.setAdapter(pitch_adapter);
		pitchSpinner.setSelection(mActivity.oSong.getPitch(), false);
		pitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				mActivity.oSong.setPitch(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});		

	}

	@Override
	public void onResume(){
		//refresh tempo when returning to this fragment
		final EditText EditTextTempo = rootView.findViewById(R.id.input_tempo);
		EditTextTempo.setText(getString(R.string.integer, mActivity.oSong.getTempo()));

		refreshUI();

		super.onResume();
	}
}
