/*
 * Binds stores to full reused rows: name, address, an audio-length block, a handicap icon, a
 * thumbnail, and featured and bookmarked markers. Each flag sets its view in both branches, so a
 * recycled row never shows the state of the store it held before.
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

public class CustomStoresList extends ArrayAdapter<Store> {
    private final Activity context;
    public CustomStoresList(Activity context, ArrayList<Store> stores) {
        super(context, R.layout.stores_list_single_item, stores);
        this.context = context;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if ( rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.stores_list_single_item, parent, false);
        }
        TextView txtName = (TextView) rowView.findViewById(R.id.name);
        TextView txtAddress = (TextView) rowView.findViewById(R.id.address);
        LinearLayout audioProperties = (LinearLayout) rowView.findViewById(R.id.audio_properties);
        TextView txtAudioTime = (TextView) rowView.findViewById(R.id.audio_time);
        ImageView imgThumb  = (ImageView) rowView.findViewById(R.id.thumb);
        ImageView imgFeatured = (ImageView) rowView.findViewById(R.id.featured);
        ImageView imgIsBookmarked = (ImageView) rowView.findViewById(R.id.bookmarked);
        ImageView imgHasHandicap = (ImageView) rowView.findViewById(R.id.handicap);

        Store c = getItem(position);
        txtName.setText(c.getName());
        txtAddress.setText(c.getAddress());
        // The audio block needs both the audio flag and non-empty length text, e.g. "12" shows it
        // and "" hides it. Hiding uses GONE, so the block takes no room in the row.
        if (c.hasAudio() && c.getAudio_track_min().length() > 0){
            audioProperties.setVisibility(View.VISIBLE);
            txtAudioTime.setVisibility(View.VISIBLE);
            txtAudioTime.setText(c.getAudio_track_min());
        }
        else {
            audioProperties.setVisibility(View.GONE);
        }
        // The handicap icon is always shown: alpha 1.0 marks handicap access, and 0.33 dims the
        // icon for stores without it.
        if (c.isHandicapped()) { imgHasHandicap.setAlpha(1.0f); }
        else { imgHasHandicap.setAlpha(0.33f); }
        if (c.getThumb() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            // decodeByteArray returns null for bytes it cannot decode, which leaves the thumbnail
            // empty instead of showing the placeholder.
            Bitmap bmp = BitmapFactory.decodeByteArray(c.getThumb(), 0, c.getThumb().length, options);
            imgThumb.setImageBitmap(bmp);
        }
        else {
            imgThumb.setImageResource(R.drawable.stores_placeholder);
        }
        // The featured and bookmarked markers use GONE, so an absent marker takes no room in the
        // row.
        if (c.isFeatured()){
            imgFeatured.setVisibility(View.VISIBLE);
        }
        else {
            imgFeatured.setVisibility(View.GONE);
        }
        if (c.isBookmarked()){
            imgIsBookmarked.setVisibility(View.VISIBLE);
        }
        else {
            imgIsBookmarked.setVisibility(View.GONE);
        }
        return rowView;
    }
}
