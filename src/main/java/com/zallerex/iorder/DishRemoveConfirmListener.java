/*
 * Handles the buttons of the dish-removal dialog. On the positive button it asks the activity held
 * by the given DishRemoveListener to drop that dish and its view; any other button does nothing.
 */
package com.zallerex.iorder;

import android.content.DialogInterface;

class DishRemoveConfirmListener implements DialogInterface.OnClickListener {
    final DishRemoveListener listener;

    DishRemoveConfirmListener(DishRemoveListener dishRemoveListener) {
        this.listener = dishRemoveListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.listener.activity.removeDish(this.listener.layout, this.listener.view, this.listener.dish);
        }
    }
}
