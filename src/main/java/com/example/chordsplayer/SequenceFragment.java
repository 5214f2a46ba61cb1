/*
 * Shows the editor for one sequence of the song held by MainActivity. It finds the sequence from
 * the activity's currentSequenceEdit, starts looping it, and has refreshUI build one row of
 * chord-dot buttons per measure. Tapping a dot opens the chord-dot editor and a long press opens
 * the measure dialog. The menu adds or deletes measures, opens settings and toggles looping. A
 * local "REFRESH_SEQUENCE_FRAGMENT" broadcast triggers refreshUI, and onStop asks the sequencer
 * and infos fragments to refresh. hightLight marks the playing dot, using a running index across
 * all measures that matches the order in which refreshUI filled ChordDotsButtons.
 */
package com.example.chordsplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.raltenix.chordsplayer.R;

public class SequenceFragment extends Fragment {
	public static final String TAG = "sequence_fragment";
	ViewGroup rootView;
	/**
	 * Measure and dot of the last tapped button.
	 */
	public int selectedMeasureId, selectedDotId;
	MainActivity mActivity;
	/**
	 * Sequence id, not list position, so each lookup goes through getSequenceIndex.
	 */
	public int mSequenceId;
	Sequence oSequence;
	TextWatcher titleWatcher;
	/**
	 * Every dot button of every measure in one flat list, measure by measure and then dot by dot.
	 */
	List<Button> ChordDotsButtons;
	ImageButton buttonPlayPause, buttonStop;
	LinearLayout measuresLinearLayout;
	int nbNotes;
	List<LinearLayout> MeasuresLayouts;
	int MeasuresLayoutsCpt = 0;
	/**
	 * Flat index into ChordDotsButtons of the button shown pressed, or -1 for none.
	 */
	int lastHightLightDotId = -1;
	TextView PlayingSequence;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast requires the host activity to be a MainActivity.
		mActivity = (MainActivity)getActivity();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.sequence, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every branch ends by returning false, handled items included.
		switch (item.getItemId())
		{
		case R.id.menu_sequence_add_bar:
			addMeasure();
			break;
		case R.id.menu_sequence_delete_bar:
			deleteMeasure();
			break;
		case R.id.menu_sequence_settings:
			popUpSettings();
			break;
		case R.id.menu_sequence_loop:
			// The icon follows the loop state. The "now playing" label is hidden while this
			// sequence loops and shown when it does not.
			if (!mActivity.IsLoopingSequence()) {
				mActivity.LoopSequence(mSequenceId);
				item.setIcon(R.drawable.ic_menu_loop);
				PlayingSequence.setVisibility(TextView.GONE);
			}
			else {
				mActivity.StopLoopSequence();
				item.setIcon(R.drawable.ic_menu_loop_not);
				PlayingSequence.setVisibility(TextView.VISIBLE);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with MyTheme applied on top of the activity's context.
		LayoutInflater localInflater =  inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MyTheme));
		rootView = (ViewGroup) localInflater.inflate(R.layout.fragment_sequence, container, false);
		// The sequence to edit is read from the activity once, each time the view is created.
		mSequenceId = mActivity.currentSequenceEdit;
		nbNotes = EnumNote.values().length;
		
		MeasuresLayouts = new ArrayList<LinearLayout>();
		MeasuresLayoutsCpt = 0;
		ChordDotsButtons = new ArrayList<>();
		measuresLinearLayout = rootView.findViewById(R.id.measuresLinearLayout);

		if ( mActivity.oSong == null ) {
			Log.d("Lyde", "LYDE oSong IS NULLLLLL");
		}
		else {
			oSequence = mActivity.oSong.getSequence(mActivity.oSong.getSequenceIndex(mSequenceId));
			if ( oSequence == null )
				Log.d("Lyde", "LYDE oSequence IS NULLLLLL");
		}

