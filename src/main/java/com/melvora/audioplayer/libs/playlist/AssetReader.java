/*
 * Reads a text asset from the app's assets and returns all its lines joined into one string, with
 * the line breaks dropped.
 */
package com.melvora.audioplayer.libs.playlist;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    /**
     * Any exception is swallowed and the text read so far is returned. A missing asset and an
     * empty asset both give an empty string, and a read that fails partway returns only the lines
     * read before the failure.
     */
    public static String readAsset(Context context, String filePath) {

        StringBuilder sb = new StringBuilder();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try {

            AssetManager assetManager = context.getResources().getAssets();

            is = assetManager.open(filePath, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);

            String line = null;

            while ((line = reader.readLine())!=null)
                sb.append(line);

        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            try {
                if (isr != null) isr.close();
                if (is != null) is.close();
                if (reader != null) reader.close();
            } catch (Exception ex) {
                ex.getMessage();
            }
        }

        return sb.toString();
    }
}
