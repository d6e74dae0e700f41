/*
 * Resolves the app's folder, Pictures/<app name> under external storage, creating it when missing,
 * and lists its entries for the gallery screens.
 */
package com.galsaza.plasticsurgery.gallery;

import android.content.Context;
import android.os.Environment;

import com.galsaza.plasticsurgery.R;

import java.io.File;

public class GalleryFiles {

    static File[] listFiles(Context context) {
        final File galleryDir = getGalleryDir(context);
        // Returns every entry in the folder, unfiltered and in no guaranteed order.
        return galleryDir.listFiles();
    }

    public static File getGalleryDir(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(),
                "Pictures");
        File appFolderFile = new File(folder,
                context.getString(R.string.app_name));
        if (!appFolderFile.exists()) {
            appFolderFile.mkdirs();
        }
        return appFolderFile;
    }

}
