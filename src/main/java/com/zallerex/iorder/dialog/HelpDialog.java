/*
 * Shows one help picture in a dialog with an OK button that cancels it; the picture comes from
 * imageResId, which the caller sets before the fragment is shown.
 */
package com.zallerex.iorder.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.zallerex.iorder.R;

public class HelpDialog extends DialogFragment
{
    /**
     * Drawable resource id shown in the dialog; it is applied once, when the dialog is built, so a
     * later change does not reach a dialog already open.
     */
    public int imageResId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (activity != null)
        {
            final View view = View.inflate(activity, R.layout.dialog_help, null);
            builder.setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            requireDialog().cancel();
                        }
                    });

            ImageView imageView = view.findViewById(R.id.imvHelp);
            imageView.setImageResource(imageResId);
        }

        return builder.create();
    }
}
