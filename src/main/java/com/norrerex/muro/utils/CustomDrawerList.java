/*
 * Builds navigation drawer rows from menu items: header items show only their title, and other
 * items show a title and an icon.
 */
package com.norrerex.muro.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrerex.muro.R;

import java.util.List;

public class CustomDrawerList extends ArrayAdapter<DrawerMenuItem> {
    private final Activity context;

    public CustomDrawerList(Activity context, List<DrawerMenuItem> menu) {
        super(context, R.layout.navigation_drawer_single_item, menu);
        this.context = context;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A fresh row is inflated on every call, so a header's hidden icon and changed label
        // margins never reach a normal item's row.
        LayoutInflater inflater = context.getLayoutInflater();
        View rowItem = inflater.inflate(R.layout.navigation_drawer_single_item, parent, false);
        TextView txtLabel = (TextView) rowItem.findViewById(R.id.label);
        ImageView imgIcon  = (ImageView) rowItem.findViewById(R.id.icon);
        DrawerMenuItem c = getItem(position);
        txtLabel.setText(c.title);
        if (c.isHeader) {
            imgIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Converts 4 dp to pixels for the current screen, e.g. 8 px at a density of 2.0. The
            // label gets that margin on the left, top and bottom, and none on the right.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.getResources().getDisplayMetrics());
            params.setMargins(pad, pad, 0, pad);
            txtLabel.setLayoutParams(params);
        }
        else {
            imgIcon.setImageResource(c.icon);
        }
        return rowItem;
    }
}
