/*
 * Backs an expandable menu list where each group is a drink type and its children are the drinks
 * filed under that type's description. Group and child rows are inflated only when no row is
 * recycled, and each bound child row gets a click handler that builds a new unpaid DrinkOrder for
 * that drink, with a fresh id and the activity's user id, and passes it to MainActivity.addDrink.
 * Child rows show the name, the cost and the currency string, with the drink's photo to the left
 * when one is stored. Positions double as ids, and the list and map are kept as given, not copied.
 */
package com.zallerex.iorder.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.R;
import com.zallerex.iorder.model.Drink;
import com.zallerex.iorder.model.DrinkOrder;
import com.zallerex.iorder.model.DrinkType;
import com.zallerex.iorder.util.BitmapScaler;
import com.zallerex.iorder.util.UuidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BeverageExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by DrinkType description; a type with no entry shows no children.
     */
    private final HashMap<String, ArrayList<Drink>> childrenByCategory;
    /**
     * Fixes the group order; getGroupCount, getGroup and the description lookups all index into
     * this list.
     */
    private final ArrayList<DrinkType> categories;

    /**
     * Supplies the layout inflater, resources, strings, the user id and addDrink.
     */
    private final MainActivity activity;
    /**
     * Layout for child rows; group rows use a fixed header layout instead.
     */
    private final int layoutId;

    private static class ViewHolder {
        TextView nameView;
    }

    public BeverageExpandableAdapter(MainActivity mainActivity, int resource, ArrayList<DrinkType> categories, HashMap<String, ArrayList<Drink>> children) {

        layoutId = resource;
        activity = mainActivity;
        childrenByCategory = children;
        this.categories = categories;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are found by the group's description, so two types sharing a description show
        // the same drinks.
        String category = categories.get(groupPosition).getDescription();
        ArrayList<Drink> result = childrenByCategory.get(category);

        if (result != null) {
            // childPosition must lie within the list; an index out of range throws
            // IndexOutOfBoundsException.
            return result.get(childPosition);
        }

        // Null when the type has no entry; getChildrenCount reports 0 for such a group, so no
        // child position exists for it.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which hasStableIds declares unstable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Captured as final so the click handler below orders the drink shown in this row.
        final Drink drink = (Drink) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutId, parent, false);
        }

        // A new listener replaces the one left on any recycled row, so a click always orders the
        // drink currently bound.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DrinkOrder order = new DrinkOrder();
                order.setDrink(drink);
                // Each click makes a separate order with its own random id, so repeated taps
                // produce distinct orders.
                order.setId(UuidUtils.randomUuid());
                order.setDrinkId(drink.getId());
                order.setUserId(activity.userId);
                order.setPaid(false);
                order.setLastModified(new Date());
                // New drink orders start with quantity 1.
                order.setQuantity(1);
                activity.addDrink(order);
            }
        });

        ViewHolder holder = new ViewHolder();

        // get the TextView
        holder.nameView = convertView.findViewById(R.id.txvNomeBevanda);
        // The cost is appended as string concatenation renders it, followed by the currency string
        // with no space before it.
        holder.nameView.setText(drink.getName() + " " + drink.getCost() + activity.getString(R.string.valuta));

        // show the picture beside the name
        if (drink.getPhoto() != null) {
            // The stored bytes are decoded on every bind, and the result of BitmapScaler.scale is
            // wrapped as the left drawable.
            Bitmap bitmap = BitmapFactory.decodeByteArray(drink.getPhoto(), 0, drink.getPhoto().length);
            Drawable d = new BitmapDrawable(activity.getResources(), BitmapScaler.scale(bitmap));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            // a recycled row may still show another item's picture
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String category = categories.get(groupPosition).getDescription();
        ArrayList<Drink> result = childrenByCategory.get(category);

        if (result != null) {
            return result.size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // groupPosition indexes categories directly; getGroupView casts the result to DrinkType.
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        DrinkType group = (DrinkType) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Every group shares this header layout, whatever layoutId the child rows use.
            convertView = inflater.inflate(R.layout.listview_portata_header_row, parent, false);
        }

        TextView item = convertView.findViewById(R.id.txvTipoPortata);
        // Bold is set on every bind, so recycled header rows keep the same style.
        item.setTypeface(null, Typeface.BOLD);

        item.setText(group.getDescription());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which shift whenever the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
