/*
 * Click handler for a dish's delete button. It keeps the activity, the grid, the item view and the
 * dish order that the confirm step needs. On click it shows a yes/no dialog whose two buttons
 * share one DishRemoveConfirmListener, so the dish stays in the order until the guest confirms.
 */
package com.zallerex.iorder;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.zallerex.iorder.model.DishOrder;

class DishRemoveListener implements View.OnClickListener {

    final MainActivity activity;
    final FlexboxLayout layout;
    final View view;
    final DishOrder dish;

    DishRemoveListener(MainActivity activity, FlexboxLayout layout, View view, DishOrder dish) {
        this.activity = activity;
        this.layout = layout;
        this.view = view;
        this.dish = dish;
    }

    @Override
    public void onClick(View view) {
        DishRemoveConfirmListener dishRemoveConfirmListener = new DishRemoveConfirmListener(this);
        // The dialog is built on the clicked view's context, while its texts come from the
        // activity's resources.
        new AlertDialog.Builder(view.getContext())
                .setMessage(this.activity.getString(R.string.conferma_cancellazione_portata))
                .setPositiveButton(this.activity.getString(R.string.si), dishRemoveConfirmListener)
                .setNegativeButton(this.activity.getString(R.string.no), dishRemoveConfirmListener)
                .show();
    }
}
