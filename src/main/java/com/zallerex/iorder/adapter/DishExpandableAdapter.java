/*
 * Backs an expandable menu list where each group is a course type and its children are the dishes
 * filed under that type's description. Rows are inflated only when none is recycled; each bound
 * child row shows the dish's name, cost, currency string and optional photo, and gets a click
 * handler that builds a new unpaid DishOrder with a fresh id, the activity's user id and empty
 * ingredient lists and passes it to MainActivity.addDish. Positions double as ids, and the list
 * and map are kept as given, not copied.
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
import com.zallerex.iorder.model.CourseType;
import com.zallerex.iorder.model.Dish;
import com.zallerex.iorder.model.DishOrder;
import com.zallerex.iorder.util.BitmapScaler;
import com.zallerex.iorder.util.UuidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DishExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by CourseType description; a course with no entry shows no children.
     */
    private final HashMap<String, ArrayList<Dish>> childrenByCategory;
    /**
     * Fixes the group order; getGroupCount, getGroup and the description lookups all index into
     * this list.
     */
    private final ArrayList<CourseType> categories;

    /**
     * Supplies the layout inflater, resources, strings, the user id and addDish.
     */
    private final MainActivity activity;
    /**
     * Layout for child rows; group rows always use the header layout.
     */
    private final int layoutId;

    private static class ViewHolder {
        TextView nameView;
    }

    public DishExpandableAdapter(MainActivity mainActivity, int resource, ArrayList<CourseType> categories, HashMap<String, ArrayList<Dish>> children) {
        activity = mainActivity;
        layoutId = resource;

        this.childrenByCategory = children;
        this.categories = categories;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are found by the group's description, so two course types sharing a description
        // show the same dishes.
        String category = categories.get(groupPosition).getDescription();
        ArrayList<Dish> result = childrenByCategory.get(category);

        if (result != null) {
            // childPosition must lie within the list; an index out of range throws
            // IndexOutOfBoundsException.
            return result.get(childPosition);
        }

        // Null when the course has no entry; getChildrenCount reports 0 for it, so no child
        // position exists there.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which hasStableIds declares unstable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Captured as final so the click handler below orders the dish shown in this row.
        final Dish dish = (Dish) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutId, parent, false);
        }

        // Replaces any listener left on a recycled row, so a click always orders the dish
        // currently bound.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DishOrder order = new DishOrder();
                order.setDish(dish);
                // Each click makes a separate order with its own random id, so repeated taps
                // produce distinct orders.
                order.setId(UuidUtils.randomUuid());
                order.setDishId(dish.getId());
                order.setUserId(activity.userId);
                // Each order gets its own empty lists for added and removed ingredients.
                order.setIngredients(new ArrayList<>());
                order.setRemovedIngredients(new ArrayList<>());
                order.setPaid(false);
                order.setLastModified(new Date());
                // New dish orders start with both quantity and exit status set to 1.
                order.setQuantity(1);
                order.setExitStatus(1);
                activity.addDish(order);
            }
        });

        ViewHolder holder = new ViewHolder();

        // get the TextView
        holder.nameView = convertView.findViewById(R.id.txvNomePortata);
        // The cost is appended as string concatenation renders it, followed directly by the
        // currency string.
        holder.nameView.setText(dish.getName() + " " + dish.getCost() + activity.getString(R.string.valuta));

        // show the picture beside the name
        if (dish.getPhoto() != null) {
            // Decoded again on every bind; the result of BitmapScaler.scale becomes the drawable
            // left of the text.
            Bitmap bitmap = BitmapFactory.decodeByteArray(dish.getPhoto(), 0, dish.getPhoto().length);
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
        ArrayList<Dish> result = childrenByCategory.get(category);

        if (result != null) {
            return result.size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // groupPosition indexes categories directly; getGroupView casts the result to CourseType.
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

        CourseType group = (CourseType) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // This header layout is shared with the drink list, which reads the same TextView id
            // from it.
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
