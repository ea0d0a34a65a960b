/*
 * Drives the table-ordering screen. A scanned code yields a user id and a table id, which are
 * saved to preferences, and startSession rebuilds the layout and, when a table id is set, starts
 * loading that table's costs. Callbacks such as applyTableSettings, onTableLoaded and
 * onOrderSubmitted move the screen from scanning to the covers card, and the button handlers then
 * step through the dishes, drinks and summary cards. Dishes and drinks passed to addDish and
 * addDrink are kept in pending lists, each shown as an item view whose buttons and dialogs edit
 * the same object, found again by id. Sending either creates a new bill with covers and one order
 * or adds an order to the open bill, and while the activity is resumed a Handler re-syncs the menu
 * every four minutes.
 */
package com.zallerex.iorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.zallerex.iorder.QRCode.Barcode.BarcodeCaptureActivity;
import com.zallerex.iorder.adapter.BeverageExpandableAdapter;
import com.zallerex.iorder.adapter.DishExpandableAdapter;
import com.zallerex.iorder.comparator.CourseTypeComparator;
import com.zallerex.iorder.comparator.DishComparator;
import com.zallerex.iorder.comparator.DrinkComparator;
import com.zallerex.iorder.comparator.DrinkTypeComparator;
import com.zallerex.iorder.comparator.OrderDateComparator;
import com.zallerex.iorder.dao.CourseDao;
import com.zallerex.iorder.dao.CourseTypeDao;
import com.zallerex.iorder.dao.DrinkDao;
import com.zallerex.iorder.dao.DrinkTypeDao;
import com.zallerex.iorder.dialog.DettagliDialog;
import com.zallerex.iorder.dialog.DishNoteDialog;
import com.zallerex.iorder.dialog.DrinkNoteDialog;
import com.zallerex.iorder.dialog.HelpDialog;
import com.zallerex.iorder.dialog.IngredientiDialog;
import com.zallerex.iorder.model.Bill;
import com.zallerex.iorder.model.Cover;
import com.zallerex.iorder.model.CourseType;
import com.zallerex.iorder.model.Dish;
import com.zallerex.iorder.model.DishOrder;
import com.zallerex.iorder.model.Drink;
import com.zallerex.iorder.model.DrinkOrder;
import com.zallerex.iorder.model.DrinkType;
import com.zallerex.iorder.model.Ingredient;
import com.zallerex.iorder.model.Order;
import com.zallerex.iorder.model.Session;
import com.zallerex.iorder.model.Table;
import com.zallerex.iorder.async.TaskRunner;
import com.zallerex.iorder.costs.CostLoadTask;
import com.zallerex.iorder.covers.AddCoverTask;
import com.zallerex.iorder.covers.DeleteCoverTask;
import com.zallerex.iorder.network.order.SendNewBillTask;
import com.zallerex.iorder.network.order.SendToOpenBillTask;
import com.zallerex.iorder.network.table.MenuSyncTask;
import com.zallerex.iorder.util.BitmapScaler;
import com.zallerex.iorder.util.ReceiptViewBuilder;
import com.zallerex.iorder.util.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds one ordering session at a time: clearSession wipes it and startSession inflates the layout
 * again. Any view reference taken before a startSession therefore no longer belongs to the layout
 * on screen.
 */
public class MainActivity extends AppCompatActivity {

    // attributi
    public String userId;
    /**
     * Table id from the scanned code, mirrored in the IdTavolo preference. An empty string means
     * no table is chosen, and startSession then loads nothing.
     */
    private String tableId;
    /**
     * Id of the bill this device has sent or adopted, mirrored in IdConto. It stays empty until
     * onTableLoaded adopts an open bill or onOrderSubmitted stores a sent one, and
     * applyTableSettings compares the server's bill against it.
     */
    private String accountId;
    /**
     * These cost settings stay null until applyTableSettings receives a non-null coverPrice.
     * updateSummary checks each one for null before using it.
     */
    private Boolean coverChargeEnabled;
    private Double coverPrice;
    private Boolean serviceEnabled;
    private Boolean discountIngredients;
    private Integer servicePercent;
    /**
     * Items added in this session and not yet sent. Each item's quantity is always at least 1.
     */
    private ArrayList<DishOrder> dishes = new ArrayList<>();
    /**
     * Drinks pending in this session, under the same quantity rule as dishes.
     */
    private ArrayList<DrinkOrder> drinks = new ArrayList<>();
    /**
     * Covers chosen on screen. For an open bill the count starts from the bill's covers, and the
     * two are reconciled when the order is sent.
     */
    private int coverCount = 0;
    /**
     * Both category maps are loaded lazily by getDishCategories and getDrinkCategories, and
     * clearSession sets them back to null.
     */
    private HashMap<String, CourseType> dishCategories;
    private HashMap<String, DrinkType> drinkCategories;
    /**
     * The open bill, either from the server in onTableLoaded or built locally in
     * btnInviaOrdineClick. Null means the next send creates a new bill.
     */
    private Bill currentBill;
    /**
     * The handler and task are both non-null only between startRefresh and stopRefresh.
     */
    private Handler refreshHandler;
    private Runnable refreshTask;
    /**
     * Set by onTableLoaded. While it is null, updateSummary draws nothing and a new bill cannot be
     * built.
     */
    private Table table;

