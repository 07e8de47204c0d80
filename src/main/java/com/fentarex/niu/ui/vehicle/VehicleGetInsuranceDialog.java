/*
 * Builds and shows an alert-style dialog from an inflated layout, with an optional title, a
 * message, an optional icon, an optional close icon and up to three buttons. Setters only record
 * settings in fields. show() creates the AlertDialog once, builds the content view on the first
 * show only, applies width, height and top offset to the window after the dialog is shown, and
 * then replaces the window content. Because both the dialog and the content view are cached, later
 * changes to text, icon, buttons or cancelable do not appear; only sizing and a non-null dismiss
 * listener are reapplied. Each button listener receives the clicked view and the dialog, so the
 * listener decides whether to dismiss.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

/**
 * 提示对话框类，可以定义提示内容,用于显示购买险种
 */
public class VehicleGetInsuranceDialog {

	/**
	 * Title and message are read only when the content view is first built; a blank title leaves
	 * the title view at its layout visibility.
	 */
	private String title;
	private String message;
	/**
	 * Parallel arrays: the listener at index i serves the text at index i, so the listener array
	 * must be at least as long as the text array or buildContentView fails on indexing.
	 */
	private String[] buttonTexts = null;
	private OnClickListener[] buttonListeners = null;

	private Activity activity = null;
	private AlertDialog dialog;
	private View contentView = null;

	/**
	 * Stored in pixels; the constructor replaces 400 with the pixel value of 250dp. Zero means
	 * show() leaves the window width untouched.
	 */
	private int width = 400;
	/**
	 * Pixel values where 0 means not applied, so the window keeps its default height or position.
	 */
	private int height = 0;
	private int top = 0;
	/**
	 * Null hides the icon wrapper; otherwise it holds a drawable resource id.
	 */
	private Integer iconResource = null;
	private boolean closeButtonEnabled = false;
	private boolean cancelable = true;
	private DialogInterface.OnDismissListener onDismissListener = null;
	private int messageGravity = Gravity.CENTER;

	public VehicleGetInsuranceDialog(Activity ac) {

		activity = ac;

		width = (int) UIHelper.convertDpToPxInt(activity, 250);// dp
	}

	/**
	 * 设置对话框宽度
	 * 
	 * @param width
	 *            作为对话框宽度
	 * @param unit
	 *            用于描述witdh的单位，取值为COMPLEX_UNIT_DIP或COMPLEX_UNIT_PX
	 */
	public void setWidth(int width, int unit) {

		// Any non-positive value resets to 0 before the unit is checked, so an invalid unit with
		// width 0 does not throw.
		if (width <= 0) {// 取消对话框默认宽度
			this.width = 0;
		} else if (unit == TypedValue.COMPLEX_UNIT_DIP) {
			this.width = UIHelper.convertDpToPxInt(activity, width);
		} else if (unit == TypedValue.COMPLEX_UNIT_PX) {
			this.width = width;
		} else {
			// Any other TypedValue unit, for example COMPLEX_UNIT_SP, is rejected.
			throw new IllegalArgumentException("unit定义错误，取值COMPLEX_UNIT_DIP或COMPLEX_UNIT_PX");
		}
	}

	/**
	 * 设置对话框宽度 <br/>
	 * <br/>
	 * {@link #setWidth(int, int)}
	 * 
	 */
	public void setWidth(int width) {
		setWidth(width, TypedValue.COMPLEX_UNIT_DIP);
	}

	/**
	 * 设置对话框高度<br/>
	 * 当对话框高度值小于文字内容占用高度，使用文字撑开的高度
	 * 
	 * @param height
	 *            作为对话框高度
	 * @param unit
	 *            用于描述height的单位，取值为COMPLEX_UNIT_DIP或COMPLEX_UNIT_PX
	 */
	public void setHeight(int height, int unit) {

		// Same rules as setWidth: non-positive clears, DIP is converted, PX is stored as is,
		// anything else throws.
		if (height <= 0) {// 取消对话框默认高度
			this.height = 0;
		} else if (unit == TypedValue.COMPLEX_UNIT_DIP) {
			this.height = UIHelper.convertDpToPxInt(activity, height);
		} else if (unit == TypedValue.COMPLEX_UNIT_PX) {
			this.height = height;
		} else {
			throw new IllegalArgumentException("unit定义错误，取值COMPLEX_UNIT_DIP或COMPLEX_UNIT_PX");
		}
	}

	/**
	 * 设置对话框高度 <br/>
	 * <br/>
	 * {@link #setHeight(int, int)}
	 * 
	 */
	public void setHeight(int height) {
		setHeight(height, TypedValue.COMPLEX_UNIT_DIP);
	}

