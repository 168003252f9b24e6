/*
 * Builds one gallery cell per example entry as a horizontal row of its frame images, scaled down
 * at decode time to about the thumbnail size. Decoded bitmaps are cached by path in a map shared
 * by every getView call, so a frame is read from disk once until recycleBitmaps empties the cache.
 */
package com.dorvatro.editor.reversevideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows each example as its frame images side by side, each thumbWidth x thumbHeight.
 */
public class ExamplesAdapter extends BaseAdapter
{
    private ExamplesActivity activity;
    private Context context;
    private int thumbWidth;
    private int thumbHeight;
    private List<ExampleEntry> entries;

    /**
     * The decoded frames by path; the gallery asks for views again and again.
     */
    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public ExamplesAdapter(ExamplesActivity activity, Context context, int thumbWidth, int thumbHeight,
            List<ExampleEntry> entries)
    {
        this.activity = activity;
        this.context = context;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.entries = entries;
    }

    /**
     * Recycles and forgets the decoded frames.
     */
    public void recycleBitmaps()
    {
        // Call only when no shown view still draws these bitmaps, as drawing a recycled bitmap
        // fails.
        for (Bitmap bitmap : bitmaps.values())
        {
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    @Override
    public int getCount()
    {
        return entries.size();
    }

    @Override
    public Object getItem(int position)
    {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is built on every call and convertView is ignored, so the bitmap cache is what
        // keeps repeated calls cheap.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, thumbHeight));
        for (String path : entries.get(position).getFramePaths())
        {
            ExamplesImageView image = new ExamplesImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(getBitmap(path));
            layout.addView(image, new LinearLayout.LayoutParams(thumbWidth, thumbHeight));
        }
        return layout;
    }

    /**
     * Decodes the frame at most once, subsampled to about the thumbnail size; null if it cannot
     * be read.
     */
    private Bitmap getBitmap(String path)
    {
        Bitmap bitmap = bitmaps.get(path);
        // A path that is missing, cached as null or recycled is decoded again, so an unreadable
        // file is retried on each call.
        if (bitmap == null || bitmap.isRecycled())
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Keeps doubling while halving again still covers the thumbnail in both sizes; for a
            // 1280x720 frame and a 200x112 thumb, 1 becomes 2 (640x360) and then 4 (320x180), and
            // it stops since 160 is below 200.
            while (options.outWidth / (2 * options.inSampleSize) >= thumbWidth
                    && options.outHeight / (2 * options.inSampleSize) >= thumbHeight)
            {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            bitmaps.put(path, bitmap);
        }
        return bitmap;
    }
}