		if ( oSequence == null ) {
			Log.d("LYDE", "refreshMeasures :: oSequence IS NULLLLLL");
			// There is no sequence to edit, so the editor closes again.
			mActivity.getSupportFragmentManager().popBackStack();
			return rootView;
		}

		// Opening the editor starts looping the edited sequence right away.
		mActivity.LoopSequence(mSequenceId);
		
		PlayingSequence = rootView.findViewById(R.id.textview_playing_sequence);
		PlayingSequence.setVisibility(TextView.GONE);
    	
    	final ActionBar actionBar = mActivity.getSupportActionBar();
		if ( actionBar != null )
			actionBar.setSubtitle(getResources().getString(R.string.sequence) + ": " + oSequence.getDisplayTitle());
		
		// display sequence play info
		TextView InfoText = rootView.findViewById(R.id.textview_infos);
		// An asterisk marks a setting that is not inherited. For example, a speed of 8 that is not
		// inherited shows as "Speed*: 1/8".
		InfoText.setText(String.format("%s: Speed%s: 1/%d, Lenght%s: %d\n%s%s"
				, getResources().getString(R.string.chords_arpeggio)
				, (oSequence.heritChordsArpeggioSpeed?"":"*"), oSequence.getChordsArpeggioSpeed()
				, (oSequence.heritChordsArpeggioLenght?"":"*"), oSequence.getChordsArpeggioLenght()
				, (oSequence.heritStrumming?"":"*"), oSequence.strummingEnum.title));
		
