/*
 * Saves the album map MainPage.album with Java serialization to albumlist.bin in the app's
 * external files directory, on an AsyncTask background thread.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class AlbumSerializer extends AsyncTask<Void, Void, Void> {
    Context c;

    public AlbumSerializer(Context c) {
        this.c = c;

    }

    @Override
    protected Void doInBackground(Void... params) {

        // try-with-resources closes the stream; any failure, such as no external files directory,
        // is only logged.
        try (ObjectOutputStream oos = new ObjectOutputStream(
                    new FileOutputStream(new File(c.getExternalFilesDir(null).getPath()
                            + "/albumlist.bin")))) {
            oos.writeObject(MainPage.album);
            oos.flush();
            Log.d("fav serializer", "album saved");

        } catch (Exception e) {
            Log.d("fav serializer", "album save error");
        }

        return null;
    }
}
