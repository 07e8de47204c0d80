/*
 * Puts a full-screen overlay on top of the UI that swallows every touch, and lets callers place
 * highlight images over chosen views, over a TextView's drawn text, or over one of its compound
 * drawables. Each constructor builds a RelativeLayout container padded down by the status bar
 * height. The Activity form attaches it to the window's decor view. The Fragment form wraps the
 * given content view in a new FrameLayout that callers get from getRootView. Each addCoverImg
 * variant measures its target now, or on the next pre-draw if it has no width yet, and turns
 * screen coordinates into container margins. A private helper then adds an ImageView, gives it the
 * next id from a fixed table and reports it to the optional callback.
 */
package com.fentarex.niu.ui.common;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.UIHelper;

/**
 * 蒙层视图类.蒙层中可以添加各种视图,蒙层以外的视图将无法点击
 */
public class MaskLayer {
	
	/** 添加蒙版图片回调接口 */
	public interface AddCoverImgCallback {
		/**
		 * Called after each cover image is added. id is the index into the id table (turn it into
		 * a view id with getId), location holds the clamped left and top margins inside the
		 * container, and imgSize is the image size including the border on both sides.
		 */
		public void onAddCoverImg(int id, int[] location, int[] imgSize);
	}

	// 上边框
	public static final int DRAWABLE_TOP = 1;
	// 下边框
	public static final int DRAWABLE_BOTTOM = 3;
	// 左边框
	public static final int DRAWABLE_LEFT = 0;
	// 右边框
	public static final int DRAWABLE_RIGHT = 2;

	// 顶部padding
	private int topPadding;
	// 边框宽度
	private int borderPx;
	// 上下文对象
	private Activity activity;
	// 添加蒙版框的布局
	private RelativeLayout maskContainer;
	// 最底部根布局
	private FrameLayout rootLayout;

	// 有效的viewId位置
	private static final int[] viewIds = { R.id.newer_guide_view_id0,
			R.id.newer_guide_view_id1, R.id.newer_guide_view_id2,
			R.id.newer_guide_view_id3, R.id.newer_guide_view_id4,
			R.id.newer_guide_view_id5, R.id.newer_guide_view_id6,
			R.id.newer_guide_view_id7, R.id.newer_guide_view_id8,
			R.id.newer_guide_view_id9 };
	/**
	 * Index of the last id handed out. It starts at -1 so the first pre-increment uses slot 0; the
	 * table has ten ids, so one instance can add at most ten cover images.
	 */
	private int idIndex = -1;

	private AddCoverImgCallback callback;

