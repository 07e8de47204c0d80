/*
 * Builds a centred dialog from plain settings: the setters only store the title, message, button
 * labels and listeners, and nothing is built until show. show creates the AlertDialog once,
 * applies cancelable and the dismiss listener, rebuilds the content view from the current
 * settings, then after dialog.show sets the width, gravity, a transparent background and the
 * content. Button listeners receive both the clicked view and the dialog so they can dismiss it; a
 * button whose listener is null is shown but does nothing when clicked.
 */
package com.fentarex.niu.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

/**
 * 通用提示对话框，居中显示标题、内容和最多三个按钮
 */
public class CommonDialog {

	private String title;
	private String message;
	/**
	 * Parallel arrays: label i belongs to listener i; null means buildContentView falls back to a
	 * single OK button.
	 */
	private String[] buttonTexts = null;
	private OnClickListener[] buttonListeners = null;

	private Activity activity = null;
	private AlertDialog dialog;
	private View contentView = null;

	/**
	 * Dialog width in pixels, fixed at 280 dp converted with the activity's display density.
	 */
	private int width;
	private boolean closeButtonEnabled = false;
	private boolean cancelable = true;
	/**
	 * Applied only when non-null, and because the dialog is reused, setting null later does not
	 * clear a listener already given to it.
	 */
	private DialogInterface.OnDismissListener onDismissListener = null;
	private int messageGravity = Gravity.CENTER;

