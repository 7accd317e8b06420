/*
 * Groups the device's external MediaStore images into albums keyed by bucket id, attaching
 * thumbnail paths, and separately lists the newest images. A single shared instance must be given
 * a Context through init before any query method runs, because the resolver is set only there.
 * getAlbums triggers loadAlbums, which first fills the thumbnail map from the thumbnails table and
 * then walks the image rows, creating an album for each new bucket and appending a Picture whose
 * thumbnail is looked up by image id. The album map and loaded flag persist between calls, so
 * later calls reuse the cached albums unless refresh is true.
 */
package com.pelvitec.i.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvitec.i.model.ListItemAlbum;
import com.pelvitec.i.model.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumLoader {
    
    private final String tag = getClass().getSimpleName();
    private static AlbumLoader instance;
    /**
     * Maps an image id, as a decimal string, to its thumbnail file path; string keys let
     * loadAlbums look up the _id it reads as a string.
     */
    private HashMap<String, String> thumbnails = new HashMap<String, String>();
    /**
     * Keyed by bucket id; being a HashMap, the order of albums returned by getAlbums is not
     * defined.
     */
    private HashMap<String, ListItemAlbum> albumsByBucket = new HashMap<String, ListItemAlbum>();
    private Context context;
    private ContentResolver resolver;
    
    private boolean loaded = false;
    
    private AlbumLoader() {
        
    }
    
    /**
     * Returns the same instance on every call after the first creates it.
     */
    public static AlbumLoader getInstance() {
        if (instance == null) {
            instance = new AlbumLoader();
        }
        return instance;
    }
    
    /**
     * Only the first Context is kept; later calls leave the resolver bound to it.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            this.resolver = context.getContentResolver();
        }
    }
    
    private void loadThumbnails() {
        final String[] projection = {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA,
        };
        
        final Cursor cur = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);
        
        readThumbnails(cur);
        cur.close();
    }
    
    private void readThumbnails(Cursor cur) {
        if (cur.moveToFirst()) {
            int image_idColumn = cur.getColumnIndex(
                            MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cur.getColumnIndex(
                            MediaStore.Images.Thumbnails.DATA);
            do {
                int image_id = cur.getInt(image_idColumn);
                String image_path = cur.getString(dataColumn);
                // An image id of 42 becomes the key "42", the same form as the _id string read in
                // loadAlbums.
                thumbnails.put(image_id + "", image_path);
                
            } while (cur.moveToNext());
            
        }
    }
    
    private void loadAlbums() {
        long startTime = System.currentTimeMillis();
        // Cleared so that a refresh rebuilds counts from zero instead of adding to the previous
        // totals.
        albumsByBucket.clear();
        // Thumbnails must be loaded before the image walk, since each Picture reads its thumbnail
        // path from that map.
        this.loadThumbnails();
        final String columns[] = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.PICASA_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        };
        
        final Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        null,
                        null,
                        null);
        
        if (cur.moveToFirst()) {
            int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketDisplayNameIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            
            do {
                String _id = cur.getString(photoIDIndex);
                String path = cur.getString(photoPathIndex);
                String bucketName = cur.getString(bucketDisplayNameIndex);
                String bucketId = cur.getString(bucketIdIndex);
                
                // The first row seen for a bucket creates its album, with an empty picture list
                // and the name from that row.
                ListItemAlbum bucket = albumsByBucket.get(bucketId);
                if (bucket == null) {
                    bucket = new ListItemAlbum();
                    albumsByBucket.put(bucketId, bucket);
                    bucket.setPictureList(new ArrayList<Picture>());
                    bucket.setName(bucketName);
                }
                // Incremented once per row, so the count equals the picture list size; a bucket
                // with three images ends at 3.
                bucket.setCount(bucket.getCount() + 1);
                
                Picture pictureItem = new Picture();
                pictureItem.setImageId(_id);
                pictureItem.setImageUrl(path);
                // Null when the image has no row in the thumbnails table.
                pictureItem.setThumbnailPath(thumbnails.get(_id));
                
                bucket.getPictureList().add(pictureItem);
                
            } while (cur.moveToNext());
        }
        
        cur.close();
        // Set even when the cursor is empty, so an empty library is cached as zero albums until a
        // refresh.
        loaded = true;
        long endTime = System.currentTimeMillis();
        Log.d(tag, "use time: " + (endTime - startTime) + " ms");
    }
    
    public List<ListItemAlbum> getAlbums(boolean refresh) {
        // Equivalent to refresh || !loaded: reload on request or on first use.
        if (refresh || (!refresh && !loaded)) {
            loadAlbums();
        }
        
        // A fresh list of the cached albums, so adding or removing entries in it does not change
        // the cache; the album objects themselves are shared.
        List<ListItemAlbum> tmpList = new ArrayList<ListItemAlbum>();
        Iterator<Map.Entry<String, ListItemAlbum>> itr = albumsByBucket.entrySet().iterator();
        Map.Entry<String, ListItemAlbum> entry;
        while (itr.hasNext()) {
            entry = itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }
    
    public List<Picture> getPictures() {
        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN
        };
        
        // Sorting by DATE_TAKEN descending puts the newest pictures first, so the cap below keeps
        // the most recent ones.
        final Cursor cur = resolver
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection, null, null,
                                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
        
        List<Picture> listPicture = new ArrayList<Picture>();
        if (cur.moveToFirst()) {
            int image_idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            
            // Counts pictures added so far; the break below leaves the loop before moveToNext, and
            // the cursor is still closed afterwards.
            int size = 0;
            
            do {
                int image_id = cur.getInt(image_idColumn);
                String image_path = cur.getString(dataColumn);
                
                Picture picture = new Picture();
                picture.setImageId(image_id + "");
                picture.setImageUrl(image_path);
                
                listPicture.add(picture);
                
                // 最多取20张
                size++;
                if (size >= 20) {
                    break;
                }
                
            } while (cur.moveToNext());
        }
        cur.close();
        // Built straight from the query each call, independent of the album cache and the loaded
        // flag; thumbnail paths are not set here.
        return listPicture;
    }
}
