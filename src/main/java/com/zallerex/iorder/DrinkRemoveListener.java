package com.zallerex.iorder;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.zallerex.iorder.model.DrinkOrder;

/**
 * Holds what removeDrink needs and asks for confirmation before calling it. Removal then happens
 * in DrinkRemoveConfirmListener.
 */
class DrinkRemoveListener implements View.OnClickListener {
    final MainActivity activity;
    final FlexboxLayout layout;
    final View view;
    final DrinkOrder drink;

    DrinkRemoveListener(MainActivity ctx, FlexboxLayout g, View v, DrinkOrder d) {
        this.activity = ctx;
        this.layout = g;
        this.view = v;
        this.drink = d;
    }

    @Override
    public void onClick(View view) {
        DrinkRemoveConfirmListener drinkRemoveConfirmListener = new DrinkRemoveConfirmListener(this);
        new AlertDialog.Builder(view.getContext())
                .setMessage(this.activity.getString(R.string.conferma_cancellazione_bevanda))
                .setPositiveButton(this.activity.getString(R.string.si), drinkRemoveConfirmListener)
                .setNegativeButton(this.activity.getString(R.string.no), drinkRemoveConfirmListener)
                .show();
    }
}
