/*
 * Lists recorded downloads, showing each one's store name and address looked up by store id.
 * Incomplete entries get a resume button, and every entry gets a delete button. Resume starts
 * DownloadService for the store's audio URL. Delete removes a completed entry's audio file, then
 * the database row and the list item, and refreshes the list.
 */
package com.norrerex.muro.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerex.muro.R;
import com.norrerex.muro.models.Constants;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Download;
import com.norrerex.muro.models.Store;

import java.io.File;
import java.util.ArrayList;

public class CustomDownloadsList extends ArrayAdapter<Download> {
    private final Activity context;
    /**
     * The same list object given to super; the delete handler removes items from it directly
     * before notifying the adapter.
     */
    private ArrayList<Download> list;
    /**
     * Used on every bind to load the store that a download belongs to.
     */
    private final NorrerexDB db;

    public CustomDownloadsList(Activity context, ArrayList<Download> downloads, NorrerexDB db) {
        super(context, R.layout.downloads_list_single_item, downloads);
        this.context = context;
        this.list = downloads;
        this.db = db;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if(rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.downloads_list_single_item, parent, false);
        }
        TextView txtLabel = (TextView) rowView.findViewById(R.id.label);
        TextView txtDesc = (TextView) rowView.findViewById(R.id.description);
        ImageView resumeButton = (ImageView) rowView.findViewById(R.id.resume);
        ImageView deleteButton = (ImageView) rowView.findViewById(R.id.delete);

        final Download c = getItem(position);
        final Store store = db.getStoreById(c.getStore());
        txtLabel.setText(store.getName());
        txtDesc.setText(store.getAddress());
        // The resume listener is attached only to incomplete rows. On completed rows the button is
        // GONE, so a listener left from a recycled row cannot be clicked.
        if (c.isCompleted()){
            resumeButton.setVisibility(View.GONE);
        }
        else {
            resumeButton.setVisibility(View.VISIBLE);
            resumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // resume download
                Intent downloadIntent = new Intent(getContext(), DownloadService.class);
                downloadIntent.putExtra("URL", store.getAudio_url());
                // The file name is built from the store id, e.g. store 7 gives audio_7.mp3, and
                // sid lets the service record the download against that store.
                downloadIntent.putExtra("filename","audio_" + store.getId() + ".mp3");
                downloadIntent.putExtra("sid",store.getId());
                getContext().startService(downloadIntent);

                Toast.makeText(getContext(), R.string.download_started, Toast.LENGTH_SHORT).show();
                }
            });
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete audio track from SD, if existing
                if (c.isCompleted()){
                    String NORREREX_BASE_PATH = getContext().getExternalFilesDir(null).getAbsolutePath() + Constants.external_storage_folder;
                    File track = new File(NORREREX_BASE_PATH + c.getPath());
                    boolean deleted = track.delete();
                    // If the file cannot be deleted, the handler stops here, so the database row
                    // and the list item stay and the entry still shows.
                    if (!deleted) return;
                }

                // delete that item from db
                NorrerexDB db = new NorrerexDB(context.getApplicationContext());
                db.deleteDownload(c.getId());
                // Removing the item from the backing list and then calling notifyDataSetChanged
                // redraws the list without the deleted row.
                list.remove(c);
                notifyDataSetChanged();
            }
        });
        return rowView;
    }
}
