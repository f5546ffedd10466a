/*
 * Reads and writes an app's local SQLite store of categories, guides, guide stops
 * ("guides_order"), stores, news and downloads, using SQLiteAssetHelper so that the first open
 * copies a prepackaged database from the app's assets. Each public method runs one unit of work:
 * it obtains the helper's database, runs a delete, insert, update or query, and copies cursor rows
 * into model objects by column position. Most methods close the database before returning. The
 * single-store, single-news and download-by-store lookups leave it open, and getStoresByGuide
 * relies on this when it calls getStoreById once per stop before closing the database itself. No
 * state is kept between calls other than the helper's own database handle.
 */
package com.norrerex.muro.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/**
 * Each getReadableDatabase or getWritableDatabase call returns the helper's database, reopening it
 * if an earlier method closed it. This is why every method can start from scratch without any
 * set-up call.
 */
public class NorrerexDB extends SQLiteAssetHelper {

	/**
	 * Passed to SQLiteAssetHelper as the schema version of the installed copy; the helper compares
	 * it with the installed file's version when it opens the database.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Used both as the asset name the helper copies from on first open and as the file name
	 * created in the storage directory.
	 */
	private static final String DATABASE_NAME = "db.sqlite";

	public NorrerexDB(Context context) {
		// Places the database file in the app's external files directory instead of the default
		// databases directory, so all methods below read and write that copy.
		super(context, DATABASE_NAME, context.getExternalFilesDir(
				null).getAbsolutePath() , null, DATABASE_VERSION);
    }

    /**
     * Removes every category row; passing a null where clause to delete matches all rows. The
     * database is closed afterwards.
     */
    public void deleteAllCategories(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("categories", null, null);
        db.close();
    }

    /**
     * Returns null when no category has this id. Otherwise it returns a Category filled from the
     * matching row, and if several rows share the id, the loop overwrites the same object so the
     * last row wins.
     */
    public Category getCategoryById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * makes the column positions below follow the table's own column order, not an
        // explicit projection.
        Cursor cat = db.rawQuery("SELECT * FROM categories WHERE id = ?", new String[] { String.valueOf(id) });

