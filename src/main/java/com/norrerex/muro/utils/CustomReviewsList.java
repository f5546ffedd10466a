/*
 * Fills a list with review rows, each showing the reviewer name, the review text and a thumbnail,
 * reusing the rows that the list recycles.
 */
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
import com.norrerex.muro.models.Review;

import java.util.ArrayList;

public class CustomReviewsList extends ArrayAdapter<Review> {
    private final Activity context;

    public CustomReviewsList(Activity context, ArrayList<Review> reviews) {
        super(context, R.layout.reviews_list_single_item, reviews);
        this.context = context;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A row is inflated only when no recycled row is given. Every field below is set on each
        // bind, so nothing from a previous review stays.
        if ( rowView == null)
            rowView = context.getLayoutInflater().inflate(R.layout.reviews_list_single_item, parent, false);
        TextView txtName = (TextView) rowView.findViewById(R.id.name);
        TextView txtReview = (TextView) rowView.findViewById(R.id.review);
        ImageView imgThumb  = (ImageView) rowView.findViewById(R.id.thumb);

        Review c = getItem(position);
        txtName.setText(c.getName());
        txtReview.setText(c.getReview());
        // The thumbnail bytes are decoded on every bind. With no bytes, the placeholder is
        // set, so a recycled row drops the thumbnail of the review it showed before.
        if (c.getThumb() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A mutable bitmap is requested. If the bytes cannot be decoded, decodeByteArray
            // returns null and the image view is left empty instead of showing the placeholder.
            options.inMutable = true;
            Bitmap bmp = BitmapFactory.decodeByteArray(c.getThumb(), 0, c.getThumb().length, options);
            imgThumb.setImageBitmap(bmp);
        }
        else {
            imgThumb.setImageResource(R.drawable.stores_placeholder);
        }
        return rowView;
    }
}
