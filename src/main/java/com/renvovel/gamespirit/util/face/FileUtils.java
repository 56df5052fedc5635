/*
 * Reads the raw resource R.raw.emoji as UTF-8 text and returns its lines in file order, or null if
 * reading fails.
 */
package com.renvovel.gamespirit.util.face;

import android.content.Context;
import android.content.res.Resources;

import com.renvovel.gamespirit.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    public static List<String> getEmojiFile(Context context) {
        try {
            List<String> list = new ArrayList<String>();
            Resources res = context.getResources();
            InputStream in = res.openRawResource(R.raw.emoji);
            // Decoding is fixed to UTF-8, so the resource must be stored in that encoding or
            // non-ASCII lines come out garbled.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str = "";
            // Each line is added without its line terminator, and empty lines are kept as empty
            // strings.
            while ((str = br.readLine()) != null) {
                list.add(str);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so callers must handle a null result.
        return null;
    }
}
