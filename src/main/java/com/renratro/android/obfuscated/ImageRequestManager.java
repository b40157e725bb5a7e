package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** Releases the image a recycled view showed, so a pending load does not land on a reused cell. */
public final class ImageRequestManager
{
    private static final ImageRequestManager instance = new ImageRequestManager();

    public static ImageRequestManager get(Context context)
    {
        return instance;
    }

    public void clear(View view)
    {
        if(view instanceof ImageView)
        {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
