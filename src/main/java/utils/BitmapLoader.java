package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * Decodes the picture behind the Uri (file:// or content://), scaled down so that neither side
     * exceeds maxSide. Throws if the Uri cannot be read or decoded.
     */
    public static Bitmap load(Context context, Uri uri, int maxSide) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        final float factor = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (factor >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), true);
        bitmap.recycle();
        return scaled;
    }

}
