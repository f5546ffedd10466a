/*
 * Binds stores to compact reused rows showing name, address, an audio-length icon and text, and a
 * thumbnail or placeholder.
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
import com.norrerex.muro.models.Store;

import java.util.ArrayList;

public class CustomSmallStoresList extends ArrayAdapter<Store> {
    private final Activity context;
    public CustomSmallStoresList(Activity context, ArrayList<Store> stores) {
        super(context, R.layout.stores_list_small_single_item, stores);
        this.context = context;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if ( rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.stores_list_small_single_item, parent, false);
        }
        TextView txtName = (TextView) rowView.findViewById(R.id.name);
        TextView txtAddress = (TextView) rowView.findViewById(R.id.address);
        TextView txtAudioTime = (TextView) rowView.findViewById(R.id.audio_time);
        ImageView imgAudioTime = (ImageView) rowView.findViewById(R.id.audio_time_icon);
        ImageView imgThumb  = (ImageView) rowView.findViewById(R.id.thumb);

        Store c = getItem(position);
        txtName.setText(c.getName());
        txtAddress.setText(c.getAddress());
        // Audio info shows only when the store has audio and its length text is non-empty, e.g.
        // "12" shows it and "" hides it.
        if (c.hasAudio() && c.getAudio_track_min().length() > 0){
            imgAudioTime.setVisibility(View.VISIBLE);
            txtAudioTime.setVisibility(View.VISIBLE);
            txtAudioTime.setText(c.getAudio_track_min());
        }
        else {
            // INVISIBLE keeps the space of the icon and the text, so rows with and without audio
            // keep the same layout. Both views are set because no container hides them together.
            imgAudioTime.setVisibility(View.INVISIBLE);
            txtAudioTime.setVisibility(View.INVISIBLE);
        }
        // Each bind decodes the thumbnail bytes again. With no bytes, the placeholder replaces
        // whatever image the recycled row held.
        if (c.getThumb() != null) {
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
