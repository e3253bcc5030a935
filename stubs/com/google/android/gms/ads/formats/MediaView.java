// Stand-in for play-services-ads (not served here): the native ad's media area, an empty frame; nothing is drawn.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No media is shown here, so the scale type has nothing to apply to. */
    public final void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
