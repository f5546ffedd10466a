package com.norrerex.muro.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerex.muro.R;
import com.norrerex.muro.models.Guide;

import java.util.ArrayList;

/**
 * Adapter for guides: name, description and an optional icon for each Guide.
 */
public class CustomGuidesList extends ArrayAdapter<Guide> {
    private final Activity context;

    public CustomGuidesList(Activity context, ArrayList<Guide> guides) {
        super(context, R.layout.guides_list_single_item, guides);
        this.context = context;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        // A new row is inflated only when no recycled row is given.
        if (rowView == null) rowView = context.getLayoutInflater().inflate(R.layout.guides_list_single_item, parent, false);
        TextView txtLabel = (TextView) rowView.findViewById(R.id.label);
        TextView txtDesc = (TextView) rowView.findViewById(R.id.description);
        ImageView imgIcon = (ImageView) rowView.findViewById(R.id.icon);

        Guide c = getItem(position);
        txtLabel.setText(c.getName());
        txtDesc.setText(c.getDesc());
        // The icon bytes are decoded into a mutable bitmap on every bind. With no bytes, the layout's
        // default icon is set, so a recycled row drops the icon of the guide it showed before.
        if ( c.getIcon() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap bmp = BitmapFactory.decodeByteArray(c.getIcon(), 0, c.getIcon().length, options);
            imgIcon.setImageBitmap(bmp);
        }
        else {
            imgIcon.setImageResource(R.drawable.ic_norrerex);
        }
        return rowView;
    }
}
