package com.jalrilio.school.handbook;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Robolectric 4.18's asset listing (CppApkAssets.ForEachFile) returns the files of nested folders
 * under their sub-paths ("Maths" gives "1/1.txt", ...), where Android returns the folder once
 * ("1"). This folds each entry to its first path part, sorted, as AssetManager.list does on a
 * device, so the handbook's folder walk runs as it does there.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class FoldedAssetListShadow extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
        if (entries == null)
            return null;
        TreeSet<String> names = new TreeSet<>();
        for (String entry : entries)
            names.add(entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry);
        return names.toArray(new String[0]);
    }
}