	/**
	 * 设置对话框顶部偏移量
	 * 
	 * @param top
	 *            作为对话框顶部偏移量
	 * @param unit
	 *            用于描述top的单位，取值为COMPLEX_UNIT_DIP或COMPLEX_UNIT_PX
	 */
	public void setTop(int top, int unit) {

		// Non-positive clears the offset, and show() then keeps the dialog centred instead of
		// anchoring it to the top.
		if (top <= 0) {// 取消对话框顶部偏移量
			this.top = 0;
		} else if (unit == TypedValue.COMPLEX_UNIT_DIP) {
			this.top = UIHelper.convertDpToPxInt(activity, top);
		} else if (unit == TypedValue.COMPLEX_UNIT_PX) {
			this.top = top;
		} else {
			throw new IllegalArgumentException("unit定义错误，取值COMPLEX_UNIT_DIP或COMPLEX_UNIT_PX");
		}
	}

	/**
	 * 设置对话框顶部偏移量 <br/>
	 * <br/>
	 * {@link #setTop(int, int)}
	 * 
	 */
	public void setTop(int top) {
		setTop(top, TypedValue.COMPLEX_UNIT_DIP);
	}

	/**
	 * 设置对话框图标
	 * 
	 * @param iconResource
	 *            drawable资源id
	 */
	public void setIconResource(Integer iconResource) {
		this.iconResource = iconResource;
	}

	/**
	 * 设置单个按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param listener
	 *            点击按钮处理接口
	 */
	public void setButton(String text, OnClickListener listener) {
		// Replaces any earlier button set with exactly one button.
		this.buttonTexts = new String[] { text };
		this.buttonListeners = new OnClickListener[] { listener };
	}

	/**
	 * 设置是否显示右上角关闭按钮,默认false
	 * 
	 * @param enabled
	 */
	public void setCloseButtonEnabled(boolean enabled) {
		this.closeButtonEnabled = enabled;
	}

	/**
	 * 用于显示确认信息的对话框 注意：超过3个按钮将发生异常
	 * 
	 * @param buttonTexts
	 *            按钮文字集合
	 * @param buttonListeners
	 *            点击按钮处理接口集合
	 */
	public void setButtons(String[] buttonTexts, OnClickListener[] buttonListeners) {

		// Only the text count is checked; the listener array length is not compared with it.
		if (buttonTexts != null && buttonTexts.length > 3) {
			throw new IllegalArgumentException("最多只允许三个按钮");
		}

		this.buttonTexts = buttonTexts;
		this.buttonListeners = buttonListeners;
	}

	/**
	 * 设置对话框是否可取消
	 * 
	 * @param cancelable
	 *            如果为ture，点击返回按钮和点击外部View可以隐藏对话框，默认为true。
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * 设置当Dialog被dismiss的时候调用的处理方法
	 * 
	 * @param onDismissListener
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * 设置内容部分文字对齐方式
	 * 
	 * @param gravity
	 *            Gravity.CENTER = 17;Gravity.LEFT=3;Gravity.CENTER_HORIZONTAL
	 *            =1;
	 *            Gravity.RIGHT=5;Gravity.TOP=48;Gravity.CENTER_VERTICAL=16;
	 *            Gravity.BOTTOM=80;
	 */
	public void setMessageGravity(int gravity) {
		this.messageGravity = gravity;
	}

