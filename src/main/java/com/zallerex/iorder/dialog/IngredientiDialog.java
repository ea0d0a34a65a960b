/*
 * Lets the user tick ingredients for the item named by parentId, either as extras or as removals,
 * from a searchable list. onCreateDialog inflates the view, then loadItems reads every ingredient
 * through IngredientDao, marks those found in selected, sorts them and calls refreshList; each
 * edit of the search field calls refreshList again, which rebuilds the adapter from filterItems.
 * Save collects the ticked choices and hands them, with parentId and anchorView, to MainActivity.
 * The caller must set selected, activity, parentId, anchorView and isRemoval before the dialog is
 * created.
 */
package com.zallerex.iorder.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.R;
import com.zallerex.iorder.adapter.IngredientAdapter;
import com.zallerex.iorder.comparator.IngredientChoiceComparator;
import com.zallerex.iorder.dao.IngredientDao;
import com.zallerex.iorder.model.Ingredient;
import com.zallerex.iorder.model.IngredientChoice;

import java.util.ArrayList;
import java.util.Collections;

public class IngredientiDialog extends DialogFragment
{
    /**
     * Full sorted list built by loadItems; filterItems returns lists holding these same objects,
     * and Save reads isSelected from this full list, so ticks on items hidden by the search still
     * count.
     */
    private ArrayList<IngredientChoice> items;
    private View dialogView;

    public String parentId;
    public ArrayList<Ingredient> selected;
    public boolean isRemoval;
    public MainActivity activity;
    public View anchorView;

    /**
     * Keeps the items whose description contains filter, ignoring case, in their sorted order; an
     * empty filter keeps all. Example: filter "OL" keeps "Olive" and "Cipolla". If items is still
     * null the dialog is cancelled and an empty list returned.
     */
    private ArrayList<IngredientChoice> filterItems(String filter)
    {
        ArrayList<IngredientChoice> filteredItems = new ArrayList<>();

        if (items != null)
        {
            for (IngredientChoice o : items)
                if (o.getIngredient().getDescription().toLowerCase().contains(filter.toLowerCase()))
                    filteredItems.add(o);
        }
        else
            requireDialog().cancel();

        return filteredItems;
    }

    private void loadItems()
    {
        ArrayList<Ingredient> ingredients = IngredientDao.loadAll(getContext());

        items = new ArrayList<>();
        for (Ingredient item : ingredients) {
            IngredientChoice choice = new IngredientChoice();
            choice.setIngredient(item);
            // selected must be non-null here, since containsIngredient loops over it; an empty
            // list starts every choice unticked.
            choice.setSelected(containsIngredient(selected, item.getId()));

            items.add(choice);
        }

        // Sorting once here means every filtered view keeps this order, because filterItems walks
        // items in sequence.
        Collections.sort(items, new IngredientChoiceComparator());
        refreshList();
    }

    private void refreshList()
    {
        ListView listView = dialogView.findViewById(R.id.lstIngredienti);
        EditText searchText = dialogView.findViewById(R.id.edtCercaIngredienti);

        // If the layout lacks either view the dialog is cancelled instead of showing a list.
        if (searchText == null || listView == null) {
            requireDialog().cancel();
            return;
        }

        // A new adapter is built on every refresh; it uses the activity field, so that field must
        // already be set.
        IngredientAdapter adapter = new IngredientAdapter(activity, R.layout.listview_ingrediente_row, filterItems(searchText.getText().toString()));
        listView.setAdapter(adapter);
    }

    private boolean containsIngredient(ArrayList<Ingredient> ingredients, String id)
    {
        for (Ingredient ingredient : ingredients) {
            if (ingredient.getId().equals(id)) return true;
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        Activity hostActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);

        if (hostActivity != null)
        {
            // dialogView must be assigned before loadItems runs, because refreshList looks up the
            // list and search views in it.
            dialogView = View.inflate(hostActivity, R.layout.dialog_ingredienti, null);
            builder.setView(dialogView)
                    .setPositiveButton(R.string.salva, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            ArrayList<Ingredient> ingredients = new ArrayList<>();
                            for (IngredientChoice choice : items)
                                if (choice.isSelected()) ingredients.add(choice.getIngredient());

                            // The isRemoval flag picks the outcome: false saves the ticks as
                            // extras, true saves them as removals.
                            if (!isRemoval)
                                activity.setDishExtras(parentId, ingredients, anchorView);
                            else
                                activity.setDishRemovals(parentId, ingredients, anchorView);
                        }
                    })
                    .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            requireDialog().cancel();
                        }
                    });

            loadItems();
            setCancelable(true);

            EditText searchText = dialogView.findViewById(R.id.edtCercaIngredienti);
            if (searchText != null) {
                searchText.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        refreshList();
                    }
                });

                searchText.requestFocus();
            }
        }

        return builder.create();
    }
}
