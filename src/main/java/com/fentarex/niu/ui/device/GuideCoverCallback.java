/*
 * Lays out the new-user guide beside the highlighted element when MaskLayer reports cover index 0.
 * The container is padded to start right of that element, the cover image gets a 4:3
 * width-to-height ratio over the remaining width, and the action button gets a right margin. The
 * package-private fields must be set before the layer calls back.
 */
package com.fentarex.niu.ui.device;

import android.content.res.Resources;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.common.MaskLayer;
import com.fentarex.niu.util.PhoneInfoUtils;

class GuideCoverCallback implements MaskLayer.AddCoverImgCallback {
	DeviceSettingActivity activity;
	LinearLayout container;
	Button actionButton;
	ImageView coverImage;

	@Override
	public void onAddCoverImg(int index, int[] coords, int[] size) {
		if (index == 0) {
			Resources resources = this.activity.getResources();
			int spacing = resources.getDimensionPixelSize(R.dimen.newer_guide_padding_horizontal);
			spacing = spacing / 2;
			
			int offset = coords[0] + size[0] + spacing;
			
			this.container.setPadding(offset, 0, spacing, 0);
			
			// Example: a dimension of 40 gives spacing 20; an element at x 100 with width 200
			// gives offset 320; on a 1080-pixel screen the width is 740 and the height is 555.
			int width = PhoneInfoUtils.getScreenWidth(this.activity) - offset - spacing;
			int height = (int) (0.75f * width);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.coverImage.getLayoutParams();
			lp.height = height;
			this.coverImage.setLayoutParams(lp);
			
			lp = (LinearLayout.LayoutParams) this.actionButton.getLayoutParams();
			offset = spacing * 2;
			lp.rightMargin = offset;
			this.actionButton.setLayoutParams(lp);
		}
	}

}
