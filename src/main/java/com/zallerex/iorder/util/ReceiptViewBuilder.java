/*
 * Builds a receipt by adding plain Android views to a parent: text lines, three-column rows,
 * dividers and post-it cards. addSummary drives the rest: it asks SummaryBuilder for merged dish
 * and drink rows, lays out one row per entry between thin dividers, and adds each row's price to a
 * running total it returns. Dishes are listed flat when all are in exit 1; otherwise they are
 * grouped under headers for exits 1 to 3.
 */
package com.zallerex.iorder.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.iorder.R;
import com.zallerex.iorder.model.DishOrder;
import com.zallerex.iorder.model.DrinkOrder;
import com.zallerex.iorder.model.Modifier;

import java.util.ArrayList;

public class ReceiptViewBuilder {
    /**
     * Adds one black text line; bold keeps the current typeface and only adds the bold style.
     */
    public static void addText(Context context, ViewGroup parent, String text, float textSize, boolean bold) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(textSize);
        if (bold) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        textView.setTextColor(Color.BLACK);

        parent.addView(textView);
    }

    /**
     * Adds a horizontal row of label, count and amount; the label's weight of 1 takes the free
     * width, so count and amount sit at the right end.
     */
    public static void addRow(Context context, ViewGroup parent, String label, String count, String amount, float textSize, boolean bold) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView1 = new TextView(context);
        TextView textView2 = new TextView(context);
        TextView textView3 = new TextView(context);

        if (bold) {
            textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);
            textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);
            textView3.setTypeface(textView3.getTypeface(), Typeface.BOLD);
        }

        textView1.setTextColor(Color.BLACK);
        textView2.setTextColor(Color.BLACK);
        textView3.setTextColor(Color.BLACK);

        textView1.setText(label);
        textView2.setText(count);
        textView3.setText(amount);

        textView1.setTextSize(textSize);
        textView2.setTextSize(textSize);
        textView3.setTextSize(textSize);

        LinearLayout.LayoutParams param2Nome = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        param2Nome.weight = 1;
        textView1.setLayoutParams(param2Nome);

        LinearLayout.LayoutParams paramsNum = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Count and amount are centred vertically, so they line up against labels that span
        // several lines, such as dish labels listing ingredients.
        paramsNum.setMarginEnd(40);
        paramsNum.gravity = Gravity.CENTER_VERTICAL;
        textView2.setLayoutParams(paramsNum);

        LinearLayout.LayoutParams paramsCosto = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsCosto.gravity = Gravity.CENTER_VERTICAL;
        textView3.setLayoutParams(paramsCosto);

        linearLayout.addView(textView1);
        linearLayout.addView(textView2);
        linearLayout.addView(textView3);

        parent.addView(linearLayout);
    }

    /**
     * Adds a full-width black bar 10 pixels tall; addThinDivider below is the same at 3 pixels.
     */
    public static void addThickDivider(Context context, ViewGroup parent) {
        View separatorView = new View(context);
        separatorView.setBackgroundColor(Color.BLACK);
        separatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));

        parent.addView(separatorView);
    }

    public static void addThinDivider(Context context, ViewGroup parent) {
        View separatorView = new View(context);
        separatorView.setBackgroundColor(Color.BLACK);
        separatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));

        parent.addView(separatorView);
    }

    // crea un riquadro verticale con sfondo post-it, lo aggiunge al layout padre e lo restituisce
    public static LinearLayout addCard(Context context, LinearLayout parent) {
        LinearLayout result = new LinearLayout(context);

        result.setBackgroundResource(R.drawable.background_postit);
        // The card is added to the parent before its layout params are set; the later
        // setLayoutParams replaces the default params with a 10-pixel top and bottom margin.
        parent.addView(result);
        result.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(0, 10, 0, 10);
        result.setPadding(20, 20, 20, 20);
        result.setLayoutParams(llParams);

        return result;
    }

    /**
     * Returns result plus every summary row's price, so a caller can pass a running total in and
     * chain calls; with both lists null or empty nothing is drawn and result comes back unchanged.
     */
    public static double addSummary(LinearLayout linearLayout, ArrayList<DishOrder> dishes, ArrayList<DrinkOrder> drinks, Context context, double result, boolean discountIngredients) {
        if (dishes != null && dishes.size() > 0) {
            addText(context, linearLayout, context.getString(R.string.riepilogo_portate), 14, true);

            // determino se le portate sono tutte alla prima uscita
            boolean singleExit = true;
            for (DishOrder d : dishes) {
                if (d.getExitStatus() != 1) {
                    singleExit = false;
                    break;
                }
            }
            if (singleExit) {
                // stampo il riepilogo delle portate
                for (Modifier dishSummary : SummaryBuilder.summarizeDishes(context, dishes, discountIngredients)) {
                    addThinDivider(context, linearLayout);
                    // Count shows as x plus the quantity, e.g. x2, and the amount as the raw
                    // double followed by the valuta string, so 7.5 shows with no fixed decimals.
                    addRow(context, linearLayout, dishSummary.getLabel(), "x" + dishSummary.getQuantity(), dishSummary.getPrice() + context.getString(R.string.valuta), 12, true);
                    // Row prices from SummaryBuilder already include quantity, so they are added
                    // to the total as they are.
                    result += dishSummary.getPrice();
                }
                addThinDivider(context, linearLayout);
            } else {
                // creo una lista per ciascuna delle 3 uscite possibili delle portate
                ArrayList<ArrayList<DishOrder>> dishesByExit = new ArrayList<>(3);
                // The three lists are indexed by exit status minus one, so statuses must be 1 to
                // 3; any other value makes get throw IndexOutOfBoundsException.
                dishesByExit.add(new ArrayList<>());
                dishesByExit.add(new ArrayList<>());
                dishesByExit.add(new ArrayList<>());
                for (DishOrder d : dishes) {
                    dishesByExit.get(d.getExitStatus() - 1).add(d);
                }

                // stampo il riepilogo delle portate per ciascuna uscita
                for (int currentExit = 1; currentExit <= 3; currentExit++) {
                    // Exits with no dishes get no header; e.g. dishes only in exits 1 and 3 print
                    // headers for 1 and 3.
                    if (dishesByExit.get(currentExit - 1).size() > 0) {
                        // prima stampo il nome dell'uscita...
                        addText(context, linearLayout, "\n-> " + context.getString(R.string.uscita) + " " + currentExit, 14, true);

                        // ...poi stampo il riepilogo delle portate in quell'uscita
                        for (Modifier dishSummary : SummaryBuilder.summarizeDishes(context, dishesByExit.get(currentExit - 1), discountIngredients)) {
                            addThinDivider(context, linearLayout);
                            // Tabs indent grouped rows under their exit header.
                            addRow(context, linearLayout, "\t\t" + dishSummary.getLabel(), "x" + dishSummary.getQuantity(), dishSummary.getPrice() + context.getString(R.string.valuta), 12, true);
                            result += dishSummary.getPrice();
                        }
                        addThinDivider(context, linearLayout);
                    }
                }
            }
        }
        if (drinks != null && drinks.size() > 0) {
            // With no dish section above, a thin divider opens the drink section; otherwise the
            // dish section's closing divider already serves.
            if (dishes == null || dishes.size() <= 0) {
                addThinDivider(context, linearLayout);
            }

            // stampo il riepilogo delle bevande
            addText(context, linearLayout, "\n" + context.getString(R.string.riepilogo_bevande), 14, true);
            // Drinks are never split by exit.
            for (Modifier drinkSummary : SummaryBuilder.summarizeDrinks(drinks)) {
                addThinDivider(context, linearLayout);
                addRow(context, linearLayout, drinkSummary.getLabel(), "x" + drinkSummary.getQuantity(), drinkSummary.getPrice() + context.getString(R.string.valuta), 12, true);
                result += drinkSummary.getPrice();
            }
            addThinDivider(context, linearLayout);
        }

        return result;
    }
}
