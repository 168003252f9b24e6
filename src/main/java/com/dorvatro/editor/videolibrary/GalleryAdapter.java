/*
 * Supplies the gallery grid's cells from a list of GalleryItem, one cell per item with the item's
 * index as its id. Each cell shows the thumbnail above a date built from the file name. A cell
 * that is not in the shared static GalleryActivity.thumbnailCache gets a background load. That
 * load reports through a GalleryThumbnailCallback, which compares the file with the cell's tag
 * when the bitmap arrives, so a recycled cell is not given an older bitmap.
 */
package com.dorvatro.editor.videolibrary;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvatro.editor.reversevideo.R;

import java.util.List;

/**
 * Gallery cells: the thumbnail, decoded through GalleryActivity.thumbnailCache, over the date read
 * from the file name.
 */
final class GalleryAdapter extends BaseAdapter {
    private GalleryActivity activity;
    private Point thumbSize;
    private List<GalleryItem> items;

    GalleryAdapter(final GalleryActivity aActivity, final Point aThumbSize, final List<GalleryItem> aItems) {
        activity = aActivity;
        thumbSize = aThumbSize;
        items = aItems;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int aPosition) {
        return items.get(aPosition);
    }

    @Override
    public final long getItemId(final int aPosition) {
        // The id is just the position, so it changes when items shift within the list.
        return aPosition;
    }

    @Override
    public final View getView(final int aPosition, final View aConvertView, final ViewGroup aParent) {
        View cell = aConvertView;
        // Only newly inflated cells are sized here; recycled cells keep the thumbSize they were
        // given then.
        if (cell == null) {
            cell = LayoutInflater.from(activity).inflate(R.layout.gallery_item, aParent, false);
            View image = cell.findViewById(R.id.gallery_item_thumb);
            image.getLayoutParams().width = thumbSize.x;
            image.getLayoutParams().height = thumbSize.y;
        }
        GalleryItem item = items.get(aPosition);
        GalleryImageView imageView = (GalleryImageView) cell.findViewById(R.id.gallery_item_thumb);
        TextView dateView = (TextView) cell.findViewById(R.id.gallery_item_date);
        dateView.setText(GalleryActivity.getCreationDate(activity.getApplication(), item.thumb));
        // The tag names the thumbnail the cell shows now; a load for a reused cell is cancelled.
        imageView.setTag(item.thumb);
        Bitmap bitmap = GalleryActivity.thumbnailCache.getCachedBitmap(item.thumb);
        // The cache's answer is passed on even when it is null, before any load starts, so a
        // recycled cell is set fresh.
        imageView.setThumbBitmap(bitmap);
        if (bitmap == null) {
            // The callback gets the same file that was put in the tag, which lets it drop its
            // bitmap once the cell shows something else.
            GalleryActivity.thumbnailCache.loadThumbnail(item.thumb,
                    new GalleryThumbnailCallback(activity, imageView, item.thumb));
        }
        return cell;
    }
}
