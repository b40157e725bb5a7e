package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renratro.android.mediabackup.vault.R;

/**
 * A media grid cell: the picture, a play mark for videos (watermark) and the selection overlay.
 * Its children come from the media_grid_item layout.
 */
public class WatermarkImageView extends FrameLayout
{
    public WatermarkImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImageView getContentView()
    {
        return findViewById(R.id.media_grid_item_image);
    }

    public View getWatermarkImage()
    {
        return findViewById(R.id.media_grid_item_watermark);
    }

    public View getOverlayWatermarkImage()
    {
        return findViewById(R.id.media_grid_item_overlay);
    }
}