	public CommonDialog(Activity ac) {
		activity = ac;
		width = UIHelper.convertDpToPxInt(activity, 280);// dp
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 设置内容部分文字对齐方式，默认居中
	 */
	public void setMessageGravity(int gravity) {
		this.messageGravity = gravity;
	}

	/**
	 * 设置是否显示右上角关闭按钮,默认false
	 */
	public void setCloseButtonEnabled(boolean enabled) {
		this.closeButtonEnabled = enabled;
	}

	/**
	 * 设置对话框是否可取消
	 *
	 * @param cancelable 如果为true，点击返回按钮和点击外部可以隐藏对话框，默认为true。
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * 设置当Dialog被dismiss的时候调用的处理方法
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * 只有一个"确定"按钮
	 */
	public void setPositiveButton(OnClickListener listener) {
		this.buttonTexts = new String[] { activity.getString(R.string.care_positive) };
		this.buttonListeners = new OnClickListener[] { listener };
	}

	/**
	 * "取消" + 确认按钮，取消按钮只关闭对话框
	 *
	 * @param confirmText 确认按钮文字
	 * @param listener 确认按钮的处理
	 */
	public void setConfirmButton(String confirmText, OnClickListener listener) {
		setConfirmCancleButton(confirmText, activity.getString(R.string.care_negative), listener);
	}

	/**
	 * 取消按钮 + 确认按钮，取消按钮只关闭对话框
	 *
	 * @param confirmText 确认按钮文字
	 * @param cancelText 取消按钮文字
	 * @param listener 确认按钮的处理
	 */
	public void setConfirmCancleButton(String confirmText, String cancelText, OnClickListener listener) {
		// Cancel occupies slot 0 and confirm slot 1, and cancel's listener only dismisses the
		// dialog.
		this.buttonTexts = new String[] { cancelText, confirmText };
		this.buttonListeners = new OnClickListener[] { new OnClickListener() {
			@Override
			public void onClick(View v, DialogInterface dialog) {
				dialog.dismiss();
			}
		}, listener };
	}

	/**
	 * 自定义按钮 注意：超过3个按钮将发生异常
	 *
	 * @param buttonTexts 按钮文字集合
	 * @param buttonListeners 点击按钮处理接口集合，与文字一一对应
	 */
	public void setButtons(String[] buttonTexts, OnClickListener[] buttonListeners) {
		// More than three labels would overflow the three button views in buildContentView, so
		// they are refused here.
		if (buttonTexts != null && buttonTexts.length > 3) {
			throw new IllegalArgumentException("最多只允许三个按钮");
		}

		this.buttonTexts = buttonTexts;
		this.buttonListeners = buttonListeners;
	}

	public void show() {
		// The AlertDialog is created only on the first show; later calls on the same instance
		// reuse it with the settings current at that time.
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			dialog = builder.create();
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		if (onDismissListener != null) {
			dialog.setOnDismissListener(onDismissListener);
		}

		// 每次显示都按当前的设置重新构造内容
		contentView = buildContentView(dialog);

		dialog.show();

		// AlertDialog在第一次show时装入自己的布局，所以尺寸和内容在show之后设置
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		params.width = width;
		dialog.onWindowAttributesChanged(params);
		window.setAttributes(params);
		// A ColorDrawable of colour 0 is fully transparent, so only the inflated layout's own
		// background is visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(contentView);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Inflates common_dialog and fills it from the fields: the title shows only when non-blank,
	 * the close icon only when enabled, and the header row disappears when neither is shown.
	 */
	private View buildContentView(final AlertDialog dialog) {

		View dialogView = View.inflate(activity, R.layout.common_dialog, null);

		TextView tvTitle = (TextView) dialogView.findViewById(R.id.common_dialog_tvTitle);
		if (!StringUtils.isBlank(title)) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		TextView tvMessage = (TextView) dialogView.findViewById(R.id.common_dialog_tvMessage);
		tvMessage.setText(message);
		tvMessage.setGravity(messageGravity);

		ImageView ivClose = (ImageView) dialogView.findViewById(R.id.common_dialog_ivClose);
		if (closeButtonEnabled) {
			ivClose.setVisibility(View.VISIBLE);
			ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			ivClose.setVisibility(View.GONE);
			// 既没有关闭按钮也没有标题时，隐藏标题栏
			if (tvTitle.getVisibility() == View.GONE) {
				dialogView.findViewById(R.id.common_dialog_closeWrapper).setVisibility(View.GONE);
			}
		}

		String[] texts = buttonTexts;
		OnClickListener[] listeners = buttonListeners;
		// 没有设置按钮时，使用一个只关闭对话框的"确定"按钮
		if (texts == null || texts.length == 0) {
			texts = new String[] { activity.getString(R.string.care_positive) };
			listeners = new OnClickListener[] { new OnClickListener() {
				@Override
				public void onClick(View v, DialogInterface dialog) {
					dialog.dismiss();
				}
			} };
		}

		TextView[] btnViews = new TextView[3];
		View[] lineViews = new View[2];

		btnViews[0] = (TextView) dialogView.findViewById(R.id.common_dialog_btn0);
		btnViews[1] = (TextView) dialogView.findViewById(R.id.common_dialog_btn1);
		btnViews[2] = (TextView) dialogView.findViewById(R.id.common_dialog_btn2);

		lineViews[0] = dialogView.findViewById(R.id.common_dialog_btnLine0);
		lineViews[1] = dialogView.findViewById(R.id.common_dialog_btnLine1);

		for (int i = 0; i < texts.length; i++) {
			// Listeners are read by the same index as the labels, so the listener array must be at
			// least as long as the label array.
			final OnClickListener listener = listeners[i];

			btnViews[i].setText(texts[i]);
			btnViews[i].setVisibility(View.VISIBLE);
			// A null listener leaves the button without a click handler, so clicking it does not
			// even dismiss the dialog.
			if (listener != null) {
				btnViews[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog passed on is the AlertDialog from show, letting the listener
						// dismiss it or keep it open.
						listener.onClick(v, dialog);
					}
				});
			}
		}

		// 隐藏不需要的按钮和分隔线
		for (int i = texts.length; i < 3; i++) {
			btnViews[i].setVisibility(View.GONE);
		}
		lineViews[0].setVisibility(texts.length < 2 ? View.GONE : View.VISIBLE);
		lineViews[1].setVisibility(texts.length < 3 ? View.GONE : View.VISIBLE);

		return dialogView;
	}

	/**
	 * 响应点击事件的接口
	 */
	public interface OnClickListener {
		/**
		 * @param view 点击的按钮
		 * @param dialog 当前对话框，处理隐藏等操作
		 */
		public void onClick(View view, DialogInterface dialog);
	}
}
