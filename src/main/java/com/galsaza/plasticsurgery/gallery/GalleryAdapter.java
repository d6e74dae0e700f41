/*
 * Binds an array of files to grid cells that each hold a preview image and a checkbox, decoding
 * thumbnails off the main thread with ThumbnailLoader. Selection lives in selectedMap, keyed by
 * adapter position, plus one selectionMode flag shared by all cells. A long press toggles the mode
 * for the whole grid, and a checkbox click toggles its own position. Every change goes to
 * GalleryListener, so setListener must run before the user can long-press, tick a box or tap a
 * loaded thumbnail.
 */
package com.galsaza.plasticsurgery.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.galsaza.plasticsurgery.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemHolder> {

    private final Context context;
    private GalleryListener listener;
    private File[] files;
    private boolean selectionMode;
    /**
     * Maps a position to its selected flag; a missing key counts as not selected.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<>();

    public GalleryAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
        recycleHolder(holder);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(View.inflate(context, R.layout.gallery_item, null));
    }

    public void bindHolder(final ItemHolder holder, final int position) {
        final File file = files[position];
        // Clears a recycled holder's old thumbnail and preview click until the new one loads.
        holder.previewView.setImageResource(0);
        holder.previewView.setOnClickListener(null);
        // Checkboxes are hidden with INVISIBLE, not GONE, so cells keep the same layout in and out
        // of selection mode.
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        holder.previewView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Toggles the mode for every item. Turning it on marks the pressed item as
                // selected, unless it already is.
                selectionMode = !selectionMode;
                // Rebinds every cell so all checkboxes show or hide together.
                notifyDataSetChanged();
                listener.setTopBarVisible(selectionMode);
                if (selectionMode && !isSelected(position)) {
                    selectedMap.put(position, true);
                    listener.onItemSelected(position, file, true);
                }
                return true;
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored state rather than the checkbox, then writes the opposite to the
                // map, the listener and the box.
                boolean holderWasChecked = isSelected(position);
                selectedMap.put(position, !holderWasChecked);
                listener.onItemSelected(position, file, !holderWasChecked);
                holder.checkBox.setChecked(!holderWasChecked);
            }
        });
        // Restores the stored state, since a recycled holder may still show another position's
        // check.
        holder.checkBox.setChecked(isSelected(position));
        // Stamps the holder so a loader started for an earlier position can tell that the holder
        // was rebound.
        holder.setPosition(position);
        // A new loader starts on every bind; older loaders for this holder are not stopped but are
        // skipped when they finish.
        new ThumbnailLoader(position, holder).execute(file.getAbsolutePath());
    }

    public void recycleHolder(ItemHolder holder) {
        super.onViewRecycled(holder);
    }

    private boolean isSelected(int position) {
        return selectedMap.containsKey(position) ?
                selectedMap.get(position) : false;
    }

    void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView; the caller must trigger a redraw.
     */
    public void setFiles(File[] files) {
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    /**
     * Doubles the sample size while half the raw height divided by it stays above targetHeight, so
     * the decoded height stays at least targetHeight. For example, height 1000 with target 250:
     * 500 / 1 > 250 gives 2, and 500 / 2 is not above 250, so the result is 2 and a 500 px decode.
     * Height 3000 gives 8 and 375 px. Width is ignored.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int targetHeight) {
        // Raw height of image
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > targetHeight) {
            final int halfHeight = height / 2;

            while ((halfHeight / inSampleSize) > targetHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            // Leaving selection mode drops every selection; entering it keeps the map.
            selectedMap.clear();
        }
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView previewView;
        CheckBox checkBox;
        /**
         * Adapter position this holder was last bound to.
         */
        int position;

        ItemHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.previewView);
            checkBox = itemView.findViewById(R.id.checkBox);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Decodes one file's thumbnail in the background and shows it only if the holder still shows
     * that position.
     */
    private class ThumbnailLoader extends AsyncTask<String, Void, Bitmap> {

        private WeakReference<ImageView> imageRef;
        private int position;
        private String path;
        private ItemHolder holder;

        ThumbnailLoader(int position, ItemHolder holder) {
            this.position = position;
            this.holder = holder;
            imageRef = new WeakReference<>(holder.previewView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeThumbnail(params);
        }

        protected Bitmap decodeThumbnail(String... params) {
            path = params[0];
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first pass reads only the dimensions, filling outHeight without allocating
            // pixels.
            bmOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, bmOptions);
            bmOptions.inSampleSize = calculateSampleSize(bmOptions, 250);
            bmOptions.inJustDecodeBounds = false;

            // The second pass decodes at the chosen sample size; BitmapFactory returns null for a
            // file it cannot decode.
            return BitmapFactory.decodeFile(path, bmOptions);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

        protected void showThumbnail(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (imageRef != null) {
                final ImageView imageView = imageRef.get();
                // Skip if the holder was rebound to another position meanwhile
                if (imageView != null && holder.position == position) {
                    imageView.setImageBitmap(bitmap);
                    // The preview click is attached only once the thumbnail is shown, which is why
                    // bindHolder clears it first.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.openPreview(path);
                        }
                    });
                }
            }
        }

    }

}
