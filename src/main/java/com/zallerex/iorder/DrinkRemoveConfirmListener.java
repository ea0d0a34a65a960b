/*
 * Handles the buttons of the drink-removal dialog. On the positive button it asks the activity
 * held by the given DrinkRemoveListener to drop that drink and its view; any other button does
 * nothing.
 */
package com.zallerex.iorder;

import android.content.DialogInterface;

class DrinkRemoveConfirmListener implements DialogInterface.OnClickListener {
    final DrinkRemoveListener listener;

    DrinkRemoveConfirmListener(DrinkRemoveListener drinkRemoveListener) {
        this.listener = drinkRemoveListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.listener.activity.removeDrink(this.listener.layout, this.listener.view, this.listener.drink);
        }
    }
}