    /**
     * Builds the item view for one pending drink and adds it to the grid. The view's buttons and
     * dialogs edit the same DrinkOrder object that sits in drinks, so their changes reach the
     * order without a separate save. A null grid, inflater or drink, or a failed inflate, adds
     * nothing.
     */
    private void addDrinkView(final FlexboxLayout grdBevande, LayoutInflater inflater, final DrinkOrder d) {
        if (grdBevande == null || inflater == null || d == null)
            return;

        final View viewBevanda = inflater.inflate(R.layout.uc_bevanda, grdBevande, false);
        if (viewBevanda == null)
            return;

        ImageView imgUcBevanda = viewBevanda.findViewById(R.id.imgUcBevanda);
        final TextView txvQty = viewBevanda.findViewById(R.id.txvQuantita);
        final TextView txvUcNomeBevanda = viewBevanda.findViewById(R.id.txvUcNomeBevanda);
        ImageButton btnPlus = viewBevanda.findViewById(R.id.btnPlus);
        ImageButton btnMinus = viewBevanda.findViewById(R.id.btnMinus);
        ImageButton btnNote = viewBevanda.findViewById(R.id.ucBevandaNotes);
        ImageButton btnDelete = viewBevanda.findViewById(R.id.ucBevandaExit);

        // Without a photo the image is left untouched and gets no details listener. With one, the
        // bytes are decoded twice: once scaled for the thumbnail now, and once at full size each
        // time the details dialog opens.
        if (d.getDrink().getPhoto() != null) {
            // inserisce la foto della bevanda
            imgUcBevanda.setImageBitmap(BitmapScaler.scale(BitmapFactory.decodeByteArray(d.getDrink().getPhoto(), 0, d.getDrink().getPhoto().length)));
            // clic sul img per aprire il dialog dei dettagli
            imgUcBevanda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DettagliDialog dettagliDialog = new DettagliDialog();
                    dettagliDialog.details = d.getDrink().getDescription();
                    dettagliDialog.bitmap = BitmapFactory.decodeByteArray(d.getDrink().getPhoto(), 0, d.getDrink().getPhoto().length);
                    dettagliDialog.show(getSupportFragmentManager(), "DettagliDialogFragment");
                }
            });
        }

        // The quantity lives both in the TextView and in the item. The +/- handlers read
        // the TextView and write both, so the two must stay in step.
        txvQty.setText(String.valueOf(d.getQuantity()));

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parsing the TextView is safe to rely on here because the only text ever put into
                // it is an integer set by this method.
                int newQty = Integer.parseInt(txvQty.getText().toString()) + 1;
                txvQty.setText(String.valueOf(newQty));
                d.setQuantity(newQty);
                updateDrinkLabel(txvUcNomeBevanda, d);
            }
        });
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At quantity 1 the minus button does nothing; the delete button is the way to
                // drop the item.
                int newQty = Integer.parseInt(txvQty.getText().toString());
                if (newQty > 1) {
                    newQty--;
                    txvQty.setText(String.valueOf(newQty));
                    d.setQuantity(newQty);
                    updateDrinkLabel(txvUcNomeBevanda, d);
                }
            }
        });
        // Draws the first label: the name, the price for the current quantity and any note.
        updateDrinkLabel(txvUcNomeBevanda, d);
        btnNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note dialog gets the item id and its view. The edited note comes back
                // through setDrinkNote, which finds the drink by that id and redraws the label
                // inside this view.
                DrinkNoteDialog noteBevandaDialogFragment = new DrinkNoteDialog();
                noteBevandaDialogFragment.note = d.getNotes();
                noteBevandaDialogFragment.itemId = d.getId();
                noteBevandaDialogFragment.anchorView = viewBevanda;
                noteBevandaDialogFragment.show(getSupportFragmentManager(), "NoteBevandaDialogFragment");
            }
        });
        // Deletion goes through a yes/no dialog, and only a yes calls removeDrink with this grid,
        // view and drink.
        btnDelete.setOnClickListener(new DrinkRemoveListener(this, grdBevande, viewBevanda, d));

        grdBevande.addView(viewBevanda);
    }

    /**
     * Rebuilds the drink menu list from the current search text; an absent search box searches
     * with an empty string. Matching drinks are sorted with DrinkComparator and then split by
     * category, so each group keeps that order. The groups follow DrinkTypeComparator, and every
     * group is expanded.
     */
    private void refreshDrinkList() {
        EditText edtCercaBevande = findViewById(R.id.edtCercaBevande);
        String searchFor = edtCercaBevande != null ? edtCercaBevande.getText().toString() : "";

        ArrayList<Drink> drinks = DrinkDao.searchByName(this, searchFor, getDrinkCategories());

        final ArrayList<DrinkType> categories = new ArrayList<>(getDrinkCategories().values());
        Collections.sort(categories, new DrinkTypeComparator());
        Collections.sort(drinks, new DrinkComparator());

        ExpandableListView lstBevande = findViewById(R.id.lstBevande);
        HashMap<String, ArrayList<Drink>> tmpDrinks = new HashMap<>();

        // The map is keyed by category description, so two categories with the same description
        // share one entry, and the later one in sorted order wins.
        for (DrinkType c : categories)
            tmpDrinks.put(c.getDescription(), filterDrinksByCategory(c, drinks));

        // ListView adapter
        if (lstBevande != null) {
            lstBevande.setAdapter(new BeverageExpandableAdapter(this, R.layout.listview_bevanda_row, categories, tmpDrinks));
            // Expanding by index matches the groups because the adapter receives the same sorted
            // category list.
            for (int i = 0; i < categories.size(); i++)
                lstBevande.expandGroup(i);
        }
    }

    /**
     * Dish counterpart of addDrinkView, with extra controls for the exit number and for added and
     * removed ingredients. Each control edits the DishOrder held in dishes, and the label is
     * redrawn after every change.
     */
    private void addDishView(final FlexboxLayout grdPortate, LayoutInflater inflater, final DishOrder d) {
        if (grdPortate == null || inflater == null || d == null)
            return;

        final View viewPortata = inflater.inflate(R.layout.uc_portata, grdPortate, false);
        if (viewPortata == null)
            return;

        ImageView imgUcPortata = viewPortata.findViewById(R.id.imgUcPortata);
        final TextView txvQty = viewPortata.findViewById(R.id.txvQuantita);
        final TextView txvUcNomePortata = viewPortata.findViewById(R.id.txvUcNomePortata);
        ImageButton btnPlus = viewPortata.findViewById(R.id.btnPlus);
        ImageButton btnMinus = viewPortata.findViewById(R.id.btnMinus);
        RadioButton rdbUscita1 = viewPortata.findViewById(R.id.rdbUscita1);
        RadioButton rdbUscita2 = viewPortata.findViewById(R.id.rdbUscita2);
        RadioButton rdbUscita3 = viewPortata.findViewById(R.id.rdbUscita3);
        ImageButton btnExtras = viewPortata.findViewById(R.id.ucPortataAdd);
        ImageButton btnRemovals = viewPortata.findViewById(R.id.ucPortataRemove);
        ImageButton btnNote = viewPortata.findViewById(R.id.ucPortataNotes);
        ImageButton btnDelete = viewPortata.findViewById(R.id.ucPortataExit);

        if (d.getDish().getPhoto() != null) {
            // inserisce la foto della portata
            imgUcPortata.setImageBitmap(BitmapScaler.scale(BitmapFactory.decodeByteArray(d.getDish().getPhoto(), 0, d.getDish().getPhoto().length)));
            // clic sul img per aprire il dialog dei dettagli
            imgUcPortata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DettagliDialog dettagliDialog = new DettagliDialog();
                    dettagliDialog.details = d.getDish().getDescription();
                    dettagliDialog.bitmap = BitmapFactory.decodeByteArray(d.getDish().getPhoto(), 0, d.getDish().getPhoto().length);
                    dettagliDialog.show(getSupportFragmentManager(), "DettagliDialogFragment");
                }
            });
        }

        // imposta la quantità
        txvQty.setText(String.valueOf(d.getQuantity()));

        // gestisce il clic del pulsante +
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int newQty = Integer.parseInt(txvQty.getText().toString()) + 1;
                txvQty.setText(String.valueOf(newQty));
                d.setQuantity(newQty);
                updateDishLabel(txvUcNomePortata, d);
            }
        });
        // gestisce il clic del pulsante -
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // numero minimo di porzioni: 1
                int newQty = Integer.parseInt(txvQty.getText().toString());
                if (newQty > 1) {
                    // sottrae 1
                    newQty--;
                    txvQty.setText(String.valueOf(newQty));
                    d.setQuantity(newQty);
                    updateDishLabel(txvUcNomePortata, d);
                }
            }
        });

        // gestisce il clic dei pulsanti radio
        if (rdbUscita1 != null)
            rdbUscita1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each radio button only writes its exit number, 1 to 3, into the dish.
                    d.setExitStatus(1);
                }
            });
        if (rdbUscita2 != null)
            rdbUscita2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.setExitStatus(2);
                }
            });
        if (rdbUscita3 != null)
            rdbUscita3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.setExitStatus(3);
                }
            });

        // imposta lo stato del pulsante radio
        RadioButton rdb = null;
        // The initial check comes from the dish's exit status. Any value other than 1, 2 or 3
        // leaves all three buttons unchecked.
        switch (d.getExitStatus()) {
            case 1:
                rdb = rdbUscita1;
                break;
            case 2:
                rdb = rdbUscita2;
                break;
            case 3:
                rdb = rdbUscita3;
        }
        if (rdb != null)
            rdb.setChecked(true);

        // aggiunge l'etichetta
        updateDishLabel(txvUcNomePortata, d);

        // aggiunge gli ingredienti
        btnExtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras and removals open the same dialog, which differs only in the list passed
                // in and the isRemoval flag. The result comes back through setDishExtras or
                // setDishRemovals, matched by parentId.
                IngredientiDialog ingredientiDialog = new IngredientiDialog();
                // The dialog is seeded with the dish's current extras, so it opens showing what
                // was already chosen.
                ingredientiDialog.selected = d.getIngredients();
                ingredientiDialog.parentId = d.getId();
                ingredientiDialog.anchorView = viewPortata;
                ingredientiDialog.activity = MainActivity.this;
                ingredientiDialog.isRemoval = false;
                ingredientiDialog.show(getSupportFragmentManager(), "IngredientiDialogFragment");
            }
        });

        // rimuove gli ingredienti
        btnRemovals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeded with the removed ingredients and flagged as a removal, so the result goes
                // to setDishRemovals instead of setDishExtras.
                IngredientiDialog ingredientiDialog = new IngredientiDialog();
                ingredientiDialog.selected = d.getRemovedIngredients();
                ingredientiDialog.parentId = d.getId();
                ingredientiDialog.anchorView = viewPortata;
                ingredientiDialog.activity = MainActivity.this;
                ingredientiDialog.isRemoval = true;
                ingredientiDialog.show(getSupportFragmentManager(), "IngredientiDialogFragment");
            }
        });

        // aggiunge una nota
        btnNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited note comes back through setDishNote, which finds the dish by orderId
                // and redraws its label.
                DishNoteDialog notePortataDialogFragment = new DishNoteDialog();
                notePortataDialogFragment.note = d.getNotes();
                notePortataDialogFragment.orderId = d.getId();
                notePortataDialogFragment.anchorView = viewPortata;
                notePortataDialogFragment.show(getSupportFragmentManager(), "NotePortataDialogFragment");
            }
        });

        // gestisce la rimozione dell'elemento
        btnDelete.setOnClickListener(new DishRemoveListener(this, grdPortate, viewPortata, d));

        // aggiunge la vista al gridview
        grdPortate.addView(viewPortata);
    }

    /**
     * Same as refreshDrinkList, but for dishes. It uses CourseTypeComparator for the categories and
     * DishComparator for the dishes.
     */
    private void refreshDishList() {
        EditText edtCercaPortate = findViewById(R.id.edtCercaPortate);
        String searchFor = edtCercaPortate != null ? edtCercaPortate.getText().toString() : "";

        ArrayList<Dish> dishes = CourseDao.searchByName(this, searchFor, getDishCategories());

        final ArrayList<CourseType> categories = new ArrayList<>(getDishCategories().values());
        Collections.sort(categories, new CourseTypeComparator());
        Collections.sort(dishes, new DishComparator());

        ExpandableListView lstPortate = findViewById(R.id.lstPortate);
        HashMap<String, ArrayList<Dish>> tmpDishes = new HashMap<>();

        // Filtering the list that was already sorted keeps DishComparator order inside each
        // category.
        for (CourseType c : categories)
            tmpDishes.put(c.getDescription(), filterDishesByCategory(c, dishes));

        // ListView adapter
        if (lstPortate != null) {
            lstPortate.setAdapter(new DishExpandableAdapter(this, R.layout.listview_portata_row, categories, tmpDishes));
            for (int i = 0; i < categories.size(); i++)
                lstPortate.expandGroup(i);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A missing
     * ConnectivityManager counts as offline, and the check runs once, in onCreate.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnected();
        }
        return result;
    }

    /**
     * Builds the single order that is sent with a bill from the pending dishes and drinks. It also
     * changes those pending items: each one loses its dish or drink object and its ingredients
     * lose their photos, so only ids and choices are sent. onOrderSubmitted puts the menu objects
     * back if the send fails. The order gets a new id and dates, and its account id is the bill's
     * id.
     */
    private Order buildOrder(Bill bill) {
        Order result = new Order();
        result.setId(UuidUtils.randomUuid());
        result.setAccountId(bill.getId());
        result.setUserId(userId);
        result.setLastModified(new Date());
        result.setOrderDate(new Date());
        // The waiter name is the app name string.
        result.setWaiter(getString(R.string.app_name));

        // An item with quantity 1 is sent as it is. An item with quantity n is expanded into n
        // separate items of quantity 1, each with a new id. For example, a dish with quantity 3
        // becomes three rows, and the original object is not sent.
        for (DishOrder dish : dishes) {
            dish.setDish(null);
            for (Ingredient i : dish.getIngredients())
                i.setPhoto(null);
            for (Ingredient i : dish.getRemovedIngredients())
                i.setPhoto(null);
            // Only a quantity-1 item is sent as itself, so only that item gets the order id set on
            // it; expanded copies receive the order id instead.
            if (dish.getQuantity() == 1) {
                dish.setOrderId(result.getId());
                result.getDishDeliveries().add(dish);
            } else
                for (int i = 0; i < dish.getQuantity(); i++) {
                    // Each copy keeps the dish id, user, both ingredient lists, notes, exit status
                    // and last-modified time, and gets paid false and quantity 1.
                    DishOrder tDish = new DishOrder();
                    tDish.setOrderId(result.getId());
                    tDish.setId(UuidUtils.randomUuid());
                    tDish.setDishId(dish.getDishId());
                    tDish.setUserId(dish.getUserId());
                    tDish.setIngredients(dish.getIngredients());
                    tDish.setRemovedIngredients(dish.getRemovedIngredients());
                    tDish.setPaid(false);
                    tDish.setLastModified(dish.getLastModified());
                    tDish.setNotes(dish.getNotes());
                    tDish.setQuantity(1);
                    tDish.setExitStatus(dish.getExitStatus());
                    result.getDishDeliveries().add(tDish);
                }
        }

        // Drinks follow the same rules. Their copies carry the drink id, user, notes and
        // last-modified time, with paid false and quantity 1.
        for (DrinkOrder drink : drinks) {
            drink.setDrink(null);
            if (drink.getQuantity() == 1) {
                drink.setOrderId(result.getId());
                result.getBeverageDeliveries().add(drink);
            } else
                for (int i = 0; i < drink.getQuantity(); i++) {
                    DrinkOrder tDrink = new DrinkOrder();
                    tDrink.setOrderId(result.getId());
                    tDrink.setId(UuidUtils.randomUuid());
                    tDrink.setDrinkId(drink.getDrinkId());
                    tDrink.setUserId(drink.getUserId());
                    tDrink.setPaid(false);
                    tDrink.setLastModified(drink.getLastModified());
                    tDrink.setNotes(drink.getNotes());

                    tDrink.setQuantity(1);
                    result.getBeverageDeliveries().add(tDrink);
                }
        }

        return result;
    }

    /**
     * Loads from DrinkTypeDao on first use and again on any call while the map is empty, so a menu
     * with no drink categories reloads on every call. btnAvantiPortateClick and
     * btnIndietroRiepilogoClick use its size to decide whether the drinks card is shown.
     */
    private HashMap<String, DrinkType> getDrinkCategories() {
        if (drinkCategories == null || drinkCategories.size() == 0)
            drinkCategories = DrinkTypeDao.loadAsMap(this);
        return drinkCategories;
    }

    private HashMap<String, CourseType> getDishCategories() {
        if (dishCategories == null || dishCategories.size() == 0)
            dishCategories = CourseTypeDao.loadAsMap(this);
        return dishCategories;
    }

    /**
     * Reached from DrinkRemoveConfirmListener after a yes. remove(Object) drops the first entry
     * equal to d, and the view is taken off the grid even if no entry matched.
     */
    final void removeDrink(FlexboxLayout grdBevande, View viewBevanda, DrinkOrder d) {
        drinks.remove(d);
        grdBevande.removeView(viewBevanda);
    }

    final void removeDish(FlexboxLayout grdPortate, View viewPortata, DishOrder d) {
        dishes.remove(d);
        grdPortate.removeView(viewPortata);
    }

    /**
     * Redraws the summary from scratch: the new order, then the unpaid lines of each older order
     * in the open bill, then service, covers and discount. Service is a percentage of the items
     * total only, covers are added after it, and the discount comes last with the total floored at
     * 0.
     */
    private void updateSummary() {
        if (this.table == null)
            return;
        LinearLayout lnrRiepilogo = findViewById(R.id.lnrRiepilogo);
        if (lnrRiepilogo == null)
            return;
        // Clearing first keeps repeated visits to the summary from stacking rows.
        lnrRiepilogo.removeAllViewsInLayout();

        ReceiptViewBuilder.addText(this, lnrRiepilogo, getString(R.string.n_tavolo, this.table.getTableNumber()) + getString(R.string.riepilogo_coperti) + this.coverCount, 20, true);
        ReceiptViewBuilder.addThickDivider(this, lnrRiepilogo);
        ReceiptViewBuilder.addText(this, lnrRiepilogo, getString(R.string.nuovo_ordine), 20, true);

        LinearLayout lnrCard = ReceiptViewBuilder.addCard(this, lnrRiepilogo);
        double total = 0;

        // The new order's subtotal is passed an offset of 0. Older orders pass the running
        // partial, which addSummary returns with the order's rows added to it.
        total += ReceiptViewBuilder.addSummary(lnrCard, dishes, drinks, this, 0, this.discountIngredients);
        // This line shows the new order alone, before older orders, service and covers are added.
        ReceiptViewBuilder.addRow(this, lnrRiepilogo, getString(R.string.totale_ordine), "", total + getString(R.string.valuta), 18, true);

        if (currentBill != null) {
            ReceiptViewBuilder.addThickDivider(this, lnrRiepilogo);
            ReceiptViewBuilder.addText(this, lnrRiepilogo, getString(R.string.vecchio_ordine), 20, true);

            // Older orders are listed in OrderDateComparator order and numbered from 1. Only their
            // unpaid lines are counted (see splitReceiptItems).
            ArrayList<Order> orders = currentBill.getOrders();
            // The sort happens in place on the bill's own order list.
            Collections.sort(orders, new OrderDateComparator());
            double partial = 0;
            int i = 1;

            for (Order order : orders) {
                ReceiptViewBuilder.addThinDivider(this, lnrRiepilogo);
                ReceiptViewBuilder.addText(this, lnrRiepilogo, getString(R.string.riepilogo_comanda_numero) + i, 18, true);

                ArrayList<DishOrder> tmpDishes = new ArrayList<>();
                ArrayList<DrinkOrder> tmpDrinks = new ArrayList<>();
                splitReceiptItems(order, tmpDishes, tmpDrinks);

                lnrCard = ReceiptViewBuilder.addCard(this, lnrRiepilogo);
                // partial is threaded through every older order, so after the loop it holds their
                // combined unpaid subtotal and not only the last order's.
                partial = ReceiptViewBuilder.addSummary(lnrCard, tmpDishes, tmpDrinks, this, partial, this.discountIngredients);
                i++;
            }

            ReceiptViewBuilder.addRow(this, lnrRiepilogo, getString(R.string.totale_parziale), "", partial + getString(R.string.valuta), 18, true);
            total += partial;
        }

        // servizio
        ReceiptViewBuilder.addThickDivider(this, lnrRiepilogo);
        if (this.serviceEnabled != null && this.serviceEnabled && this.servicePercent != null && this.servicePercent > 0) {
            // Rounds to cents: a total of 42.5 at 10 percent gives round(425.0) = 425, which
            // becomes 4.25.
            double service = Math.round(total * this.servicePercent) / 100d;
            total += service;
            ReceiptViewBuilder.addRow(this, lnrRiepilogo, getString(R.string.riepilogo_servizio).trim(), "", service + getString(R.string.valuta), 18, true);
        }
        if (this.coverChargeEnabled != null && this.coverChargeEnabled && this.coverCount > 0 && this.coverPrice != null) {
            // Covers are outside the service base: 3 covers at 2.0 add 6.0 after the service has
            // been computed.
            double coperti = coverCount * this.coverPrice;
            total += coperti;
            ReceiptViewBuilder.addRow(this, lnrRiepilogo, getString(R.string.riepilogo_coperti).trim(), "x" + this.coverCount, coperti + getString(R.string.valuta), 18, true);
        }

        if (currentBill != null && currentBill.getDiscount() != null) {
            ReceiptViewBuilder.addRow(this, lnrRiepilogo, getString(R.string.sconto), "", "-" + currentBill.getDiscount() + getString(R.string.valuta), 18, true);
            // A discount larger than the total shows 0 rather than a negative amount; for example
            // a total of 5.0 with a discount of 8.0 gives 0.
            total = total - currentBill.getDiscount() > 0 ? total - currentBill.getDiscount() : 0;
        }

        ReceiptViewBuilder.addRow(this, lnrRiepilogo, getString(R.string.totale), "", total + getString(R.string.valuta), 20, true);
    }

    /**
     * Keeps, in input order, the drinks whose type id equals the category's id. Each drink's type
     * id must be non-null for the equals call.
     */
    private ArrayList<Drink> filterDrinksByCategory(DrinkType item, ArrayList<Drink> tmp) {
        ArrayList<Drink> result = new ArrayList<>();
        for (Drink d : tmp)
            if (d.getTypeId().equals(item.getId()))
                result.add(d);
        return result;
    }

    /**
     * Appends only the unpaid dish and drink lines of the order to the caller's lists, which
     * updateSummary passes in empty.
     */
    private void splitReceiptItems(Order order, ArrayList<DishOrder> tmpDishes, ArrayList<DrinkOrder> tmpDrinks) {
        for (DishOrder dish : order.getDishDeliveries())
            if (!dish.isPaid())
                tmpDishes.add(dish);

        for (DrinkOrder drink : order.getBeverageDeliveries())
            if (!drink.isPaid())
                tmpDrinks.add(drink);
    }

    /**
     * Missing keys read as empty strings, which the rest of the class treats as not set.
     */
    private void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.userId = preferences.getString("IdUtente", "");
        this.tableId = preferences.getString("IdTavolo", "");
        this.accountId = preferences.getString("IdConto", "");
    }

    private ArrayList<Dish> filterDishesByCategory(CourseType item, ArrayList<Dish> tmp) {
        ArrayList<Dish> result = new ArrayList<>();
        for (Dish d : tmp)
            if (d.getCourseTypeId().equals(item.getId()))
                result.add(d);
        return result;
    }

    /**
     * Inflates the layout again, which drops every item view and listener built before, then
     * attaches search watchers to the new search boxes. With a saved table id it disables scanning
     * and starts loading the table's costs, passing the current settings fields and forceRefresh.
     * With an empty table id it stops once the layout is set up.
     */
    private void startSession(boolean forceRefresh) {
        // aggiunge il layout
        setContentView(R.layout.activity_main);

        EditText edtCercaBevande = findViewById(R.id.edtCercaBevande);
        if (edtCercaBevande != null)
            edtCercaBevande.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change to the text reruns the drink search and rebuilds the whole list.
                    refreshDrinkList();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        EditText edtCercaPortate = findViewById(R.id.edtCercaPortate);
        if (edtCercaPortate != null)
            edtCercaPortate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    refreshDishList();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        // recupera i costi del tavolo
        if (!this.tableId.isEmpty()) {
            // disabilita il pulsante scan qrcode
            findViewById(R.id.btnScanQRCode).setEnabled(false);

            // carica le informazioni del ristorante
            CostLoadTask costLoadTask = new CostLoadTask(this, this.userId, this.tableId, this.coverChargeEnabled, this.coverPrice, this.serviceEnabled, this.discountIngredients, this.servicePercent, forceRefresh);
            new TaskRunner(costLoadTask).runAll();
        }
    }

    /**
     * Starts the menu sync for a session that passed the checks in applyTableSettings. The
     * periodic refresh runs the same task with false and no session.
     */
    private void openTableAccount(Session session) {
        MenuSyncTask menuSyncTask = new MenuSyncTask(this, this.userId, true, session);
        new TaskRunner(menuSyncTask).runAll();
    }

    /**
     * The label is the name, the unit cost times the quantity, the currency string and, on its own
     * line, a bracketed note when one is present. For example, a cost of 2.5 with quantity 3 shows
     * 7.5. A null order leaves the label unchanged.
     */
    private void updateDrinkLabel(TextView txvUcNomeBevanda, DrinkOrder d) {
        if (d == null)
            return;
        StringBuilder tmp = new StringBuilder();
        tmp.append(d.getDrink().getName());
        tmp.append(" ");
        tmp.append(d.getDrink().getCost() * d.getQuantity());
        tmp.append(getString(R.string.valuta));
        if (d.getNotes() != null && !d.getNotes().isEmpty()) {
            tmp.append("\n");
            tmp.append("(");
            tmp.append(d.getNotes());
            tmp.append(")");
        }
        txvUcNomeBevanda.setText(tmp.toString());
    }

    /**
     * The dish label uses calculatePrice, which depends on the ingredient-discount setting and the
     * chosen ingredients, multiplied by quantity. Extras are listed with "+" and removals with
     * "-".
     */
    private void updateDishLabel(TextView txvUcNomePortata, DishOrder d) {
        if (d == null)
            return;
        StringBuilder tmp = new StringBuilder();
        tmp.append(d.getDish().getName());
        tmp.append(" ");
        tmp.append(d.calculatePrice(this.discountIngredients) * d.getQuantity());
        tmp.append(getString(R.string.valuta));
        if (d.getIngredients().size() > 0)
            for (Ingredient i : d.getIngredients()) {
                tmp.append("\n");
                tmp.append("+ ");
                tmp.append(i.getDescription());
            }
        // Removed ingredients follow a heading line taken from the senza string, whereas extras
        // have no heading.
        if (d.getRemovedIngredients().size() > 0) {
            tmp.append("\n");
            tmp.append(getString(R.string.senza));
            for (Ingredient r : d.getRemovedIngredients()) {
                tmp.append("\n");
                tmp.append("- ");
                tmp.append(r.getDescription());
            }
        }
        if (d.getNotes() != null && !d.getNotes().isEmpty()) {
            tmp.append("\n");
            tmp.append("(");
            tmp.append(d.getNotes());
            tmp.append(")");
        }
        txvUcNomePortata.setText(tmp.toString());
    }

    /**
     * Called once from onCreate, after the session has started.
     */
    private void setupRatingPrompt() {
        // richiesta recensione
        c.b.a.b_2.j(this);

        c.b.a.b_2.g builder = new c.b.a.b_2.g(2, 5);
        builder.m(R.string.rate_titolo);
        builder.k(R.string.rate_messaggio);
        builder.n(R.string.rate_ora);
        builder.l(R.string.rate_no);
        builder.j(R.string.rate_dopo);

        c.b.a.b_2.h(builder);

        c.b.a.b_2.p(this);
    }

    /**
     * Forgets the user, table and bill both in preferences and in memory, starts new empty pending
     * lists, sets the cover count to 0 and drops the category maps so they load again. Views are
     * not touched here; both callers follow it with startSession, which rebuilds the layout.
     */
    private void clearSession() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IdUtente", "");
        editor.putString("IdTavolo", "");
        editor.putString("IdConto", "");
        editor.apply();
        this.userId = "";
        this.tableId = "";
        this.accountId = "";
        this.currentBill = null;
        this.coverCount = 0;
        this.dishes = new ArrayList<>();
        this.drinks = new ArrayList<>();
        this.dishCategories = null;
        this.drinkCategories = null;
    }

    /**
     * Starts the periodic menu sync unless it is already running, so the calls from onResume and
     * onTableLoaded do not stack. The task runs once straight away and then reposts itself on a
     * Handler bound to the thread that created it.
     */
    private void startRefresh() {
        if (this.refreshHandler == null) {
            this.refreshHandler = new Handler();
            this.refreshTask = new Runnable() { // repeating timer task
                @Override
                public void run() {
                    // The repost sits in finally, so a sync that throws still schedules the next
                    // run.
                    try {
                        MenuSyncTask menuSyncTask = new MenuSyncTask(MainActivity.this, MainActivity.this.userId, false, null);
                        new TaskRunner(menuSyncTask).runAll();
                    } finally {
                        // 240000 milliseconds = 4 minutes
                        MainActivity.this.refreshHandler.postDelayed(MainActivity.this.refreshTask, 240000);
                    }
                }
            };
            this.refreshTask.run();
        }
    }

    /**
     * Removes the pending run and clears both fields, so the next startRefresh builds a new
     * handler and runs at once.
     */
    private void stopRefresh() {
        if (this.refreshHandler != null) {
            this.refreshHandler.removeCallbacks(this.refreshTask);
            this.refreshHandler = null;
            this.refreshTask = null;
        }
    }

    /**
     * Public entry point: the drink joins the pending list and gets its item view in the drinks
     * grid, which must already be in the current layout.
     */
    public void addDrink(DrinkOrder d) {
        this.drinks.add(d);
        addDrinkView(findViewById(R.id.grdBevande), getLayoutInflater(), d);
    }

    /**
     * Same as addDrink, but for the dishes grid.
     */
    public void addDish(DishOrder d) {
        this.dishes.add(d);
        addDishView(findViewById(R.id.grdPortate), getLayoutInflater(), d);
    }

    /**
     * Receives the send result, and the send button is enabled again in either case. On success
     * the sent bill's id becomes the saved account id, which applyTableSettings later compares
     * against the server's bill, and the activity finishes.
     */
    public void onOrderSubmitted(boolean result) {
        Button btnInviaOrdine = findViewById(R.id.btnInviaOrdine);
        if (btnInviaOrdine != null)
            btnInviaOrdine.setEnabled(true);
        if (result) {
            this.accountId = this.currentBill.getId();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("IdConto", this.accountId);
            editor.apply();
            Toast.makeText(getApplicationContext(), getString(R.string.comandaInviata), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // A new bill that the server didn't take is built again on the next try.
            if (!this.currentBill.getId().equals(this.accountId))
                this.currentBill = null;
            // buildOrder took the dish and drink off the pending items for sending; they get
            // them back, so the guest can go on changing them.
            HashMap<String, Dish> menuDishes = CourseDao.loadAsMap(this, getDishCategories());
            // A dish id that is missing from the reloaded menu leaves that item with a null dish.
            for (DishOrder d : this.dishes)
                d.setDish(menuDishes.get(d.getDishId()));
            HashMap<String, Drink> menuDrinks = DrinkDao.loadAsMap(this, getDrinkCategories());
            for (DrinkOrder d : this.drinks)
                d.setDrink(menuDrinks.get(d.getDrinkId()));
            Toast.makeText(getApplicationContext(), getString(R.string.errore_riprova), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the table's cost settings, then decides whether to open the table. The settings
     * change only when coverPrice is non-null; otherwise the old fields stay. The table is opened
     * when it exists and either there is no bill and no saved account id, or the bill's id equals
     * the saved id. Every other case, such as a bill whose id differs from the saved one or a
     * saved id with no bill, clears the session and restarts it; since the table id is then empty,
     * the restart only rebuilds the layout.
     */
    public void applyTableSettings(Session session, Boolean coverChargeEnabled, Double coverPrice, Boolean serviceEnabled, Boolean discountIngredients, Integer servicePercent, boolean forceRefresh) {
        if (coverPrice != null) {
            this.coverChargeEnabled = coverChargeEnabled;
            this.coverPrice = coverPrice;
            this.serviceEnabled = serviceEnabled;
            this.discountIngredients = discountIngredients;
            this.servicePercent = servicePercent;
        }
        if (session.getTable() != null && (session.getBill() == null || session.getBill().getId().equals(this.accountId)) && (session.getBill() != null || this.accountId.isEmpty()))
            openTableAccount(session);
        else {
            // The bill-already-present message appears only when a table came back and the caller
            // asked for a forced refresh.
            if (session.getTable() != null && forceRefresh)
                Toast.makeText(getApplicationContext(), getString(R.string.conto_gia_presente), Toast.LENGTH_LONG).show();
            clearSession();
            startSession(forceRefresh);
        }
    }

    /**
     * Result of the extras dialog. The first pending dish with this id gets the new list, and its
     * label is redrawn inside dialogView, the item view the dialog was anchored to. An unknown id
     * changes nothing.
     */
    public void setDishExtras(String id, ArrayList<Ingredient> selected, View dialogView) {
        for (DishOrder d : this.dishes)
            if (d.getId().equals(id)) {
                d.setIngredients(selected);
                TextView txvUcNomePortata = dialogView.findViewById(R.id.txvUcNomePortata);
                updateDishLabel(txvUcNomePortata, d);
                break;
            }
    }

    /**
     * Same lookup as setDishExtras, applied to the removed ingredients.
     */
    public void setDishRemovals(String id, ArrayList<Ingredient> selected, View dialogView) {
        for (DishOrder d : this.dishes)
            if (d.getId().equals(id)) {
                d.setRemovedIngredients(selected);
                TextView txvUcNomePortata = dialogView.findViewById(R.id.txvUcNomePortata);
                updateDishLabel(txvUcNomePortata, d);
                break;
            }
    }

    /**
     * Same lookup for a drink, storing the note and redrawing the drink label.
     */
    public void setDrinkNote(String id, String note, View dialogView) {
        for (DrinkOrder d : this.drinks)
            if (d.getId().equals(id)) {
                d.setNotes(note);
                TextView txvUcNomeBevanda = dialogView.findViewById(R.id.txvUcNomeBevanda);
                updateDrinkLabel(txvUcNomeBevanda, d);
                break;
            }
    }

    /**
     * Same lookup for a dish, storing the note and redrawing the dish label.
     */
    public void setDishNote(String id, String note, View dialogView) {
        for (DishOrder d : this.dishes)
            if (d.getId().equals(id)) {
                d.setNotes(note);
                TextView txvUcNomePortata = dialogView.findViewById(R.id.txvUcNomePortata);
                updateDishLabel(txvUcNomePortata, d);
                break;
            }
    }

    //<editor-fold desc="UI Events">

    public void btnAggiungiCopertoClick(View view) {
        // aggiunge il coperto
        TextView txvCoperti = findViewById(R.id.txvCoperti);
        // There is no upper limit; the count is reconciled with the bill's covers only when the
        // order is sent.
        this.coverCount++;
        txvCoperti.setText(String.valueOf(this.coverCount));
    }

    /**
     * Drops the whole session, saved ids included, and rebuilds the layout. With the table id now
     * empty, nothing is loaded.
     */
    public void btnAnnullaClick(View view) {
        // annulla la sessione corrente
        clearSession();
        startSession(false);
    }

    public void btnAvantiBevandeClick(View view) {
        findViewById(R.id.crdBevande).setVisibility(View.GONE);
        findViewById(R.id.crdRiepilogo).setVisibility(View.VISIBLE);

        // aggiorna il riepilogo
        updateSummary();
    }

    public void btnAvantiClick(View view) {
        // fa la transizione tra la interfaccia per l'inserimento dei coperti
        //to quella per l'inserimento delle portate
        findViewById(R.id.crdCoperti).setVisibility(View.GONE);
        findViewById(R.id.crdPortate).setVisibility(View.VISIBLE);
        // The dish list is rebuilt each time this card is entered, using the current search text.
        refreshDishList();
        findViewById(R.id.edtCercaPortate).requestFocus();
    }

    public void btnAvantiPortateClick(View view) {
        // fa la transizione tra la interfaccia per l'inserimento delle portate
        //verso quella per l'aggiunta delle bevande, se vi sono categorie di bevande oppure il riepilogo
        if (getDrinkCategories().size() > 0) {
            findViewById(R.id.crdPortate).setVisibility(View.GONE);
            findViewById(R.id.crdBevande).setVisibility(View.VISIBLE);
            refreshDrinkList();
            findViewById(R.id.edtCercaBevande).requestFocus();
        } else {
            findViewById(R.id.crdPortate).setVisibility(View.GONE);
            findViewById(R.id.crdRiepilogo).setVisibility(View.VISIBLE);
            updateSummary();
        }
    }

    public void btnHelpBevandeClick(View view) {
        HelpDialog help = new HelpDialog();
        help.imageResId = R.drawable.bev;
        help.show(getSupportFragmentManager(), "HelpDialogFragment");
    }

    public void btnHelpPortateClick(View view) {
        HelpDialog help = new HelpDialog();
        help.imageResId = R.drawable.food;
        help.show(getSupportFragmentManager(), "HelpDialogFragment");
    }

    public void btnIndietroBevandeClick(View view) {
        findViewById(R.id.crdPortate).setVisibility(View.VISIBLE);
        findViewById(R.id.crdBevande).setVisibility(View.GONE);
        findViewById(R.id.edtCercaPortate).requestFocus();
    }

    public void btnIndietroPortateClick(View view) {
        // fa la transizione tra la interfaccia per l'inserimento delle portate
        //verso quella per l'inserimento dei coperti
        findViewById(R.id.crdCoperti).setVisibility(View.VISIBLE);
        findViewById(R.id.crdPortate).setVisibility(View.GONE);
    }

    /**
     * Mirrors btnAvantiPortateClick: when there are no drink categories the drinks card was
     * skipped, so back returns to the dishes card.
     */
    public void btnIndietroRiepilogoClick(View view) {
        if (getDrinkCategories().size() > 0) {
            findViewById(R.id.crdBevande).setVisibility(View.VISIBLE);
            findViewById(R.id.crdRiepilogo).setVisibility(View.GONE);
            findViewById(R.id.edtCercaBevande).requestFocus();
        } else {
            findViewById(R.id.crdPortate).setVisibility(View.VISIBLE);
            findViewById(R.id.crdRiepilogo).setVisibility(View.GONE);
            findViewById(R.id.edtCercaPortate).requestFocus();
        }
    }

    /**
     * Sends the pending items. The button stays disabled until onOrderSubmitted enables it again.
     * Without a current bill, a new bill is built with one cover per counted cover and a single
     * order, then sent with SendNewBillTask. With an open bill, covers are reconciled first and
     * the bill's order list is replaced by the new order before SendToOpenBillTask sends it.
     */
    public void btnInviaOrdineClick(View view) {
        view.setEnabled(false);
        if (this.currentBill == null) {
            // nuovo ordine
            if (this.table == null)
                return;

            // mette insieme i dati principali
            this.currentBill = new Bill();
            this.currentBill.setId(UuidUtils.randomUuid());
            this.currentBill.setTableId(this.table.getId());
            this.currentBill.setUserId(this.userId);
            this.currentBill.setLastModified(new Date());

            // aggiunge i coperti
            for (int i = 0; i < this.coverCount; i++) {
                Cover c = new Cover();
                c.setId(UuidUtils.randomUuid());
                c.setBillId(this.currentBill.getId());
                c.setUserId(this.userId);
                c.setLastModified(new Date());
                this.currentBill.getCovers().add(c);
            }

            this.currentBill.getOrders().add(buildOrder(this.currentBill));
            SendNewBillTask sendOrderTask = new SendNewBillTask(this, this.currentBill);
            new TaskRunner(sendOrderTask).runAll();
        } else {
            // vecchio ordine

            // gestisce i coperti
            int dif = this.coverCount - this.currentBill.getCovers().size();
            if (dif != 0) {
                if (dif > 0)
                    for (int i = 0; i < dif; i++) {
                        Cover c = new Cover();
                        c.setId(UuidUtils.randomUuid());
                        c.setUserId(MainActivity.this.userId);
                        c.setBillId(MainActivity.this.currentBill.getId());
                        c.setLastModified(new Date());
                        // Each new cover is sent in its own task together with the bill.
                        AddCoverTask addCoverTask = new AddCoverTask(c, this.currentBill);
                        new TaskRunner(addCoverTask).runAll();
                    }
                else
                    for (int i = dif; i < 0; i++) {
                        DeleteCoverTask deleteCoverTask = new DeleteCoverTask(this.currentBill.getCovers().get(0).getId());
                        new TaskRunner(deleteCoverTask).runAll();
                        // Removing index 0 after queuing its delete makes the next pass pick the
                        // following cover.
                        this.currentBill.getCovers().remove(0);
                    }
            }

            // Clearing first means only the new order is sent; after this the local bill no longer
            // lists the older orders.
            this.currentBill.getOrders().clear();
            this.currentBill.getOrders().add(buildOrder(this.currentBill));
            this.currentBill.setLastModified(new Date());
            SendToOpenBillTask sendOrderTask = new SendToOpenBillTask(this, this.currentBill);
            new TaskRunner(sendOrderTask).runAll();
        }
    }

    public void btnMenuClick(View view) {
        // apre il browser
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // The page to open is chosen by appending the current userId.
        browserIntent.setData(Uri.parse("https://www.menu-portal.example/menu/" + this.userId));
        startActivity(browserIntent);
    }

    public void btnRimuoviCopertoClick(View view) {
        // rimuove il coperto
        TextView txvCoperti = findViewById(R.id.txvCoperti);
        if (this.coverCount > 0) {
            this.coverCount--;
            txvCoperti.setText(String.valueOf(this.coverCount));
        }
    }

    public void btnScanQRCodeClick(View view) {
        // The button stays disabled while the scanner is open; onActivityResult enables it again
        // unless the scan starts a session.
        findViewById(R.id.btnScanQRCode).setEnabled(false);

        Intent intentQRCode = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
        startActivityForResult(intentQRCode, 1);
    }
    //</editor-fold>

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the scanner launch. Only CommonStatusCodes.SUCCESS is handled as a
        // completed scan.
        if (requestCode == 1) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    if (barcode != null) {
                        // The code must contain exactly one separator: the part before it is the
                        // user id and the part after it is the table id, so "u1|t7" gives user u1
                        // and table t7. No separator, or more than one, makes the code invalid; a
                        // code that starts with the separator still passes, with an empty user id.
                        String[] codeParts = barcode.displayValue.split("\\|");
                        if (codeParts.length == 2) {
                            // il codice rilevato è valido
                            try {
                                this.userId = codeParts[0];
                                this.tableId = codeParts[1];

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("IdUtente", this.userId);
                                editor.putString("IdTavolo", this.tableId);
                                editor.apply();

                                // This path starts the session with forceRefresh true, unlike the
                                // restarts from onCreate and from cancel.
                                startSession(true);
                                return;
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                        findViewById(R.id.btnScanQRCode).setEnabled(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.qr_code_non_valido), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached when the data or the barcode is missing; the scan button comes back with
                // no message.
                findViewById(R.id.btnScanQRCode).setEnabled(true);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on. Without a connection it shows a toast and closes this activity
        // along with those below it in the task. Otherwise it restores the saved ids and starts a
        // session without forced refresh, so a saved table loads straight away.
        super.onCreate(savedInstanceState);

        // tiene lo schermo sempre acceso
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // controlla la connessione ad Internet
        if (isNetworkAvailable()) {
            // carica i parametri
            loadPreferences();

            // avvia una sessione pulita
            startSession(false);

            // configura la schermata per la valutazione
            setupRatingPrompt();
        } else {
            Toast.makeText(this, getString(R.string.connessione_internet_richiesta), Toast.LENGTH_LONG).show();
            this.finishAffinity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sync stops while the activity is paused and restarts in onResume, so it runs only
        // while the screen is in front.
        stopRefresh();
    }

    /**
     * Called when a table's data has loaded. It makes sure the refresh is running, stores the
     * table and switches from the scan card to the covers card with the table number shown. An
     * open bill becomes the current bill: its id is saved only if none was, the cover count is
     * taken from its covers for btnInviaOrdineClick to compare against, and the cancel button is
     * hidden.
     */
    public void onTableLoaded(Session session) {
        startRefresh();
        this.table = session.getTable();
        if (session.getBill() != null) {
            this.currentBill = session.getBill();
            if (this.accountId.isEmpty()) {
                this.accountId = session.getBill().getId();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("IdConto", this.accountId);
                editor.apply();
            }
            this.coverCount = session.getBill().getCovers().size();
            findViewById(R.id.btnAnnulla).setVisibility(View.GONE);
            TextView txvCoperti = findViewById(R.id.txvCoperti);
            txvCoperti.setText(String.valueOf(this.coverCount));
        }
        findViewById(R.id.crdQRCode).setVisibility(View.GONE);
        findViewById(R.id.crdCoperti).setVisibility(View.VISIBLE);
        TextView txv = findViewById(R.id.txvNumeroTavolo);
        if (txv != null)
            txv.setText(getResources().getString(R.string.n_tavolo, session.getTable().getTableNumber()));
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefresh();
    }
}
