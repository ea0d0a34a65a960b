/*
 * Edits the note of one drink item: the dialog opens prefilled with note and with the keyboard up,
 * and Save passes itemId, the typed text and anchorView to MainActivity.setDrinkNote before hiding
 * the keyboard. The host must be a MainActivity because of that cast; Cancel hides the keyboard
 * and cancels the dialog without saving.
 */
package com.zallerex.iorder.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.R;
import com.zallerex.iorder.util.KeyboardUtils;

public class DrinkNoteDialog extends DialogFragment
{
    public String itemId;
    public View anchorView;
    /**
     * Current note used to prefill the field; null or empty leaves the field as the layout defines
     * it.
     */
    public String note;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (activity != null)
        {
            final View view = View.inflate(activity, R.layout.dialog_note, null);

            builder.setView(view)
                    .setPositiveButton(R.string.salva, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            EditText txtNote = view.findViewById(R.id.edtNote);
                            String text = txtNote.getText().toString();

                            ((MainActivity)activity).setDrinkNote(itemId, text, anchorView);
                            // The keyboard is hidden here because the AlertDialog dismisses itself
                            // after a button click, and showKeyboard was called when the dialog
                            // was built.
                            KeyboardUtils.hideKeyboard(activity, view);
                        }
                    })
                    .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            KeyboardUtils.hideKeyboard(activity, view);
                            requireDialog().cancel();
                        }
                    });

            // This lookup is separate from the one in the save handler; both find the same field
            // in the single inflated view.
            EditText txtNote = view.findViewById(R.id.edtNote);

            if (note != null && !note.isEmpty())
                txtNote.setText(note);

            txtNote.requestFocus();
            KeyboardUtils.showKeyboard(activity);
        }

        return builder.create();
    }
}
