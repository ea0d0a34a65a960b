/*
 * Click handler for a drink's delete button. It keeps the activity, the grid, the item view and
 * the drink order that the confirm step needs. On click it shows a yes/no dialog whose two buttons
 * share one DrinkRemoveConfirmListener, so the drink stays in the order until the guest confirms.
 */
package com.zallerex.iorder;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.zallerex.iorder.model.DrinkOrder;

class DrinkRemoveListener implements View.OnClickListener {
    final MainActivity activity;
    final FlexboxLayout layout;
    final View view;
    final DrinkOrder drink;

    DrinkRemoveListener(MainActivity activity, FlexboxLayout layout, View view, DrinkOrder drink) {
        this.activity = activity;
        this.layout = layout;
        this.view = view;
        this.drink = drink;
    }

    @Override
    public void onClick(View view) {
        DrinkRemoveConfirmListener drinkRemoveConfirmListener = new DrinkRemoveConfirmListener(this);
        // The dialog is built on the clicked view's context, while its texts come from the
        // activity's resources.
        new AlertDialog.Builder(view.getContext())
                .setMessage(this.activity.getString(R.string.conferma_cancellazione_bevanda))
                .setPositiveButton(this.activity.getString(R.string.si), drinkRemoveConfirmListener)
                .setNegativeButton(this.activity.getString(R.string.no), drinkRemoveConfirmListener)
                .show();
    }
}
