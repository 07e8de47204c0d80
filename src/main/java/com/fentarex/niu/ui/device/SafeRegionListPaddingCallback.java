/*
 * Adds padding to the guide layout when the mask layer adds its first cover image; the layout and
 * activity fields must be set before the callback runs.
 */
package com.fentarex.niu.ui.device;

import android.widget.LinearLayout;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.common.MaskLayer;
import com.fentarex.niu.util.PhoneInfoUtils;

class SafeRegionListPaddingCallback implements MaskLayer.AddCoverImgCallback
{
    LinearLayout layout;
    SafeRegionListActivity activity;

    public void onAddCoverImg(int index,int[] imgBounds,int[] maskBounds)
    {
        if (index == 0)
        {
            // With a content height of 1000 and imgBounds[1] = 800, this gives 1000 - 800 + 800/4
            // = 400 pixels; the division is by integers.
            int bottomPadding = PhoneInfoUtils.getContentHeight(activity) - imgBounds[1] + imgBounds[1]/4;
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.newer_guide_padding_horizontal);
            layout.setPadding(padding,0,padding,bottomPadding);
        }
    }
}
