/*
 * Shows an AlertDialog whose window is pinned at top-centre, at a fixed pixel size and offset
 * converted from dp, with a custom layout of optional title, icon, message and up to three
 * buttons. The setters only store values. The AlertDialog and its content view are built on the
 * first show and kept, so everything should be set before that call. show displays the dialog
 * first, then resizes its window and replaces its content with the custom view. Buttons do not
 * dismiss the dialog on their own; each listener receives the dialog so it can do that itself.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

/**
 * 以Builder的模式实现的下拉对话框
 */
public class PullDownDialog {

	// ***********************************************************************************************
	// * 成员变量
	// ***********************************************************************************************
	/** 上下文对象 */
	private Activity activity = null;
	/** 按钮文字列表 */
	private String[] buttonTexts = null;
	/** 按钮点击事件监听器列表 */
	private OnClickListener[] buttonListeners = null;
	/** 对话框内容视图 */
	private View contentView = null;
	/** 对话框标题 */
	private String title;
	/** 对话框消息内容 */
	private String message;
	/** 对话框宽度 */
	private int dialogWidth = 400;
	/** 对话框高度 */
	private int dialogHeight = 500;
	/** 对话框距顶部边缘距离 */
	private int dialogYOffset = 100;
	/** 关闭按钮点击事件监听器 */
	private OnClickListener closeListener;
	/** 对话框图标 */
	private Integer iconResource = null;
	/** 对话框消息内容居中方式 */
	private int messageGravity = Gravity.LEFT | Gravity.TOP;
	/** 对话框 */
	private AlertDialog dialog;

	// ***********************************************************************************************
	// * 构造方法
	// ***********************************************************************************************
	/**
	 * 构造方法
	 */
	public PullDownDialog(Activity activity) {
		this.activity = activity;

		// These dp-based sizes replace the field defaults, so the defaults of 400, 500 and 100 are
		// never used.
		dialogWidth = UIHelper.convertDpToPxInt(this.activity,290.0f);
		dialogHeight =  UIHelper.convertDpToPxInt(this.activity,440.0f);
		dialogYOffset =  UIHelper.convertDpToPxInt(this.activity,60.0f);
	}

	// ***********************************************************************************************
	// * 公有方法
	// ***********************************************************************************************
	/**
	 * @param iconResource 对话框图标
	 */
	public void setIconResource(Integer iconResource) {
		this.iconResource = iconResource;
	}

	/**
	 * 设置对话框主按钮
	 * 
	 * @param text 按钮文字
	 * @param listener 按钮点击事件监听器
	 */
	public void setButton(String text, OnClickListener listener) {
		// Replaces any earlier buttons with a single button.
		buttonTexts = new String[] { text };
		buttonListeners = new OnClickListener[] { listener };
	}

	/**
	 * 设置对话框按钮
	 * 
	 * @param texts 按钮文字列表
	 * @param listeners 按钮点击事件监听器列表
	 */
	public void setButtons(String[] texts, OnClickListener[] listeners) {
		// At most three buttons, because the layout has three slots. listeners is indexed in
		// parallel with texts, so it must be at least as long. A null texts array means no
		// buttons.
		if (texts != null && texts.length > 3) {
			throw new IllegalArgumentException("最多只允许三个按钮");
		}

		buttonTexts = texts;
		buttonListeners = listeners;
	}

	/**
	 * @param closeListener 关闭按钮点击事件监听器
	 */
	public void setOnCloseListener(OnClickListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * @param messageGravity 对话框消息内容居中方式
	 */
	public void setMessageGravity(int messageGravity) {
		this.messageGravity = messageGravity;
	}

	/**
	 * @param title 对话框标题
	 */
	public void setTitle(String title) {
		if (title != null) {
			this.title = title.toString();
		} else {
			this.title = null;
		}
	}

	/**
	 * @param message 对话框消息内容
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		// One AlertDialog is created and reused by later calls.
		if (dialog == null) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder.setCancelable(true);
			dialog = dialogBuilder.create();
		}

		// 构造内容视图
		if (contentView == null) {
			contentView = buildContentView(dialog);
		}

		// AlertDialog installs its own layout when it is first shown, so the window is resized and
		// its content replaced only after show; setting them earlier would be overwritten.
		dialog.show();

		Window dialogWindow = dialog.getWindow();
		// 获取对话框当前的参数值
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// Top gravity makes layoutParams.y a distance from the top edge.
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		layoutParams.width = dialogWidth;
		layoutParams.height = dialogHeight;
		layoutParams.y = dialogYOffset;

		dialog.onWindowAttributesChanged(layoutParams);
		dialogWindow.setAttributes(layoutParams);
		// 透明背景
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Replaces the standard AlertDialog layout with the custom view.
		dialog.getWindow().setContentView(contentView);
	}

	// ***********************************************************************************************
	// * 私有方法
	// ***********************************************************************************************
	/**
	 * 构造主对话框的内容视图
	 * 
	 * @param dialog 对话框
	 * @return 内容视图
	 */
	private View buildContentView(final AlertDialog dialog) {
		View contentView = View.inflate(activity, R.layout.common_pull_down_dialog, null);

		// 设置关闭按钮行为
		ImageView btnClose = (ImageView) contentView.findViewById(R.id.common_pull_down_dialog_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the close listener runs.
				dialog.dismiss();

				if (closeListener != null) {
					closeListener.onClick(v, dialog);
				}
			}
		});

