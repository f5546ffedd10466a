/*
 * Fills each news row from a News item: the title as given, the creation time formatted as
 * day-month-year, and the photo decoded from its bytes when there is one. Rows handed back by the
 * ListView are reused instead of inflated again, so every field, including the photo's visibility,
 * is set on each call.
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
import com.norrerex.muro.models.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for the news list: title, date and an optional photo for each News.
 */
public class CustomNewsList extends ArrayAdapter<News> {
    /**
     * Kept as an Activity because the row layout is inflated with its layout inflater.
     */
    private final Activity context;

    public CustomNewsList(Activity context, ArrayList<News> news) {
        super(context, R.layout.news_list_single_item, news);
        this.context = context;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A null rowView means there is no recycled row to reuse; inflating with attachToRoot
        // false leaves adding the row to the list itself.
        if (rowView == null)
            rowView = context.getLayoutInflater().inflate(R.layout.news_list_single_item, parent, false);
        TextView txtLabel = (TextView) rowView.findViewById(R.id.label);
        TextView txtDate = (TextView) rowView.findViewById(R.id.date);
        ImageView imgThumb = (ImageView) rowView.findViewById(R.id.thumb);

        News c = getItem(position);
        txtLabel.setText(c.getTitle());
        // created_at holds seconds since the epoch.
        txtDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date(c.getCreated() * 1000L)));
        // News without a photo are stored with an empty byte array.
        if (c.getPhoto() != null && c.getPhoto().length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            // decodeByteArray returns null for bytes it cannot decode, and such a News then shows
            // an empty but visible image.
            Bitmap bmp = BitmapFactory.decodeByteArray(c.getPhoto(), 0, c.getPhoto().length, options);
            imgThumb.setImageBitmap(bmp);
            imgThumb.setVisibility(View.VISIBLE);
        }
        else {
            // Hiding it here matters for recycled rows, which may still show an earlier item's
            // photo.
            imgThumb.setVisibility(View.GONE);
        }
        return rowView;
    }
}
