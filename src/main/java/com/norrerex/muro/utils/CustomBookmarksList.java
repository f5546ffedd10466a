/*
 * Binds each store of a list to a reused row that shows name, address, an audio-length block, a
 * handicap icon and a thumbnail. ArrayAdapter owns the list and calls getView for each visible
 * position. Every branch sets its view both ways, so a recycled row never keeps the previous
 * store's state.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrerex.muro.R;
import com.norrerex.muro.models.Store;

import java.util.ArrayList;

public class CustomBookmarksList extends ArrayAdapter<Store> {
    private final Activity context;
    public CustomBookmarksList(Activity context, ArrayList<Store> stores) {
        super(context, R.layout.stores_list_small_single_item, stores);
        this.context = context;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A new row is inflated only when the list has none to recycle; otherwise the recycled
        // row's child views are rebound below.
        if(rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.stores_list_single_item, parent, false);
        }
        TextView txtName = (TextView) rowView.findViewById(R.id.name);
        TextView txtAddress = (TextView) rowView.findViewById(R.id.address);
        LinearLayout audioProperties = (LinearLayout) rowView.findViewById(R.id.audio_properties);
        TextView txtAudioTime = (TextView) rowView.findViewById(R.id.audio_time);
        ImageView imgThumb = (ImageView) rowView.findViewById(R.id.thumb);
        ImageView imgHasHandicap = (ImageView) rowView.findViewById(R.id.handicap);

        Store c = getItem(position);
        txtName.setText(c.getName());
        txtAddress.setText(c.getAddress());
        // The audio block shows only when the store has audio and its length text is non-empty,
        // e.g. "12" shows it and "" hides it. Hiding uses GONE, so the block's space is removed
        // from the row.
        if (c.hasAudio() && c.getAudio_track_min().length() > 0){
            audioProperties.setVisibility(View.VISIBLE);
            txtAudioTime.setVisibility(View.VISIBLE);
            txtAudioTime.setText(c.getAudio_track_min());
        }
        else {
            audioProperties.setVisibility(View.GONE);
        }
        // The handicap icon always stays in place, and its alpha marks the flag: full for
        // accessible stores, a third for the rest.
        if (c.isHandicapped()) { imgHasHandicap.setAlpha(1.0f); }
        else { imgHasHandicap.setAlpha(0.33f); }
        if (c.getThumb() != null){
            BitmapFactory.Options options = new BitmapFactory.Options();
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