	/**
	 * Covers only the tight glyph bounds of the TextView's text, centred within the view and
	 * widened by the border on each side.
	 */
	public void addCoverImg(final TextView textView, final int imageResId) {
		final int[] sizeAlias = new int[2];
		sizeAlias[0] = textView.getWidth();
		final int[] location = new int[2];
		// A width of zero means the view has not been laid out yet, so its position and size are
		// read just before the next draw instead.
		if (sizeAlias[0] <= 0) {
			textView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							// The listener removes itself so it runs only once; returning true
							// lets that frame draw as normal.
							textView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							textView.getLocationOnScreen(location);
							// getLocationOnScreen counts the status bar, while the container's
							// children start below its top padding, so the padding is taken off to
							// get container coordinates.
							location[1] -= topPadding;

							sizeAlias[0] = textView.getMeasuredWidth();
							sizeAlias[1] = textView.getMeasuredHeight();
							addCoverImgForText(textView, imageResId, location,
									sizeAlias);
							return true;
						}
					});
		} else {
			sizeAlias[1] = textView.getHeight();
			textView.getLocationOnScreen(location);
			location[1] -= topPadding;
			addCoverImgForText(textView, imageResId, location, sizeAlias);
		}

	}

	/**
	 * 给TextView设置drawable的背景
	 * 
	 * @param textView
	 * @param imageResId
	 * @param position
	 *            {see #DRAWABLE_BOTTOM,#DRAWABLE_TOP,#DRAWABLE_LEFT,
	 *            #DRAWABLE_RIGHT}
	 */
	public void addCoverImg(final TextView textView, final int imageResId,
			final int position) {
		// Position indexes getCompoundDrawables, which returns left, top, right, bottom in that
		// order; that order matches the DRAWABLE_ constants.
		if (position < 0 || position > 3)
			throw new IllegalArgumentException(
					"position error,it must be in[0,3]");

		final int[] sizeAlias = new int[2];
		sizeAlias[0] = textView.getWidth();
		final int[] location = new int[2];
		if (sizeAlias[0] <= 0) {
			textView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							textView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							textView.getLocationOnScreen(location);
							location[1] -= topPadding;

							// The TextView must have a drawable at this position, since getBounds
							// is called on it directly.
							final Rect bounds = textView
									.getCompoundDrawables()[position]
									.getBounds();

							sizeAlias[0] = bounds.width();
							sizeAlias[1] = bounds.height();

							location[0] += bounds.left;
							// Centres the cover vertically on the drawable; for example, a
							// measured height of 120 px and a drawable 48 px tall move the top
							// down by 36 px.
							location[1] += (textView.getMeasuredHeight() - sizeAlias[1]) / 2;
							addCoverImgForDrawable(textView, imageResId,
									location, sizeAlias, position);
							return true;
						}
					});
		} else {
			textView.getLocationOnScreen(location);
			location[1] -= topPadding;

			final Rect bounds = textView.getCompoundDrawables()[position]
					.getBounds();

			sizeAlias[0] = bounds.width();
			sizeAlias[1] = bounds.height();

			location[0] += bounds.left;
			location[1] += (textView.getMeasuredHeight() - sizeAlias[1]) / 2;
			addCoverImgForDrawable(textView, imageResId, location, sizeAlias,
					position);
		}

	}

	/**
	 * Adds a cover sized to the drawable plus borderPx on every side, placed borderPx up and to
	 * the left of the drawable's position.
	 */
	private void addCoverImgForDrawable(TextView textView, int imageResId,
			int[] location, int[] imgSize, int position) {
		final ImageView imgView = new ImageView(activity);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(imageResId);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				imgSize[0] + borderPx * 2, imgSize[1] + borderPx * 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int leftMargin = location[0] - borderPx;
		// The value named rightMargin is passed as the top margin; it also subtracts a further 2
		// px.
		int rightMargin = location[1] - borderPx - 2;
		// Negative margins are clamped to 0. For example, with borderPx 20 and location {10, 300},
		// the margins become {0, 278}.
		params.setMargins(leftMargin < 0 ? 0 : leftMargin,
				rightMargin < 0 ? 0 : rightMargin, 0, 0);
		maskContainer.addView(imgView, params);
		// The id is set after the view is added and uses the pre-incremented index, which is the
		// same index the callback receives.
		imgView.setId(viewIds[++idIndex]);
		if (callback != null) {
			// The callback gets the same clamped margins and bordered size that the layout params
			// use.
			final int[] location1 = { leftMargin < 0 ? 0 : leftMargin,
					rightMargin < 0 ? 0 : rightMargin };
			final int[] imgSize1 = { imgSize[0] + borderPx * 2,
					imgSize[1] + borderPx * 2 };
			callback.onAddCoverImg(idIndex, location1, imgSize1);
		}
	}

	/**
	 * Sizes the cover to the text's pixel bounds as measured by the TextView's own Paint, not to
	 * the whole view.
	 */
	private void addCoverImgForText(TextView textView, int imageResId,
			int[] location, int[] textSize) {
		final ImageView imgView = new ImageView(activity);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(imageResId);

		String text = textView.getText().toString();
		// With empty text the method returns before adding anything, so no id is used.
		if (text == null || text.length() == 0)
			return;

		final Paint paint = textView.getPaint();
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);

		int textWidth = rect.width();
		int textHeight = rect.height();

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				textWidth + borderPx * 2, textHeight + borderPx * 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Centres the text bounds inside the view. For example, with view width 200, text width
		// 120, x 100 and borderPx 20, this gives 100 + 40 - 20 = 120.
		int leftMargin = location[0] + (textSize[0] - textWidth) / 2 - borderPx;
		int rightMargin = location[1] + (textSize[1] - textHeight) / 2
				- borderPx - 2;
		params.setMargins(leftMargin < 0 ? 0 : leftMargin,
				rightMargin < 0 ? 0 : rightMargin, 0, 0);
		maskContainer.addView(imgView, params);
		imgView.setId(viewIds[++idIndex]);
		if (callback != null) {
			final int[] location1 = { leftMargin < 0 ? 0 : leftMargin,
					rightMargin < 0 ? 0 : rightMargin };
			final int[] imgSize1 = { textWidth + borderPx * 2,
					textHeight + borderPx * 2 };
			callback.onAddCoverImg(idIndex, location1, imgSize1);
		}
	}

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            上下文对象
	 */
	public MaskLayer(Activity activity) {
		// The default border is 10 dp.
		this(activity, 10);
	}

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            上下文对象
	 * @param borderDp
	 *            边框宽度(dp)
	 */
	@SuppressWarnings("deprecation")
	public MaskLayer(Activity activity, int borderDp) {
		this.activity = activity;
		// The border is converted to pixels once here, and every cover is enlarged by twice this
		// value in each dimension.
		this.borderPx = UIHelper.convertDpToPxInt(activity, borderDp);
		maskContainer = new RelativeLayout(activity);
		maskContainer.setBackgroundResource(R.color.mask_layer_bg);
		// The status bar height is kept so cover positions from getLocationOnScreen can be shifted
		// into the padded container.
		topPadding = PhoneInfoUtils.getStatusBarHeight(activity);
		maskContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		maskContainer.setPadding(0, topPadding, 0, 0);

		// 防止点击事件穿透
		maskContainer.setClickable(true);
		// Consuming every touch here, together with setClickable, stops events from reaching the
		// views underneath the mask.
		maskContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The decor view is cast to FrameLayout, and the mask is added as its last child so it
		// draws above all window content.
		rootLayout = (FrameLayout) activity.getWindow().getDecorView();
		rootLayout.addView(maskContainer);
	}

	// ////////////////////////////以下方法兼容Fragment//////////////////////////////////////
	public MaskLayer(Fragment fragment, View contentView) {
		this(fragment, contentView, 10);
	}

	@SuppressWarnings("deprecation")
	public MaskLayer(Fragment fragment, View contentView, int borderDp) {
		// The fragment must already be attached, because getActivity supplies the context for
		// every view made here.
		this.activity = fragment.getActivity();
		this.borderPx = UIHelper.convertDpToPxInt(activity, borderDp);

		topPadding = PhoneInfoUtils.getStatusBarHeight(activity);
		maskContainer = new RelativeLayout(activity);
		maskContainer.setBackgroundResource(R.color.mask_layer_bg);
		maskContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		maskContainer.setPadding(0, topPadding, 0, 0);
		// 防止点击事件穿透
		maskContainer.setClickable(true);
		maskContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// This FrameLayout is not attached anywhere; the caller has to use getRootView as the
		// fragment's view so the mask sits above contentView.
		rootLayout = new FrameLayout(activity);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rootLayout.addView(contentView);
		rootLayout.addView(maskContainer);
	}

	/**
	 * 给视图添加蒙层效果
	 * 
	 * @param icon
	 *            蒙板效果的图片
	 * @param view
	 *            要添加蒙层效果的控件
	 */
	public void addCoverImg(int icon, final View view) {
		// Covers the whole bounds of any view, enlarged by the border on every side.
		final int[] sizeAlias = new int[2];
		sizeAlias[0] = view.getWidth();
		final int[] location = new int[2];
		if (sizeAlias[0] <= 0) {
			view.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							view.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							view.getLocationOnScreen(location);
							location[1] -= topPadding;

							sizeAlias[0] = view.getMeasuredWidth();
							sizeAlias[1] = view.getMeasuredHeight();
							addCoverImgForView(icon, location, sizeAlias, view);
							return true;
						}
					});
		} else {
			sizeAlias[1] = view.getHeight();
			view.getLocationOnScreen(location);
			location[1] -= topPadding;
			addCoverImgForView(icon, location, sizeAlias, view);
		}
	}

	/**
	 * Same placement as the drawable case: size is the view size plus 2·borderPx, and margins are
	 * location minus borderPx, clamped at 0.
	 */
	private void addCoverImgForView(int icon, int[] location, int[] viewSize,
			View view) {
		final ImageView imgView = new ImageView(activity);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(icon);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				viewSize[0] + borderPx * 2, viewSize[1] + borderPx * 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int leftMargin = location[0] - borderPx;
		int rightMargin = location[1] - borderPx - 2;
		params.setMargins(leftMargin < 0 ? 0 : leftMargin,
				rightMargin < 0 ? 0 : rightMargin, 0, 0);
		maskContainer.addView(imgView, params);
		imgView.setId(viewIds[++idIndex]);
		if (callback != null) {
			final int[] location1 = { leftMargin < 0 ? 0 : leftMargin,
					rightMargin < 0 ? 0 : rightMargin };
			final int[] imgSize1 = { viewSize[0] + borderPx * 2,
					viewSize[1] + borderPx * 2 };
			callback.onAddCoverImg(idIndex, location1, imgSize1);
		}
	}

	/**
	 * 将蒙层移除
	 */
	public void removeLayer() {
		// In the Fragment form this removes only the mask, and contentView stays inside
		// rootLayout.
		rootLayout.removeView(maskContainer);
	}

	/**
	 * 移除指定id的蒙层效果
	 * 
	 * @param id
	 *            视图id
	 */
	public void removeCoverImg(int id) {
		// Expects a view id, so an index received through the callback must first be passed
		// through getId.
		View view = getCoverImg(id);
		if (view != null) {
			maskContainer.removeView(view);
		}
	}

	public void removeView(View view) {
		maskContainer.removeView(view);
	}

	public View getCoverImg(int id) {
		View view = null;
		int viewCount = maskContainer.getChildCount();
		// Linear scan over the container's children; view is reset after each miss so a failed
		// search returns null rather than the last child.
		for (int i = 0; i < viewCount; i++) {
			view = maskContainer.getChildAt(i);
			if (view.getId() == id) {
				break;
			}
			view = null;
		}
		return view;
	}

	public int getIdIndex() {
		return idIndex;
	}

	public void addView(View view) {
		maskContainer.addView(view);
	}

	public void addView(View view, RelativeLayout.LayoutParams layoutParams) {
		maskContainer.addView(view, layoutParams);
	}

	public View getRootView() {
		return this.rootLayout;
	}

	public void setAddCoverImgCallback(AddCoverImgCallback callback) {
		this.callback = callback;
	}

	/**
	 * Maps a table index (0–9, as given to the callback) to the view id that was assigned to that
	 * cover.
	 */
	public int getId(int index) {
		return viewIds[index];
	}

}