	public void setTitle(String title) {
		// Both branches store the argument unchanged; a null title hides nothing itself, it only
		// skips making the title view visible.
		if (title != null) {
			this.title = title;
		} else {
			// 将标题置空表示没有标题
			this.title = null;
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Lazily creates the dialog once; cancelable is read only here, so setCancelable after the
	 * first getDialog or show has no effect.
	 */
	private Dialog createDialog() {

		if (dialog == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(cancelable);
			dialog = builder.create();
		}

		return dialog;
	}

	/**
	 * Returns the same cached instance that show() later displays; calling it early fixes the
	 * cancelable setting.
	 */
	public Dialog getDialog() {
		return this.createDialog();
	}

	public Dialog show() {

		createDialog();
		// Built only on the first show, so the content set before that call is what every later
		// show displays.
		if (contentView == null) {
			contentView = buildContentView(dialog);
		}

		// A null listener does not clear one set by an earlier show.
		if (onDismissListener != null) {
			dialog.setOnDismissListener(onDismissListener);
		}

		dialog.show();

		// Skipped when all three values are 0, leaving the window at its default size and centre
		// position.
		if (width > 0 || height > 0 || top > 0) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Centred by default; a positive top switches to top-anchored with horizontal
			// centring, and params.y is then the distance from the top edge.
			window.setGravity(Gravity.CENTER);
			if (width > 0) {
				params.width = width;
			}

			if (height > 0) {
				params.height = height;
			}

			if (top > 0) {
				window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				params.y = top;
			}

			dialog.onWindowAttributesChanged(params);
			window.setAttributes(params);
		}

		// ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
		// visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Replaces the AlertDialog's standard layout with the custom view.
		dialog.getWindow().setContentView(contentView);

		return dialog;
	}

	/**
	 * The dialog is passed in so the close icon and button handlers can dismiss or hand it to
	 * listeners.
	 */
	private View buildContentView(final AlertDialog dialog) {

		View dialogView = View.inflate(activity, R.layout.vehicle_get_insurance_dialog, null);

		TextView tvTitle = (TextView) dialogView.findViewById(R.id.vehicle_get_insurance_tvTitle);
		if (!StringUtils.isBlank(title)) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}

		TextView tvMessage = (TextView) dialogView.findViewById(R.id.vehicle_get_insurance_tvMessage);
		tvMessage.setText(message);
		tvMessage.setGravity(messageGravity);

		ImageView ivClose = (ImageView) dialogView.findViewById(R.id.vehicle_get_insurance_ivClose);
		if (closeButtonEnabled) {
			ivClose.setVisibility(View.VISIBLE);
			ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
		} else {
			// Without a close icon, the whole close row is hidden only when the title is also
			// hidden, because the title shares that row.
			if (ivClose.getVisibility() != View.GONE) {
				ivClose.setVisibility(View.GONE);
			}

			if (tvTitle.getVisibility() == View.GONE) {
				dialogView.findViewById(R.id.vehicle_get_insurance_closeWrapper).setVisibility(View.GONE);
			}
		}

		View iconWrapper = dialogView.findViewById(R.id.vehicle_get_insurance_iconWrapper);
		if (iconResource != null) {
			iconWrapper.setVisibility(View.VISIBLE);

			ImageView ivIcon = (ImageView) dialogView.findViewById(R.id.vehicle_get_insurance_ivIcon);
			ivIcon.setImageResource(iconResource);
		} else {
			iconWrapper.setVisibility(View.GONE);
		}

		LinearLayout llBtnWrapper = (LinearLayout) dialogView.findViewById(R.id.vehicle_get_insurance_btnWrapper);
		// With no buttons configured, a single dismissing button is written back into the fields,
		// so the arrays are non-empty from here on.
		if (buttonTexts == null || buttonTexts.length == 0) {
			// 如果用户按钮内容为空，设置默认按钮
			buttonTexts = new String[] { activity.getString(R.string.care_positive) };
			buttonListeners = new OnClickListener[] { new OnClickListener() {
				@Override
				public void onClick(View v, DialogInterface dialog) {
					dialog.dismiss();
				}
			} };
		}

		// Three fixed slots in the layout; setButtons caps the count at three and setButton always
		// supplies one.
		TextView[] btnViews = new TextView[3];
		View[] lineViews = new View[2];

		btnViews[0] = (TextView) dialogView.findViewById(R.id.vehicle_get_insurance_btn0);
		btnViews[1] = (TextView) dialogView.findViewById(R.id.vehicle_get_insurance_btn1);
		btnViews[2] = (TextView) dialogView.findViewById(R.id.vehicle_get_insurance_btn2);

		lineViews[0] = dialogView.findViewById(R.id.vehicle_get_insurance_btnLine0);
		lineViews[1] = dialogView.findViewById(R.id.vehicle_get_insurance_btnLine1);

		for (int i = 0; i < buttonTexts.length; i++) {

			final OnClickListener listener = buttonListeners[i];

			btnViews[i].setText(buttonTexts[i]);
			btnViews[i].setVisibility(View.VISIBLE);
			// A null listener leaves the button visible but with no click handler.
			if (listener != null) {
				btnViews[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clicking does not dismiss by itself; the listener receives the
						// AlertDialog and chooses.
						listener.onClick(v, dialog);
					}
				});
			}
		}

		// 隐藏不需要的按钮
		for (int i = buttonTexts.length; i < 3; i++) {
			// For example, two buttons hide only btn2, and one button hides btn1 and btn2.
			btnViews[i].setVisibility(View.GONE);
		}

		// 隐藏不需要的线条
		if (buttonTexts.length < 2) {
			// line0 separates btn0 and btn1, and line1 separates btn1 and btn2: two buttons keep
			// line0 and hide line1, and one button hides both.
			lineViews[0].setVisibility(View.GONE);
		}

		if (buttonTexts.length < 3) {
			lineViews[1].setVisibility(View.GONE);
		}

		return dialogView;
	}

	/**
	 * 响应点击事件的接口
	 */
	public interface OnClickListener {
		/**
		 * 点击按钮调用的接口,dialog
		 * 
		 * @param btn
		 *            点击的按钮实例
		 * @param dialog
		 *            当前对话框，处理隐藏等操作
		 */
		public void onClick(View btn, DialogInterface dialog);
	}
}
