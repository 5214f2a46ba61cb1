/*
 * Shows a dialog with a text field and a submit button. On submit it hands the typed text to the
 * host activity through PromoCodeDialogListener and closes. The field takes focus and the soft
 * keyboard is opened as soon as the dialog appears.
 */
package com.example.chordsplayer;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import net.raltenix.chordsplayer.R;

public class PromoCodeDialogFragment extends DialogFragment {

    private EditText mEditText;
    private Button mSubmit;

    public interface PromoCodeDialogListener {
        void onFinishPromoCodeDialog(String inputText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promo_code_dialog_fragment, container, false);
        mEditText = view.findViewById(R.id.txt_your_promo_code);

        mSubmit = view.findViewById(R.id.btn_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The host activity must implement PromoCodeDialogListener, or the cast throws;
                // the text is passed exactly as typed, even when empty.
                final PromoCodeDialogListener listener = (PromoCodeDialogListener) getActivity();
                listener.onFinishPromoCodeDialog(mEditText.getText().toString());
                dismiss();
            }
        });

        // The fragment must be shown as a dialog, since getDialog() is dereferenced here and
        // below.
        getDialog().setTitle(R.string.app_name);

        mEditText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }

}