        Category result;
        if(cat.getCount()<1)
        {
            result = null;
        }
        else {

            result = new Category();

            cat.moveToFirst();

            // Loops over every matching row, but all rows write into the single result object
            // created above.
            for(int i=0; i<cat.getCount(); i++)
            {
                // Positions 0 to 4 are read as id, name, icon blob, thumb blob and the
                // allowed_in_map flag, matching the projection order used in getCategories.
                result.setId(cat.getInt(0));
                result.setName(cat.getString(1));
                result.setIcon(cat.getBlob(2));
                result.setThumb(cat.getBlob(3));
                result.setAllowedInMap(cat.getInt(4));

                cat.moveToNext();
            }
        }
        cat.close();
        // Closes the database only after the cursor is closed, because the cursor reads from it.
        db.close();
        return result;
    }

    /**
     * Returns every category in whatever order SQLite yields, with no sort clause. An empty table
     * gives an empty list, not null.
     */
    public ArrayList<Category> getCategories(){
        ArrayList<Category> result = new ArrayList<Category>();

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // The explicit projection fixes positions 0 to 4 for the reads below, whatever the table's
        // physical column order.
        String[] sqlSelect = {"id", "name", "icon", "thumb", "allowed_in_map"};
        String sqlTables = "categories";

        qb.setTables(sqlTables);
        Cursor cat = qb.query(db, sqlSelect, null, null,
                null, null, null);

        // On an empty cursor moveToFirst fails, but getCount is 0, so the loop body never runs and
        // no invalid position is read.
        cat.moveToFirst();
        for(int i=0; i<cat.getCount(); i++)
        {
            int id = cat.getInt(0);
            String name = cat.getString(1);
            byte[] icon = cat.getBlob(2);
            byte[] thumb = cat.getBlob(3);
            int allowedInMap = cat.getInt(4);

            Category c = new Category(id, name, icon, thumb, allowedInMap);

            result.add(c);

            cat.moveToNext();
        }

        cat.close();
        db.close();

        return result;
    }

    /**
     * Same as getCategories except that rows are sorted by name ascending, using SQLite's default
     * text collation.
     */
    public ArrayList<Category> getCategoriesOrderedByName(){
        ArrayList<Category> result = new ArrayList<Category>();

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"id", "name", "icon", "thumb", "allowed_in_map"};
        String sqlTables = "categories";

        qb.setTables(sqlTables);
        Cursor cat = qb.query(db, sqlSelect, null, null,
                null, null, "name ASC");

        cat.moveToFirst();
        for(int i=0; i<cat.getCount(); i++)
        {
            int id = cat.getInt(0);
            String name = cat.getString(1);
            byte[] icon = cat.getBlob(2);
            byte[] thumb = cat.getBlob(3);
            int allowedInMap = cat.getInt(4);

            Category c = new Category(id, name, icon, thumb, allowedInMap);

            result.add(c);

            cat.moveToNext();
        }

        cat.close();
        db.close();

        return result;
    }

    /**
     * Inserts one category from the given column/value pairs. insert returns the new row id or -1
     * on failure, and that value is discarded here.
     */
    public void setCategory(ContentValues row){
        SQLiteDatabase db = getWritableDatabase();

        db.insert("categories",null, row);
        db.close();
    }

    /**
     * Deletes the category with this id; an id that matches nothing deletes nothing and raises no
     * error.
     */
    public void deleteCategory(int id){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("categories", "id = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    public void deleteAllGuides(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("guides",null,null);
        db.close();
    }

    /**
     * Returns null for an unknown id; otherwise it fills one Guide, and with duplicate ids the
     * last matching row wins.
     */
    public Guide getGuideById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Positions read below assume the guides table column order id, name, desc, icon,
        // enable_waypoints, image_waypoints, guide_map_icon, as named in getGuides.
        Cursor gui = db.rawQuery("SELECT * FROM guides WHERE id = ?", new String[] { String.valueOf(id) });

        Guide result;
        if(gui.getCount()<1)
        {
            result = null;
        }
        else {

            result = new Guide();

            gui.moveToFirst();

            for(int i=0; i<gui.getCount(); i++)
            {
                result.setId(gui.getInt(0));
                result.setName(gui.getString(1));
                result.setDesc(gui.getString(2));
                result.setIcon(gui.getBlob(3));
                // The waypoint flag is kept as the stored integer, not converted to a boolean.
                result.setWaypointsEnabled(gui.getInt(4));
                result.setWaypointsImage(gui.getBlob(5));
                result.setGuideMapIcon(gui.getBlob(6));

                gui.moveToNext();
            }
        }
        gui.close();
        db.close();
        return result;
    }

    /**
     * Returns every guide unsorted, or an empty list if the table is empty.
     */
    public ArrayList<Guide> getGuides(){
        ArrayList<Guide> result = new ArrayList<Guide>();

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"id", "name", "desc", "icon", "enable_waypoints", "image_waypoints", "guide_map_icon"};
        String sqlTables = "guides";

        qb.setTables(sqlTables);
        Cursor gui = qb.query(db, sqlSelect, null, null,
                null, null, null);

        gui.moveToFirst();
        for(int i=0; i<gui.getCount(); i++)
        {
            int id = gui.getInt(0);
            String name = gui.getString(1);
            String desc = gui.getString(2);
            byte[] icon = gui.getBlob(3);
            int enable_waypoints = gui.getInt(4);
            byte[] image_waypoints = gui.getBlob(5);
            byte[] guide_map_icon = gui.getBlob(6);

            Guide g = new Guide(id, name, desc, icon, enable_waypoints, image_waypoints, guide_map_icon);

            result.add(g);

            gui.moveToNext();
        }

        gui.close();
        db.close();

        return result;
    }

    /**
     * Inserts one guide row from the given values; the returned row id is discarded.
     */
    public void setGuide(ContentValues row){
        SQLiteDatabase db = getWritableDatabase();

        db.insert("guides",null, row);
        db.close();
    }

    public void deleteGuide(int id){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("guides", "id = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    /**
     * Clears the whole guides_order table, which removes every guide's stop list at once.
     */
    public void deleteAllGuideOrders(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("guides_order",null,null);
        db.close();
    }

    /**
     * Returns null for an unknown id; a found row fills one GuidesOrder, with the last duplicate
     * winning.
     */
    public GuidesOrder getGuidesOrderById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor guo = db.rawQuery("SELECT * FROM guides_order WHERE id = ?", new String[] { String.valueOf(id) });

        GuidesOrder result;
        if(guo.getCount()<1)
        {
            result = null;
        }
        else {

            result = new GuidesOrder();

            guo.moveToFirst();

            for(int i=0; i<guo.getCount(); i++)
            {
                result.setId(guo.getInt(0));
                // gid is read as the guide a stop belongs to and sid as the store it points at;
                // getStoresByGuide joins on these two values.
                result.setGid(guo.getInt(1));
                result.setSid(guo.getInt(2));
                result.setRankOrder(guo.getInt(3));
                result.setOrderIcon(guo.getBlob(4));
                // The path color is kept as its stored text form, with no parsing here.
                result.setPathColor(guo.getString(5));

                guo.moveToNext();
            }
        }
        guo.close();
        db.close();
        return result;
    }

    /**
     * Returns all guide stop rows unsorted, for every guide together.
     */
    public ArrayList<GuidesOrder> getGuidesOrder(){
        ArrayList<GuidesOrder> result = new ArrayList<GuidesOrder>();

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"id", "gid", "sid", "rank_order", "guide_order_icon", "guide_order_path_color"};
        String sqlTables = "guides_order";

        qb.setTables(sqlTables);
        Cursor guo = qb.query(db, sqlSelect, null, null,
                null, null, null);

        guo.moveToFirst();
        for(int i=0; i<guo.getCount(); i++)
        {
            int id = guo.getInt(0);
            int gid = guo.getInt(1);
            int sid = guo.getInt(2);
            int rankOrder = guo.getInt(3);
            byte[] icon = guo.getBlob(4);
            String pathColor = guo.getString(5);

            GuidesOrder g = new GuidesOrder(id, gid, sid, rankOrder, icon, pathColor);

            result.add(g);

            guo.moveToNext();
        }

        guo.close();
        db.close();

        return result;
    }

    /**
     * Builds the ordered store list for one guide. It first reads that guide's stop rows sorted by
     * rank_order, then looks up each stop's store by sid. For example, stops (rank 2, sid 7) and
     * (rank 1, sid 4) yield [store 4, store 7]. A sid with no matching store adds null at that
     * position.
     */
    public ArrayList<Store> getStoresByGuide(int guide) {
        ArrayList<GuidesOrder> order = new ArrayList<GuidesOrder>();
        ArrayList<Store> result = new ArrayList<Store>();
        SQLiteDatabase db = this.getReadableDatabase();
        // ORDER BY rank_order sets the order of the returned stores. Stops with equal rank come
        // back in an order SQLite does not fix.
        Cursor guo = db.rawQuery("SELECT * FROM guides_order WHERE gid = ? ORDER BY rank_order", new String[]{String.valueOf(guide)});

        guo.moveToFirst();

        for (int i = 0; i < guo.getCount(); i++) {
            int id = guo.getInt(0);
            int gid = guo.getInt(1);
            int sid = guo.getInt(2);
            int rankOrder = guo.getInt(3);
            byte[] icon = guo.getBlob(4);
            String pathColor = guo.getString(5);

            GuidesOrder g = new GuidesOrder(id, gid, sid, rankOrder, icon, pathColor);

            order.add(g);

            guo.moveToNext();
        }

        // The stop cursor is closed before the store lookups begin, so only one cursor is open at
        // a time.
        guo.close();

        for (int i = 0; i < order.size(); i++)
        {
            // getStoreById reopens the same helper database and does not close it, so this loop
            // can run many lookups on one open database.
            result.add(getStoreById(order.get(i).getSid()));
        }

        // Closes the database once, after every store lookup is done.
        db.close();

        return result;
    }

    /**
     * Inserts one guide stop row; the returned row id is discarded.
     */
    public void setGuidesOrder(ContentValues row){
        SQLiteDatabase db = getWritableDatabase();

        db.insert("guides_order",null, row);
        db.close();
    }

    public void deleteGuidesOrder(int id){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("guides_order", "id = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    /**
     * Removes every store row, bookmarks included, since the bookmark flag is stored on the store
     * row itself.
     */
    public void deleteAllStores(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("stores",null,null);
        db.close();
    }

    /**
     * Returns null for an unknown id; otherwise it returns a Store with the list-view subset of
     * columns. Unlike most methods it closes only the cursor, which is what lets getStoresByGuide
     * call it in a loop.
     */
    public Store getStoreById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * makes the positions below depend on the stores table's column order, the same
        // order getDetailedStoreById reads.
        Cursor result = db.rawQuery("SELECT * FROM stores WHERE id = ?", new String[] { String.valueOf(id) });

        Store sto;
        if(result.getCount()<1)
        {
            sto = null;
        }
        else {

            sto = new Store();

            result.moveToFirst();

            for(int i=0; i<result.getCount(); i++)
            {
                sto.setId(result.getInt(0));
                sto.setCategory(result.getInt(1));
                sto.setName(result.getString(2));
                sto.setAddress(result.getString(3));
                sto.setDesc(result.getString(4));
                sto.setLat(result.getString(5));
                sto.setLon(result.getString(6));
                sto.setFeatured(result.getInt(7));
                sto.setThumb(result.getBlob(8));
                sto.setAudioEnabled(result.getInt(9));
                sto.setAudio_url(result.getString(10));
                sto.setAudio_track_min(result.getString(11));
                // Positions 12 to 17 and 19 to 28 are skipped. The AR, handicapped and bookmark
                // flags are taken from positions 18, 29 and 30 of the full row.
                sto.setAREnabled(result.getInt(18));
                sto.setHandicapped(result.getInt(29));
                sto.setBookmarked(result.getInt(30));

                result.moveToNext();
            }
        }
        result.close();
        return sto;
    }

    /**
     * Returns null for an unknown id; otherwise it returns a DetailedStore holding all 31
     * positions of the row. Like getStoreById, it closes the cursor but not the database.
     */
    public DetailedStore getDetailedStoreById(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM stores WHERE id = ?", new String[] { String.valueOf(id) });

        DetailedStore sto;
        if(result.getCount()<1)
        {
            sto = null;
        }
        else {

            sto = new DetailedStore();

            result.moveToFirst();

            for(int i=0; i<result.getCount(); i++)
            {
                sto.setId(result.getInt(0));
                sto.setCategory(result.getInt(1));
                sto.setName(result.getString(2));
                sto.setAddress(result.getString(3));
                sto.setDesc(result.getString(4));
                sto.setLat(result.getString(5));
                sto.setLon(result.getString(6));
                sto.setFeatured(result.getInt(7));
                sto.setThumb(result.getBlob(8));
                sto.setAudioEnabled(result.getInt(9));
                sto.setAudioUrl(result.getString(10));
                sto.setAudioTrackMin(result.getString(11));
                sto.setExtraUrl(result.getString(12));
                sto.setVideo(result.getString(13));
                // The YouTube flag is stored as an integer next to the video text at position 13.
                sto.setIsYouTube(result.getInt(14));
                sto.setPhone(result.getString(15));
                sto.setEmail(result.getString(16));
                sto.setWebsite(result.getString(17));
                sto.setAREnabled(result.getInt(18));
                sto.setVideoEnabled(result.getInt(19));
                sto.setExtraUrlEnabled(result.getInt(20));
                sto.setCallEnabled(result.getInt(21));
                sto.setEmailEnabled(result.getInt(22));
                sto.setWebsiteEnabled(result.getInt(23));
                // Together with the per-button enabled flags at positions 19 to 23, this stores a
                // separate hide-all flag as read from the row.
                sto.setAllButtonsHidden(result.getInt(24));
                sto.setCommentsEnabled(result.getInt(25));
                sto.setRatingsEnabled(result.getInt(26));
                // The rating total and rating count are stored separately, so an average would
                // have to be computed from the two.
                sto.setRatingTotal(result.getInt(27));
                sto.setRatingCount(result.getInt(28));
                sto.setHandicapped(result.getInt(29));
                sto.setBookmarked(result.getInt(30));

                result.moveToNext();
            }
        }
        result.close();
        return sto;
    }

    /**
     * Returns all stores unsorted, using an explicit 15-column projection rather than SELECT *.
     */
    public ArrayList<Store> getStores(){
        ArrayList<Store> result = new ArrayList<Store>();

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Because of this projection, enable_ar, is_handicapped and is_bookmarked arrive at
        // positions 12, 13 and 14. The SELECT * methods read the same flags at 18, 29 and 30.
        String[] sqlSelect = {"id", "cid", "name", "address", "desc", "lat", "lng", "featured", "thumb", "enable_audio", "audio_url", "audio_track_min", "enable_ar", "is_handicapped", "is_bookmarked"};
        String sqlTables = "stores";

        qb.setTables(sqlTables);
        Cursor sto = qb.query(db, sqlSelect, null, null,
                null, null, null);

        sto.moveToFirst();
        for(int i=0; i<sto.getCount(); i++)
        {
            int id = sto.getInt(0);
            int cid = sto.getInt(1);
            String name = sto.getString(2);
            String address = sto.getString(3);
            String desc = sto.getString(4);
            String lat = sto.getString(5);
            String lon = sto.getString(6);
            int featured = sto.getInt(7);
            byte[] thumb = sto.getBlob(8);
            int hasAudio = sto.getInt(9);
            String audio_url = sto.getString(10);
            String audio_track_min = sto.getString(11);
            // Positions 12 to 14 here hold the AR, handicapped and bookmark flags, in the
            // projection's order.
            int hasAr = sto.getInt(12);
            int hasHandicap = sto.getInt(13);
            int isBookmarked = sto.getInt(14);

            Store s = new Store(id, cid, name, address, desc, lat, lon, featured, thumb, hasAudio, audio_url, audio_track_min, hasAr, hasHandicap, isBookmarked);

            result.add(s);

            sto.moveToNext();
        }

        sto.close();
        db.close();

        return result;
    }

    /**
     * Returns only stores whose featured column equals 1, in an order SQLite does not fix; if none
     * match, the list is empty.
     */
    public ArrayList<Store> getFeaturedStores(){
        ArrayList<Store> result = new ArrayList<Store>();

        SQLiteDatabase db = this.getReadableDatabase();
        // With SELECT *, the positions read below are those of the full row, not of the projection
        // used in getStores.
        Cursor sto = db.rawQuery("SELECT * FROM stores WHERE featured = ?", new String[] { "1" });



        sto.moveToFirst();
        for(int i=0; i<sto.getCount(); i++)
        {
            int id = sto.getInt(0);
            int cid = sto.getInt(1);
            String name = sto.getString(2);
            String address = sto.getString(3);
            String desc = sto.getString(4);
            String lat = sto.getString(5);
            String lon = sto.getString(6);
            int featured = sto.getInt(7);
            byte[] thumb = sto.getBlob(8);
            int hasAudio = sto.getInt(9);
            String audio_url = sto.getString(10);
            String audio_track_min = sto.getString(11);
            // The flags are read at full-row positions 18, 29 and 30, matching getStoreById.
            int hasAr = sto.getInt(18);
            int hasHandicap = sto.getInt(29);
            int isBookmarked = sto.getInt(30);

            Store s = new Store(id, cid, name, address, desc, lat, lon, featured, thumb, hasAudio, audio_url, audio_track_min, hasAr, hasHandicap, isBookmarked);

            result.add(s);

            sto.moveToNext();
        }

        sto.close();
        db.close();

        return result;
    }

    /**
     * Returns all stores in one category, matched on the cid column; an unknown category gives an
     * empty list.
     */
    public ArrayList<Store> getStoresByCategory(int category){
        ArrayList<Store> result = new ArrayList<Store>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor sto = db.rawQuery("SELECT * FROM stores WHERE cid = ?", new String[] { String.valueOf(category) });



        sto.moveToFirst();
        for(int i=0; i<sto.getCount(); i++)
        {
            int id = sto.getInt(0);
            int cid = sto.getInt(1);
            String name = sto.getString(2);
            String address = sto.getString(3);
            String desc = sto.getString(4);
            String lat = sto.getString(5);
            String lon = sto.getString(6);
            int featured = sto.getInt(7);
            byte[] thumb = sto.getBlob(8);
            int hasAudio = sto.getInt(9);
            String audio_url = sto.getString(10);
            String audio_track_min = sto.getString(11);
            // Uses the same full-row positions as getFeaturedStores, because this query also uses
            // SELECT *.
            int hasAr = sto.getInt(18);
            int hasHandicap = sto.getInt(29);
            int isBookmarked = sto.getInt(30);

            Store s = new Store(id, cid, name, address, desc, lat, lon, featured, thumb, hasAudio, audio_url, audio_track_min, hasAr, hasHandicap, isBookmarked);

            result.add(s);

            sto.moveToNext();
        }

        sto.close();
        db.close();

        return result;
    }

    /**
     * Inserts one store row from the given values; the returned row id is discarded.
     */
    public void setStore(ContentValues row){
        SQLiteDatabase db = getWritableDatabase();

        db.insert("stores",null, row);
        db.close();
    }

    /**
     * Updates whichever columns the given values hold on the store with this id, not just a
     * thumbnail column. The count of changed rows is not returned.
     */
    public void setStoreThumb(ContentValues row, int id){
        SQLiteDatabase db = getWritableDatabase();

        db.update("stores", row, "id = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    public void deleteStore(int id){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("stores", "id = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    /**
     * Sets or clears a store's bookmark and returns true only if at least one row was updated. An
     * unknown id therefore gives false.
     */
    public boolean setStoreBookmark(boolean bookmarked, int id){
        SQLiteDatabase db = getWritableDatabase();
        boolean result;
        ContentValues row = new ContentValues();
        // Stores the flag as 1 or 0, so true becomes 1 and matches the is_bookmarked = 1 filter in
        // getBookmarks.
        row.put("is_bookmarked", (bookmarked?1:0));

        // update returns the number of rows changed; comparing with 0 turns that count into the
        // result.
        result = db.update("stores", row, "id = ?", new String[] { String.valueOf(id) }) > 0;
        db.close();
        return result;

    }

    /**
     * Returns every store whose is_bookmarked column equals 1, built the same way as
     * getFeaturedStores.
     */
    public ArrayList<Store> getBookmarks(){
        ArrayList<Store> result = new ArrayList<Store>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor bookmarks = db.rawQuery("SELECT * FROM stores WHERE is_bookmarked = ?", new String[] { String.valueOf(1) });



        bookmarks.moveToFirst();
        for(int i=0; i<bookmarks.getCount(); i++)
        {
            int id = bookmarks.getInt(0);
            int cid = bookmarks.getInt(1);
            String name = bookmarks.getString(2);
            String address = bookmarks.getString(3);
            String desc = bookmarks.getString(4);
            String lat = bookmarks.getString(5);
            String lon = bookmarks.getString(6);
            int featured = bookmarks.getInt(7);
            byte[] thumb = bookmarks.getBlob(8);
            int hasAudio = bookmarks.getInt(9);
            String audio_url = bookmarks.getString(10);
            String audio_track_min = bookmarks.getString(11);
            // The flags are read at full-row positions 18, 29 and 30, because the query uses
            // SELECT *.
            int hasAr = bookmarks.getInt(18);
            int hasHandicap = bookmarks.getInt(29);
            int isBookmarked = bookmarks.getInt(30);

            Store s = new Store(id, cid, name, address, desc, lat, lon, featured, thumb, hasAudio, audio_url, audio_track_min, hasAr, hasHandicap, isBookmarked);

            result.add(s);

            bookmarks.moveToNext();
        }

        bookmarks.close();
        db.close();

        return result;
    }

    /**
     * Deletes every news row.
     */
    public void deleteAllNews(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("news",null,null);
        db.close();
    }

    /**
     * Returns null for an unknown id; otherwise it fills one News item, with the last duplicate
     * winning. Only the cursor is closed, not the database.
     */
    public News getNewsById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM news WHERE id = ?", new String[] { String.valueOf(id) });

        News nws;
        if(result.getCount()<1)
        {
            nws = null;
        }
        else {

            nws = new News();

            result.moveToFirst();

            for(int i=0; i<result.getCount(); i++)
            {
                nws.setId(result.getInt(0));
                nws.setTitle(result.getString(1));
                nws.setContent(result.getString(2));
                nws.setUrl(result.getString(3));
                nws.setPhoto(result.getBlob(4));
                // The creation value is read as an int from position 5, the created_at column in
                // getNews.
                nws.setCreated(result.getInt(5));

                result.moveToNext();
            }
        }
        result.close();
        return nws;
    }

    /**
     * Returns all news items newest first, ordered by created_at descending; an empty table gives
     * an empty list.
     */
    public ArrayList<News> getNews(){
        ArrayList<News> result = new ArrayList<News>();

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"id", "title", "content", "url", "photo", "created_at"};
        String sqlTables = "news";

        qb.setTables(sqlTables);
        Cursor news = qb.query(db, sqlSelect, null, null,
                null, null, "created_at DESC");

        news.moveToFirst();
        for(int i=0; i<news.getCount(); i++)
        {
            int id = news.getInt(0);
            String title = news.getString(1);
            String content = news.getString(2);
            String url = news.getString(3);
            byte[] photo = news.getBlob(4);
            // created_at is read as a 32-bit int, so stored values must fit that range to be read
            // as stored.
            int created = news.getInt(5);

            News nws = new News(id, title, content, url, photo, created);

            result.add(nws);

            news.moveToNext();
        }

        news.close();
        db.close();

        return result;
    }

    /**
     * Inserts one news row from the given values; the returned row id is discarded.
     */
    public void setNews(ContentValues row){
        SQLiteDatabase db = getWritableDatabase();

        db.insert("news",null, row);
        db.close();
    }

    public void deleteNews(int id){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("news", "id = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    /**
     * Deletes every download row.
     */
    public void deleteAllDownloads(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("downloads",null,null);
        db.close();
    }

    /**
     * Returns all download rows unsorted, each with id, store id, path and completed flag from the
     * projection order.
     */
    public ArrayList<Download> getDownloads(){
        ArrayList<Download> result = new ArrayList<Download>();

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"id", "sid", "path", "completed"};
        String sqlTables = "downloads";

        qb.setTables(sqlTables);
        Cursor downloads = qb.query(db, sqlSelect, null, null,
                null, null, null);

        downloads.moveToFirst();
        for(int i=0; i<downloads.getCount(); i++)
        {
            int id = downloads.getInt(0);
            int sid = downloads.getInt(1);
            String path = downloads.getString(2);
            int completed = downloads.getInt(3);

            Download down = new Download(id, sid, path, completed);

            result.add(down);

            downloads.moveToNext();
        }

        downloads.close();
        db.close();

        return result;
    }

    /**
     * Inserts one download row; the returned row id is discarded.
     */
    public void setDownload(ContentValues row){
        SQLiteDatabase db = getWritableDatabase();

        db.insert("downloads",null, row);
        db.close();
    }

    /**
     * Looks up a download by store id rather than by its own id. It returns null if the store has
     * none, and the last match if it has several.
     */
    public Download getDownloadByStore(int sid) {
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * positions are read here; only positions 0 to 2 are used below.
        Cursor result = db.rawQuery("SELECT * FROM downloads WHERE sid = ?", new String[] { String.valueOf(sid) });

        Download dow;
        if(result.getCount()<1)
        {
            dow = null;
        }
        else {

            dow = new Download();

            result.moveToFirst();

            for(int i=0; i<result.getCount(); i++)
            {
                dow.setId(result.getInt(0));
                dow.setStore(result.getInt(1));
                // Only id, store and path are filled in; the completed flag at position 3 is not
                // read by this lookup.
                dow.setPath(result.getString(2));

                result.moveToNext();
            }
        }
        // Closes only the cursor, leaving the database open as the other single-row store and news
        // lookups do.
        result.close();
        return dow;
    }

    /**
     * Deletes the download with this row id, not by store id.
     */
    public void deleteDownload(int id){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("downloads", "id = ?", new String[] { String.valueOf(id) });
        db.close();
    }

}
