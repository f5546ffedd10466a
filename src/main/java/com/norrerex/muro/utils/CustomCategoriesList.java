/*
 * Fills a list with category rows, each a label and an optional icon decoded from the category's
 * thumbnail bytes.
 */
package com.norrerex.muro.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerex.muro.R;
import com.norrerex.muro.models.Category;

import java.util.ArrayList;

public class CustomCategoriesList extends ArrayAdapter<Category> {
    private final Activity context;
    public CustomCategoriesList(Activity context, ArrayList<Category> categories) {
        super(context, R.layout.categories_list_single_item, categories);
        this.context = context;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // Each call inflates a new row and ignores the recycled one. So a category without a
        // thumbnail shows the layout's default icon, and nothing carries over from another
        // category.
        LayoutInflater inflater = context.getLayoutInflater();
        View rowItem = inflater.inflate(R.layout.categories_list_single_item, parent, false);
        TextView txtLabel = (TextView) rowItem.findViewById(R.id.label);

        Category c = getItem(position);
        txtLabel.setText(c.getName());
        if (c.getThumb() != null){
            ImageView imgIcon = (ImageView) rowItem.findViewById(R.id.icon);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A mutable bitmap is requested. decodeByteArray returns null for bytes it cannot
            // decode, which leaves the icon view empty.
            options.inMutable = true;
            Bitmap bmp = BitmapFactory.decodeByteArray(c.getThumb(), 0, c.getThumb().length, options);
            imgIcon.setImageBitmap(bmp);
        }
        return rowItem;
    }
}
