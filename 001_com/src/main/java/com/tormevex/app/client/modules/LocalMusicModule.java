/*
 * Lists the device's music tracks from the shared MediaStore audio table for the React Native
 * side. The JS call getLocalMusicList passes an optional extra WHERE clause to a background
 * thread. That thread runs scanLocalMusic and settles the promise with an array holding one map
 * per row, or rejects it if the scan throws. scanLocalMusic and getAlbumImageUri both query
 * through the stored context's ContentResolver, and no state changes between calls.
 */
package com.tormevex.app.client.modules;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

@ReactModule(name = LocalMusicModule.NAME)
public class LocalMusicModule extends ReactContextBaseJavaModule {
    private static final String TAG = "LocalMusicModule";

    /**
     * MediaStore table on shared external storage that every scan queries.
     */
    private Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private String sortOrder = MediaStore.Audio.Media.IS_MUSIC;
    private Context mContext;

    public static final String NAME = "LocalMusicModule";

    public LocalMusicModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * Sends a map to JS listeners through the device event emitter; any exception from the bridge
     * is printed and swallowed, so the caller never sees a failure.
     */
    private void sendEvent(String eventName,
                           WritableMap params) {
        try {
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void getLocalMusicList(String selection, final Promise promise) {


        // Runs the query off the calling bridge thread, and the promise is settled from this
        // thread once the cursor has been read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A scan that fails, e.g. on a malformed clause, is rejected.
                try {
                    WritableArray wlist = scanLocalMusic(selection);
                    Log.i("allen", "WritableArray---"+wlist.size());

                    promise.resolve(wlist);
                } catch (Exception e) {
                    // JS receives the code "-1" and the exception message as the rejection.
                    promise.reject("-1", e.getMessage());
                }
            }
        }, "ScanMusicThread").start();


    }

    private WritableArray scanLocalMusic(String selection) {
        // only music entries, optionally narrowed by the caller's extra clause
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.IS_MUSIC + " = 1");
        // The caller's text is appended as is, so "duration > 60000" yields "is_music = 1 and
        // duration > 60000"; null or "" keeps only the music test.
        if (selection != null && !selection.equals("")) {
            where.append(" and " + selection);
        }

        // Each scan has its own cursor, so two scans at once do not read or close each other's.
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, where.toString(), null, null);

        WritableArray wlist= Arguments.createArray();
        // A null cursor gives an empty array rather than an error.
        if (cursor != null) {

            while (cursor.moveToNext()) {

                // Columns are found by name on every row; "_data" holds the file path that is
                // reported as url.
                String songName = cursor.getString(cursor.getColumnIndex("title"));
                String singer = cursor.getString(cursor.getColumnIndex("artist"));
                String album = cursor.getString(cursor.getColumnIndex("album"));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                int filesize = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                int songId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String url = cursor.getString(cursor.getColumnIndex("_data"));

                // These keys are what JS reads, so renaming one changes the contract with the JS
                // side.
                WritableMap map = Arguments.createMap();
                map.putString("title", songName);
                map.putString("artist", singer);
                map.putString("album", album);
                map.putString("displayName", displayName);
                map.putInt("duration", duration);
                map.putInt("size", filesize);
                map.putInt("id", songId);
                map.putString("url", url);


                wlist.pushMap(map);
            }

            cursor.close();
        }

        return wlist;
    }

    /**
     * Returns "" when both ids are negative. With a negative album id it returns only the path
     * part of the per-track albumart URI, so audio id 5 gives "/external/audio/media/5/albumart".
     * Otherwise it reads the album_art column from the first row of that album's record, and
     * returns null when the query yields no row.
     */
    private String getAlbumImageUri(int albumId, int audioId){
        if(albumId<0 && audioId <0){
            return "";
        }
        String album_art = null;
        String[] projection;
        Cursor cur = null;

        if(albumId<0){
            Uri uri = Uri.parse("content://media/external/audio/media/" + audioId + "/albumart");
            album_art = uri.getPath();
        }else{
            projection = new String[] {"album_art"};
            Uri uri = null;
            uri = Uri.parse("content://media/external/audio/albums/" + Integer.toString(albumId));
            cur = mContext.getContentResolver().query(
                    uri, projection, null, null, null);
            if(cur != null){
                if(cur.getCount() > 0 && cur.getColumnCount() > 0){
                    cur.moveToNext();
                    album_art = cur.getString(0);
                }
            }
            Log.i("allen", "album_art---" + album_art);
            cur.close();
        }

        return album_art;
    }

    @Override
    public String getName() {
        // Must match the name JS uses to look up the module.
        return NAME;
    }
}
