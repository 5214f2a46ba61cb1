/*
 * Shows the song as one horizontal row of buttons, one per sequencer position, and below it one
 * row of dot buttons per measure of the selected sequence, each labelled with its chord title.
 * refreshUI rebuilds the sequence row on start and whenever a local "REFRESH_INFOS_FRAGMENT"
 * broadcast arrives, then calls setSelected. setSelected highlights the sequence, rebuilds the dot
 * rows only when the sequence id changed, and highlights the current dot. The Previous* fields
 * remember which buttons are pressed, so the next selection can release them. Touching a sequence
 * button writes the new position back into MainActivity's player fields.
 */
package com.example.chordsplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import net.raltenix.chordsplayer.R;

public class InfosFragment extends Fragment {

    public static final String TAG = "infos_fragment";

    /**
     * Set in onCreate by casting getActivity(), so a host other than MainActivity throws
     * ClassCastException.
     */
    MainActivity mActivity;

    /**
     * Id of the sequence whose dot rows are built now. A value of -1 makes the next setSelected
     * rebuild them.
     */
    int PreviousSequenceId;
    /**
     * Index in the flat DotsButtons list of the dot pressed last, kept so that button can be
     * released before another is pressed.
     */
    int PreviousDotButtonIndex;
    /**
     * Position in SequencesButtons of the pressed sequence button, or -1 when none is pressed.
     */
    int PreviousSequenceButtonIndex;

    ViewGroup rootView;
    HorizontalScrollView sequencesScrollView;
    ScrollView MeasuresScrollView;

    LinearLayout sequencesLayout;
    LinearLayout measuresLayout;