		refreshUI();
		mActivity.showTransportControl(true);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
		// Registered here and unregistered in onDetach, which uses mActivity as the context.
		LocalBroadcastManager.getInstance(activity).registerReceiver(mRefreshBroadcastReceiver, new IntentFilter("REFRESH_SEQUENCE_FRAGMENT"));
	}
		
	@Override
	public void onDetach() {
	    super.onDetach();
	    LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRefreshBroadcastReceiver);
	}

	BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		  public void onReceive(Context context, Intent intent) {
			Log.d("LYDE", "LYDE SequenceFragment::onReceive");
			refreshUI();
		  }
	};
	
	@Override
	public void onStop() {
	    super.onStop();
	    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mActivity);
	    // Leaving the editor tells the other screens to refresh, since measures or titles may have
	    // changed.
	    instance.sendBroadcast(new Intent("REFRESH_SEQUENCER_FRAGMENT"));
	    instance.sendBroadcast(new Intent("REFRESH_INFOS_FRAGMENT"));
	  }
	
	protected void addMeasure() {
		// The count is capped at 64 measures.
		if (oSequence.getNbMeasures() < 64) {
			oSequence.addMeasure();
			refreshUI();
			Toast.makeText(getActivity(), R.string.message_measure_added, Toast.LENGTH_SHORT).show();
		}
	}

	protected void deleteMeasure() {
		boolean deleteMeasure;
		// When the player sits on the last measure, playback is paused and moved to measure 0, dot
		// 0 before removal, and the pause state is restored afterwards. The position is reset even
		// if the delete is refused because only one measure is left.
		if (mActivity.CurrentMeasureId == oSequence.getNbMeasures()-1){
			boolean paused = mActivity.mPlayerPaused;
			mActivity.mPlayerPaused = true;

			// move the play position back to the start before removing the last measure
			mActivity.CurrentDotId = 0;
			mActivity.CurrentMeasureId = 0;
			deleteMeasure = oSequence.deleteMeasure();
			mActivity.mPlayerPaused = paused;
		}
		else 
			deleteMeasure = oSequence.deleteMeasure();
		refreshUI();
		Toast toast;
		if (deleteMeasure) 
			toast = Toast.makeText(mActivity, R.string.message_measure_deleted, Toast.LENGTH_SHORT);
		else
			toast = Toast.makeText(mActivity,R.string.message_measure_not_deleted, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	protected void refreshUI() {
		// All buttons are rebuilt below, so the old highlight index no longer applies.
		lastHightLightDotId = -1;
		final EditText EditTextSequenceTitle = rootView.findViewById(R.id.input_sequence_title);
		// Each refresh replaces the watcher that the last one attached, so only one runs.
		EditTextSequenceTitle.removeTextChangedListener(titleWatcher);
	    EditTextSequenceTitle.setText(oSequence.getTitle());
	    EditTextSequenceTitle.addTextChangedListener(titleWatcher = new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count){

	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){
	        }

			@Override
			public void afterTextChanged(Editable s) {
				String SequenceTitle = oSequence.getTitle();
				try{
					SequenceTitle = EditTextSequenceTitle.getText().toString();
				}catch(NumberFormatException e){}
				oSequence.setTitle(SequenceTitle);
				
				final ActionBar actionBar = mActivity.getSupportActionBar();
		        if ( actionBar != null )
		            actionBar.setSubtitle(getResources().getString(R.string.sequence) + ": " + oSequence.getDisplayTitle());
			}
	    });
	    
	    // Detaches each measure layout from its parent, then clears the container, which also
	    // drops the per-measure info lines.
	    for (int i=0;i<MeasuresLayoutsCpt;i++)
			((ViewManager)MeasuresLayouts.get(i).getParent()).removeView(MeasuresLayouts.get(i));
	    measuresLinearLayout.removeAllViews();
	    
		MeasuresLayouts = new ArrayList<LinearLayout>();
		MeasuresLayoutsCpt = 0;
	    ChordDotsButtons = new ArrayList<>();

	    if (oSequence != null) {
	    	for (int iMeasure = 0; iMeasure < oSequence.getNbMeasures(); iMeasure++) {
	
				LinearLayout.LayoutParams measuresLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
	    		final Measure measure = oSequence.getMeasure(iMeasure);
	    		// The info line appears only when the measure overrides at least one of its three
	    		// settings, for example "s*: 1/8, l: 2, str: ...".
	    		if (!measure.heritChordsArpeggioSpeed
	    			|| !measure.heritChordsArpeggioLenght
	    			|| !measure.heritStrumming){
	    			TextView InfoText = new TextView(getActivity());
	    			InfoText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    			InfoText.setText(String.format("s%s: 1/%d, l%s: %d, str%s: %s"
	    					, (measure.heritChordsArpeggioSpeed?"":"*"), measure.getChordsArpeggioSpeed()
	    					, (measure.heritChordsArpeggioLenght?"":"*"), measure.getChordsArpeggioLenght()
	    					, (measure.heritStrumming?"":"*"), measure.strummingEnum.title));
	    			
	    			measuresLinearLayout.addView(InfoText, measuresLayoutparams);
	    		}
	    		LinearLayout MeasureLayout = new LinearLayout(getActivity());
	    		MeasuresLayouts.add(MeasureLayout);
		    	MeasureLayout.setOrientation(LinearLayout.VERTICAL);
				measuresLinearLayout.addView(MeasureLayout, measuresLayoutparams);
				
		        
				int nbDots = 0;
		
				if (oSequence.getMeasure(iMeasure) != null)
					nbDots = oSequence.getMeasure(iMeasure).getNbDots();
	
				ViewGroup.LayoutParams dotsLayoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout ChordDotsLinearLayout = new LinearLayout(getActivity());
				ChordDotsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				MeasuresLayouts.get(iMeasure).addView (ChordDotsLinearLayout, dotsLayoutparams); 

				for (int iDot = 0; iDot < nbDots; iDot++) {
	
					// Zero width with weight 1 makes all dots in a row share its width equally.
					RadioGroup.LayoutParams dotButtonLayoutparams = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					final Button b = new Button(getActivity());
					ChordDotsButtons.add(b);
					ChordDot chordDot = oSequence.getMeasure(iMeasure).getChordDot(iDot);
					if ( chordDot == null )
						Log.d("LYDE", "LYDE SequenceChordDot is NULLLLLLLL");
					b.setText(chordDot.getTitle(0));
					
					// Underline marks a length override, italic a speed override and bold a
					// strumming override. Because a later setTypeface call replaces an earlier
					// one, both speed and strumming overrides end as bold italic.
					if (!chordDot.heritChordsArpeggioLenght)
						b.setPaintFlags(b.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
					if (!chordDot.heritChordsArpeggioSpeed)
						b.setTypeface(null, Typeface.ITALIC);
					if (!chordDot.heritStrumming)
						b.setTypeface(null, Typeface.BOLD);
					if (!chordDot.heritChordsArpeggioSpeed && !chordDot.heritStrumming)
						b.setTypeface(null, Typeface.BOLD_ITALIC);
					b.setSingleLine(true);
					
					ChordDotsLinearLayout.addView(b, dotButtonLayoutparams);
					// Copies the loop counters into finals so each listener keeps its own measure
					// and dot.
					final int index = iMeasure;
					final int dot = iDot;
					b.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							selectedMeasureId = index;
							selectedDotId = dot;
							FragmentUtils.showChordDotFragment(mActivity, mSequenceId, selectedMeasureId, selectedDotId);
						}
					});
					
					b.setOnLongClickListener(new View.OnLongClickListener() {
	
						@Override
						public boolean onLongClick(View v) {
							selectedMeasureId = index;
							FragmentUtils.showMeasureDialogFragment(mActivity, mSequenceId, selectedMeasureId);
							return true;
						}
					});
				}
	    		
				MeasuresLayoutsCpt++;
	    	}
	    }
	    else 
	    	Log.d("LYDE", "LYDE refreshMeasures :: oSequence IS NULLLLLL");
	}
	
	protected void popUpSettings() {
		FragmentUtils.showSequenceSettingsFragment(mActivity, mSequenceId);
    }
	
	/**
	 * Presses the button for the given position only when sequenceId is the edited sequence;
	 * otherwise it just clears the last highlight.
	 */
	public void hightLight( int sequenceId, int iMeasure, int iDot) {
		if (rootView != null) {
			// The label text is updated for whichever sequence plays, but it is visible only while
			// this sequence is not looping.
			PlayingSequence.setText("Now playing: " + mActivity.oSong.getSequence(mActivity.oSong.getSequenceIndex(sequenceId)).getTitle());
			if (sequenceId == mSequenceId) {
				if (lastHightLightDotId >= 0
				&& lastHightLightDotId < ChordDotsButtons.size()) {
					if (ChordDotsButtons.get(lastHightLightDotId) != null)
						ChordDotsButtons.get(lastHightLightDotId).setPressed(false);
				}
				
				// Fetches the sequence again from the song instead of using the oSequence field.
				Sequence oSequence = mActivity.oSong.getSequence(mActivity.oSong.getSequenceIndex(this.mSequenceId));
				// Counts dots across measures to get the flat index. With two measures of 4 dots,
				// measure 1 dot 2 gives 6. This assumes the dot counts have not changed since the
				// last refreshUI.
				int ChordDotId = 0;
				// browse all Measures
				for (int mi=0; mi<oSequence.getNbMeasures(); mi++ ) {

					Measure measure = oSequence.getMeasure(mi);
					// browse all Dots in current Measure
					for (int di=0; di<measure.getNbDots(); di++ ) {
						// checking the measure and dot
						if (mi == iMeasure && di == iDot) {
							if (ChordDotId >= 0 
							&& ChordDotId < ChordDotsButtons.size()) {
								if (ChordDotsButtons.get(ChordDotId) != null) {
									ChordDotsButtons.get(ChordDotId).setPressed(true);
									lastHightLightDotId = ChordDotId;
								}
							}
						}
						ChordDotId++;
					}
				}
			}
			else {
				// Another sequence is playing, so the previously pressed button is released.
				if (lastHightLightDotId >= 0
				&& lastHightLightDotId < ChordDotsButtons.size())
					ChordDotsButtons.get(lastHightLightDotId).setPressed(false);
			}
		}
	}
}
