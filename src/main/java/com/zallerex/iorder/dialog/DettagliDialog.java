/*
 * Shows a details dialog with an optional picture and text, taken from the public bitmap and
 * details fields, which the caller fills before the fragment is shown; the OK button only cancels
 * the dialog.
 */
package com.zallerex.iorder.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zallerex.iorder.R;

public class DettagliDialog extends DialogFragment
{
    /**
     * Text for the details view; null or empty leaves the layout's own text in place.
     */
    public String details;
    public Bitmap bitmap;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (activity != null)
        {
            final View view = View.inflate(activity, R.layout.dialog_dettagli, null);
            builder.setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            requireDialog().cancel();
                        }
                    });

            // Each view is filled only when its field holds data, so a caller may pass the
            // picture, the text, both or neither.
            if (bitmap != null) {
                ImageView imageView = view.findViewById(R.id.imgDettagli);
                imageView.setImageBitmap(bitmap);
            }
            if (details != null && !details.isEmpty()) {
                TextView textView = view.findViewById(R.id.txvDettagli);
                textView.setText(details);
            }
        }

        return builder.create();
    }
}
