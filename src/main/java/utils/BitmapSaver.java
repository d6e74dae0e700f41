package utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.galsaza.plasticsurgery.gallery.GalleryFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class BitmapSaver {

    /**
     * Writes the bitmap as a new JPEG in the gallery folder, never over an earlier save, and
     * returns its absolute path.
     */
    public static String save(Bitmap bitmap, Context context) {
        try {
            // createTempFile picks a name that no file in the folder has yet.
            File file = File.createTempFile("edit_", ".jpg", GalleryFiles.getGalleryDir(context));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
