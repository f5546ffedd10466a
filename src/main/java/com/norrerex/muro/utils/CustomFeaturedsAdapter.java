/*
 * Pages through a list of stores, each page showing name, address and thumbnail, and opens the
 * store details screen when a page is tapped. The page view itself serves as the pager's key:
 * instantiateItem adds it to the container and returns it, isViewFromObject matches by identity,
 * and destroyItem removes it.
 */
package com.norrerex.muro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrerex.muro.R;
import com.norrerex.muro.StoreDetailsActivity;
import com.norrerex.muro.models.Store;

import java.util.ArrayList;

public class CustomFeaturedsAdapter extends PagerAdapter {
    private static final String ARG_STORE_NUMBER = "store";

    LayoutInflater inflater;
    Context context;
    ArrayList<Store> mStoresList;

    public CustomFeaturedsAdapter(Context context, ArrayList<Store> stores) {
        this.context = context;
        mStoresList = stores;
    }
    @Override
    public int getCount() {
        // Read live from the list, so any change to the list must be followed by
        // notifyDataSetChanged for the pager to see it.
        return mStoresList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The inflater is fetched from the context on each page creation and kept in the field.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.featureds_list_single_item, container, false);

        TextView txtName = (TextView) itemView.findViewById(R.id.name);
        TextView txtAddress = (TextView) itemView.findViewById(R.id.address);
        ImageView imgThumb  = (ImageView) itemView.findViewById(R.id.thumb);

        Store c = mStoresList.get(position);
        txtName.setText(c.getName());
        txtAddress.setText(c.getAddress());
        if ( c.getThumb() != null ) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap bmp = BitmapFactory.decodeByteArray(c.getThumb(), 0, c.getThumb().length, options);
            imgThumb.setImageBitmap(bmp);
        }
        else {
            imgThumb.setImageResource(R.drawable.stores_placeholder);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent storeDetails = new Intent(context, StoreDetailsActivity.class);
                // The store is looked up again at tap time by the captured position, and only its
                // id travels in the "store" extra.
                storeDetails.putExtra(ARG_STORE_NUMBER, mStoresList.get(position).getId());
                context.startActivity(storeDetails);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page layout's root to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