		// 设置标题和消息内容
		TextView tvTitle;
		// The title is made visible only when it is not blank; otherwise the layout's own
		// visibility for it is kept.
		if (!StringUtils.isBlank(title)) {
			tvTitle = (TextView) contentView.findViewById(R.id.common_pull_down_dialog_tvTitle);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
		TextView tvMessage = (TextView) contentView.findViewById(R.id.common_pull_down_dialog_tvMessage);
		tvMessage.setText(message);
		tvMessage.setGravity(messageGravity);

		// 设置图标
		ImageView ivIcon = (ImageView) contentView.findViewById(R.id.common_pull_down_dialog_ivIcon);
		// A null icon hides the icon view entirely.
		if (iconResource == null) {
			ivIcon.setVisibility(View.GONE);
		} else {
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(iconResource);
		}

		// 设置按钮行为
		LinearLayout btnWrapper = (LinearLayout) contentView.findViewById(R.id.common_pull_down_dialog_btnWrapper);
		// With no buttons, the button row and its divider are hidden and a blank filler area is
		// shown instead.
		if (this.buttonTexts == null || buttonTexts.length == 0) {
			// 隐藏按钮,同时显示底部的填充空白区
			contentView.findViewById(R.id.common_pull_down_dialog_bottomSpace).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.common_pull_down_dialog_line).setVisibility(View.GONE);
			btnWrapper.setVisibility(View.GONE);
		} else {
			// 隐藏底部填充区,显示按钮
			contentView.findViewById(R.id.common_pull_down_dialog_bottomSpace).setVisibility(View.GONE);
			contentView.findViewById(R.id.common_pull_down_dialog_line).setVisibility(View.VISIBLE);
			btnWrapper.setVisibility(View.VISIBLE);

			final TextView[] btns = new TextView[3];
			final View[] btnLines = new View[2];
			btns[0] = (TextView) contentView.findViewById(R.id.common_pull_down_dialog_btn0);
			btns[1] = (TextView) contentView.findViewById(R.id.common_pull_down_dialog_btn1);
			btns[2] = (TextView) contentView.findViewById(R.id.common_pull_down_dialog_btn2);
			btnLines[0] = contentView.findViewById(R.id.common_pull_down_dialog_btnLine0);
			btnLines[1] = contentView.findViewById(R.id.common_pull_down_dialog_btnLine1);

			for (int i = 0; i < buttonTexts.length; i++) {
				// A button with a null listener gets no click handler, so tapping it does nothing.
				final OnClickListener listener = buttonListeners[i];
				btns[i].setText(buttonTexts[i]);
				btns[i].setVisibility(View.VISIBLE);

				if (listener != null) {
					btns[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onClick(v, dialog);
						}
					});
				}
			}

			// 移除多余的按钮
			for (int i = buttonTexts.length; i < btns.length; i++) {
				btns[i].setVisibility(View.GONE);
			}

			// Dividers sit between buttons. For example, two buttons keep line0 visible and hide
			// btn2 and line1, while one button hides both lines.
			if (buttonTexts.length < 2) {
				btnLines[0].setVisibility(View.GONE);
			}

			if (buttonTexts.length < 3) {
				btnLines[1].setVisibility(View.GONE);
			}
		}

		return contentView;
	}

	// ***********************************************************************************************
	// * 接口
	// ***********************************************************************************************
	/**
	 * 按钮点击事件监听器
	 */
	public interface OnClickListener {

		/**
		 * 当按钮被按时由弹出框对象调用
		 * 
		 * @param view 被点击的按钮视图
		 * @param dialog 弹出框
		 */
		public void onClick(View view, DialogInterface dialog);
	}
}