    /**
     * A single list for all measures, filled measure by measure and dot by dot. A dot's index is
     * the dot count of all earlier measures plus its own id.
     */
    List<Button> DotsButtons;
    List<Button> SequencesButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = (MainActivity) getActivity();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.infos_fragment_menu, menu);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ActionBar actionBar = mActivity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setSubtitle(R.string.viewer);
        }
        // The toggle uses the back-arrow icon and replaces the drawer's listener. syncState is
        // posted to the drawer layout, so it runs after this method has returned.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle( mActivity, mActivity.mDrawerLayout, R.drawable.ic_ab_back_holo_dark  , R.string.navigation_drawner_open, R.string.navigation_drawner_close) { };
        mActivity.mDrawerLayout.setDrawerListener(mDrawerToggle);
        mActivity.mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.infos_dialog_fragment,container,false);

        PreviousDotButtonIndex=0;
        PreviousSequenceButtonIndex = -1;

        DotsButtons = new ArrayList<>();

        sequencesScrollView = rootView.findViewById(R.id.sequencesScrollView);
        // Returning true consumes every touch, so the user cannot scroll this row by hand. Only
        // smoothScrollTo in highLightSequence moves it.
        sequencesScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }});
        sequencesLayout = rootView.findViewById(R.id.sequencesLayout);

        MeasuresScrollView= rootView.findViewById(R.id.measuresScrollView);
        // The measure list swallows touches in the same way and is scrolled only by highLightDots.
        MeasuresScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }});

        measuresLayout = rootView.findViewById(R.id.measuresLayout);


        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt each time the fragment starts, so changes made on other screens show up here.
        refreshUI();
    }

    /**
     * Registered in onAttach and unregistered in onDetach, so refreshes are handled only while the
     * fragment is attached.
     */
    BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            refreshUI();
        }
    };



    public void refreshUI() {

        // Reset so that the setSelected call below always rebuilds the dot rows and highlights the
        // new sequence button, even when the same sequence stays selected.
        PreviousSequenceId = -1;
        PreviousSequenceButtonIndex = -1;
        SequencesButtons = new ArrayList<>();

        Button b;
        // Buttons follow sequencer order: position i gives a sequence id, and getSequenceIndex
        // turns that id into an index in the song's sequence list. If position 0 holds id 5, the
        // button shows sequence 5's title, or "no title #5" when that title is null or empty.
        final int nbSeq = mActivity.oSong.getSequencer().getNbSequences();
        int sequenceId;
        int sequenceIndex;
        String sSequenceTitle;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0); //left, top, right, bottom

        sequencesLayout.removeAllViews();

        for(int i=0;i<nbSeq;i++) {
            b = new Button(getActivity());

            sequenceId = mActivity.oSong.getSequencer().getSequenceId(i);
            sequenceIndex = mActivity.oSong.getSequenceIndex(sequenceId);
            sSequenceTitle = mActivity.oSong.getSequence(sequenceIndex).getDisplayTitle();
            if (sSequenceTitle==null || sSequenceTitle.equals("")){
                sSequenceTitle = "no title #"+sequenceId;
            }
            b.setSingleLine(true);
            b.setText(sSequenceTitle);
            sequencesLayout.addView(b, params);
            SequencesButtons.add(b);

            final int index = i;
            // Acts only on ACTION_UP but returns true for every event, so the button consumes the
            // whole gesture and no separate click is delivered. index is a final copy made on each
            // pass of the loop, so each listener keeps its own position.
            SequencesButtons.get(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mActivity.CurrentSequenceCpt=index;
                        // new sequence selected => first dot
                        mActivity.mPlayerSequenceId = mActivity.oSong.getSequencer().getSequenceId(index);
                        mActivity.CurrentMeasureId=0;
                        mActivity.mPlayerMeasureStepCpt=0;
                        mActivity.CurrentDotId=0;
                        setSelected(index,mActivity.mPlayerSequenceId, mActivity.CurrentMeasureId,mActivity.CurrentDotId); //sequence,measure,dot
                    }
                    return true;
                }});//close inline to declare button listener
        }//end for nb sequences
        // Restores the highlight from the activity's saved position, so a refresh keeps the
        // current sequence, measure and dot selected.
        setSelected(mActivity.CurrentSequenceCpt, mActivity.mPlayerSequenceId, mActivity.CurrentMeasureId, mActivity.CurrentDotId);//current sequence highlighted
    }//end method init UI Buttons Sequences




    /**
     * Builds one horizontal row per measure with one button per dot, but only when curSequenceId
     * differs from PreviousSequenceId; otherwise it draws nothing and leaves highlighting to
     * highLightDots. It does not update PreviousSequenceId itself, because setSelected does that
     * after the call.
     */
    public void refreshUIDots(final int curSequenceId, final int curMeasureId, final int curDotId){

        // Returns without a change when the activity, song or sequence is missing, which leaves
        // the old rows on screen.
        if(mActivity == null || mActivity.oSong == null) {
            return;
        }
        Sequence oS = mActivity.oSong.getSequence(mActivity.oSong.getSequenceIndex(curSequenceId));
        Measure oM;
        ChordDot oCD;
        Button b;

        if(oS == null) {
            return;
        }
        //if sequence selected has changed then reinit the layout
        if(PreviousSequenceId != curSequenceId) {
            DotsButtons = new ArrayList<>();

            final int nbMes = oS.getNbMeasures();
            measuresLayout.removeAllViews();

            LinearLayout.LayoutParams paramsMeasures = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsMeasures.setMargins(0, 0, 0, 0); //left, top, right, bottom

            // A zero width with weight 1 makes the dot buttons in a row share its width equally,
            // so four dots each take a quarter.
            LinearLayout.LayoutParams paramsDots = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            paramsDots.setMargins(0, 0, 0, 0);

            LinearLayout layoutMeasure;

            for(int measureId=0;measureId<nbMes;measureId++) {
                // When no activity is attached, every measure is skipped, which leaves
                // measuresLayout and DotsButtons empty.
                if(getActivity()==null) {
                    Log.d("LYDE", "InfosFragment:refreshUIDots getActivity() is NULLL");
                    continue;//Activity has been closed
                }
                layoutMeasure = new LinearLayout(getActivity());
                layoutMeasure.setOrientation(LinearLayout.HORIZONTAL);
                measuresLayout.addView(layoutMeasure, paramsMeasures);
                oM = oS.getMeasure(measureId);

                // create the layout dots
                final int nbMaxDotsForMeasure = oM.getNbDots();
                for(int dotId=0;dotId<nbMaxDotsForMeasure;dotId++) {
                    b = new Button(getActivity(),null, R.attr.MyPadButtonStyle);
                    DotsButtons.add(b);// register button in the list to retrieve

                    // Presses the current dot while the row is built, and highLightDots later sets
                    // the pressed state again by flat index.
                    if(measureId==curMeasureId && dotId==curDotId ) {
                        b.setPressed(true);
                    }

                    oCD = oM.getChordDot(dotId);
                    // A dot without a chord still gets a blank button, so the flat index stays
                    // aligned with measure and dot ids.
                    if (oCD != null) {
                        b.setText(oCD.getTitle(0));
                    }

                    layoutMeasure.addView(b, paramsDots);
                }//for nb dots
            }// for nb measures
        }//end if sequence selected has changed
    }





    /**
     * Order matters here. The helpers compare against the Previous* fields, so those fields are
     * updated only at the end. Rebuilding before highLightDots makes its indices point at the new
     * buttons.
     */
    public void setSelected(final int IndexInView, final int SequenceId, final int MeasureId, final int DotId){

        // update the view info and the sequence list
        highLightSequence(IndexInView);

        if(PreviousSequenceId != SequenceId) {
            // this will rebuild the liste of info and pads.
            refreshUIDots(SequenceId, MeasureId, DotId);
        }

        highLightDots(SequenceId, MeasureId, DotId);

        PreviousSequenceButtonIndex=IndexInView;
        PreviousSequenceId=SequenceId;
    }


    public void highLightSequence(final int IndexInView) {
        // highlight the selected sequence info
        if(IndexInView != PreviousSequenceButtonIndex) {
            // only if the sequence selected has changed
            if(SequencesButtons != null) {
                // The bounds checks stop a stale index from an older button list from throwing,
                // for example after a refresh that leaves fewer sequences.
                if((PreviousSequenceButtonIndex >= 0) && (PreviousSequenceButtonIndex < SequencesButtons.size())) {
                    SequencesButtons.get(PreviousSequenceButtonIndex).setPressed(false);
                }
                if((IndexInView >= 0) && (IndexInView < (SequencesButtons.size()))) {
                    SequencesButtons.get(IndexInView).setPressed(true);
                    SequencesButtons.get(IndexInView).requestFocus();

                    sequencesScrollView.smoothScrollTo(SequencesButtons.get(IndexInView).getLeft(),0);
                }

            }
        }
    }



    public void highLightDots(final int SequenceId, final int MeasureId, final int DotId) {

        if(mActivity == null || mActivity.oSong == null) {
            return;
        }
        Sequence oS = mActivity.oSong.getSequence(mActivity.oSong.getSequenceIndex(SequenceId));
        if(oS == null) {
            return;
        }
        // highlight the selected dot info
        if(PreviousDotButtonIndex>=0 && PreviousDotButtonIndex < DotsButtons.size()) {
            DotsButtons.get(PreviousDotButtonIndex).setPressed(false);
        }
        int iDot=0;
        Measure oM=null;
        int measureHighLighted = 0;

        // Walks every dot in measure order and then dot order, counting iDot, to turn (MeasureId,
        // DotId) into the flat button index. With measures of 4 and 3 dots, measure 1 dot 2 gives
        // 4 + 2 = 6.
        for(int iM=0;iM<oS.getNbMeasures();iM++) {
            oM = oS.getMeasure(iM);
            for (int iD = 0; iD < oM.getNbDots(); iD++) {
                if ((iM == MeasureId) && (iD == DotId)) {
                    if (iDot >= 0 && iDot < DotsButtons.size()) {
                        DotsButtons.get(iDot).setPressed(true);
                        PreviousDotButtonIndex = iDot;
                        // If no dot matches, measureHighLighted stays 0 and the list scrolls to the
                        // first measure.
                        measureHighLighted = iM;
                    }
                }
                iDot++;
            }
        } //end for nb measures
        // Scrolls vertically to the top of the chosen measure row, and the null check covers an
        // empty measure list.
        if(measuresLayout.getChildAt(measureHighLighted)!= null)
            MeasuresScrollView.smoothScrollTo(0,measuresLayout.getChildAt(measureHighLighted).getTop());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Listens only for the "REFRESH_INFOS_FRAGMENT" action, through the app-local broadcast
        // manager.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mRefreshBroadcastReceiver, new IntentFilter(
                "REFRESH_INFOS_FRAGMENT"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRefreshBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
