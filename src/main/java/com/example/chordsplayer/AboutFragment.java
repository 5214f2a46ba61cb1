/*
 * Shows the about screen inside MainActivity: onCreate captures the host activity, and
 * onCreateView, which the fragment lifecycle calls afterwards, inflates the layout, retitles the
 * action bar and hides the transport controls.
 */
package com.example.chordsplayer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.raltenix.chordsplayer.R;

public class AboutFragment extends Fragment {
    public static final String TAG = "about_fragment";
    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments
     * back from it.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    ViewGroup rootView;
    MainActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves it to the fragment manager to attach the view to the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);

        /* action bar preparation */
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.about);
            // Clears any subtitle already set on the shared action bar.
            actionBar.setSubtitle(null);
        }

        // cacher la barre de mixage
        mActivity.showTransportControl(false);

        return rootView;
    }
}
