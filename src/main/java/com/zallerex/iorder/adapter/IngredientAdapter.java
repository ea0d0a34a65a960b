/*
 * Shows ingredient choices as rows with a check box, a description and, for priced ingredients,
 * the cost and currency string. Each check box writes straight back into its IngredientChoice, so
 * the list passed in holds the user's current selection for whoever reads it afterwards. Rows are
 * inflated only when none is recycled, and the ingredient's photo, when stored, is drawn left of
 * the text.
 */
package com.zallerex.iorder.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.R;
import com.zallerex.iorder.model.IngredientChoice;
import com.zallerex.iorder.util.BitmapScaler;

import java.util.ArrayList;

public class IngredientAdapter extends ArrayAdapter<IngredientChoice> {

    /**
     * The same list handed to ArrayAdapter; rows read from it by position and check boxes write
     * selections into its elements.
     */
    private final ArrayList<IngredientChoice> items;
    private final MainActivity activity;
    private final int layoutId;

    private static class ViewHolder {
        TextView nameView;
        CheckBox checkBox;
    }

    public IngredientAdapter(MainActivity mainActivity, int textViewResourceId, ArrayList<IngredientChoice> ingredients) {
        super(mainActivity, textViewResourceId, ingredients);

        // textViewResourceId is inflated as the whole row layout, not looked up as a TextView id.
        this.layoutId = textViewResourceId;
        this.activity = mainActivity;
        this.items = ingredients;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final IngredientChoice ingredient = items.get(pos);
        if (convertView == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutId, parent, false);
        }

        holder = new ViewHolder();

        // get the TextView
        holder.nameView = convertView.findViewById(R.id.txvNomeIngrediente);

        holder.checkBox = convertView.findViewById(R.id.chkSelezionato);

        // Set before setChecked below, so that call reaches this row's listener and never the one
        // left by a recycled row, which would overwrite another ingredient's selection.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ingredient.setSelected(isChecked);
            }
        });

        // The cost is shown only when above 0, so free ingredients show just their description.
        holder.nameView.setText(
                ingredient.getIngredient().getDescription() + (ingredient.getIngredient().getCost() > 0 ? " " + ingredient.getIngredient().getCost() + activity.getString(R.string.valuta) : ""));

        // Restores the stored choice; if this changes the box it fires the listener just set,
        // which only writes the same value back.
        holder.checkBox.setChecked(ingredient.isSelected());

        // show the picture beside the name
        if (ingredient.getIngredient().getPhoto() != null) {
            // Decoded on every bind and passed through BitmapScaler.scale before being placed left
            // of the text.
            Bitmap bitmap = BitmapFactory.decodeByteArray(ingredient.getIngredient().getPhoto(), 0, ingredient.getIngredient().getPhoto().length);
            Drawable d = new BitmapDrawable(activity.getResources(), BitmapScaler.scale(bitmap));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            // a recycled row may still show another item's picture
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        convertView.setTag(holder);
        return convertView;
    }
}
