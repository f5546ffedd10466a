/*
 * Reports one usage event, made of an app id, a category id and a store id, to a stats endpoint on
 * a background thread. doInBackground first checks isOnline, then builds the three form fields and
 * passes them to ServiceHandler as a POST. The task's Boolean result is true only if that call was
 * made.
 */
package com.norrerex.muro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatsSendTask extends AsyncTask<Void, Void, Boolean> {

    private String url_post_stats = "http://stats.example/api.php";
    private Context mContext;
    private String mAppId = "";
    private int mCatId = 0;
    private int mStoId = 0;


    public StatsSendTask (Context ctx, String appId, int catId, int stoId) {
        mContext = ctx;
        mAppId = appId;
        mCatId = catId;
        mStoId = stoId;
    }

    /**
     * Runs off the UI thread; when offline it returns false and sends nothing.
     */
    protected Boolean doInBackground(Void... args) {
        Boolean result = false;

        if (this.isOnline()) {
            ServiceHandler sh = new ServiceHandler();

            int collectionSize = 3; // app_id, sto_id, cat_id
            List<NameValuePair> post_data = new ArrayList<NameValuePair>(collectionSize);
            post_data.add(new BasicNameValuePair("app_id", mAppId));
            post_data.add(new BasicNameValuePair("cat_id", Integer.toString(mCatId)));
            post_data.add(new BasicNameValuePair("sto_id", Integer.toString(mStoId)));

            // 2 selects a POST request
            sh.makeServiceCall(url_post_stats, 2, post_data);

            // True records that makeServiceCall returned; its own return value is not used.
            result = true;
        }

        return result;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so null counts as offline.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
