package com.dorvatro.editor.reversevideo;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.mopub.nativeads.MoPubAdAdapter;

/**
 * Places native ads between the examples; an ad cell is as big as an example's frame.
 */
final class ExamplesNativeAdAdapter extends MoPubAdAdapter
{
    private Point itemSize;

    ExamplesNativeAdAdapter(ExamplesActivity activity, ExamplesAdapter adapter,
            com.mopub.nativeads.y positioning, Point itemSize)
    {
        super(activity, adapter, positioning);
        // The Point is kept by reference, so later changes to it size the ad views made
        // afterwards.
        this.itemSize = itemSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        // Ad views come without the gallery's layout
        if (view != null && !(view.getLayoutParams() instanceof Gallery.LayoutParams))
        {
            // Only views without gallery layout params are resized, so example cells keep the size
            // they set themselves.
            view.setLayoutParams(new Gallery.LayoutParams(itemSize.x, itemSize.y));
        }
        return view;
    }
}
