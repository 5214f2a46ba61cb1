/*
 * Asks the user to rate the app and records the answer in default shared preferences. Yes opens
 * the store page from the play_store_url string resource, and both Yes and No set the
 * ask-for-rating flag to false. Later and cancelling both reset the app-start counter key to the
 * default_app_start_before_rating integer resource. Each handler writes with commit(), which saves
 * synchronously before it returns.
 */
package com.example.chordsplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import net.raltenix.chordsplayer.R;

public class RateMeDialogFragment extends DialogFragment {
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Wraps the activity in the AppCompat theme, so the platform AlertDialog built below picks
		// up that styling.
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.support.design.R.style.Theme_AppCompat);

		AlertDialog alertDialog = new AlertDialog.Builder(contextThemeWrapper).
				setIcon(R.drawable.ic_dialog_alert_holo_dark).

    			setTitle(R.string.rate_me_dialog_title).
    			setMessage(R.string.rate_me_dialog_message).
                setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
		                // An ACTION_VIEW intent with the store URL lets the system choose the app
		                // that opens it.
		                Intent intent = new Intent(Intent.ACTION_VIEW);
		                intent.setData(Uri.parse(getString(R.string.play_store_url)));
		                startActivity(intent);
						SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
						// Yes and No store the same false flag, so the only difference between
						// them is whether the link is opened.
						preferences.putBoolean("ask-for-rating", false);
						preferences.commit();
					}
				}).
                setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
						preferences.putBoolean("ask-for-rating", false);
						preferences.commit();
					}
				}).
				setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
						// Later does not touch the ask-for-rating flag; it only restores the
						// counter to its default resource value.
						preferences.putInt("app-start-befor-ask-for-rating", getResources().getInteger(R.integer.default_app_start_before_rating));
						preferences.commit();
					}
				}).
				create();

		return alertDialog;
    }

    /**
     * Cancelling, for instance with Back or a touch outside the dialog, skips the button handlers,
     * so this repeats the Later write to get the same result.
     */
    @Override public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		preferences.putInt("app-start-befor-ask-for-rating", getResources().getInteger(R.integer.default_app_start_before_rating));
		preferences.commit();
    }
}
