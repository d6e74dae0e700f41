package utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the system media scanner to index saved files, so that other apps' galleries list them.
 */
public class MediaScanHelper {

    private final Context context;

    public MediaScanHelper(Context context) {
        this.context = context;
    }

    public void scan(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

}
