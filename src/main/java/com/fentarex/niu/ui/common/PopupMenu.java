/*
 * Shows a list of menu titles in a PopupWindow that slides in at the bottom of a parent view, with
 * a cancel entry. The owning Activity's window is dimmed while the menu is shown. The window is
 * built lazily by create on the first showFromBottom, so the titles and listener should be set
 * before that call. Tapping an item reports its title and position to the listener, then dismisses
 * the popup. Dismissal by any route restores the window's full opacity through the dismiss
 * listener.
 */
package com.fentarex.niu.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.util.Logger;

/**
 * 弹出菜单,可以在指定View中显示一个弹出式菜单
 */
public class PopupMenu {

	// ***********************************************************************************************
	// * 静态变量
	// ***********************************************************************************************
	/** 日志标识 */
	private static final String TAG = PopupMenu.class.getSimpleName();

	// ***********************************************************************************************
	// * 成员变量
	// ***********************************************************************************************
	/** 是否显示取消按钮 */
	private boolean cancelButtonVisible = true;
	/** 弹出窗口 */
	private PopupWindow popupWindow = null;
	/** 上下文对象 */
	private Activity activity = null;
	/** 父Activity窗口背景透明度 */
	private float parentWindowBgAlpha = 0.5f;
	/** 菜单项点击监听器 */
	private OnMenuItemClickListener itemClickListener;
	/** 菜单项标题 */
	private String[] menuItemTitles = null;

	// ***********************************************************************************************
	// * 构造方法
	// ***********************************************************************************************
	/**
	 * 构造方法
	 */
	public PopupMenu(Activity activity) {
		this.activity = activity;
	}

	// ***********************************************************************************************
	// * 公有方法
	// ***********************************************************************************************
	/**
	 * @param cancelButtonVisible 是否显示取消按钮
	 */
	public void setCancelButtonVisible(boolean cancelButtonVisible) {
		this.cancelButtonVisible = cancelButtonVisible;
	}

	/**
	 * @param menuItemTitles 菜单项标题
	 */
	public void setMenuItemTitles(String[] menuItemTitles) {
		this.menuItemTitles = menuItemTitles;
	}

	/**
	 * @param parentWindowBgAlpha 父Activity窗口背景透明度
	 */
	public void setParentWindowBgAlpha(float parentWindowBgAlpha) {
		this.parentWindowBgAlpha = parentWindowBgAlpha;
	}

	/**
	 * @param itemClickListener 菜单项点击监听器
	 */
	public void setOnMenuItemClickListener(OnMenuItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * The popup is built only on the first call; later calls reuse it, so titles changed
	 * afterwards are not shown. The dim level here is always 0.5.
	 */
	public void showFromBottom(View parent) {
		if (popupWindow == null) {
			create();
		}
		setWindowAlpha(0.5f);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void create() {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// Inflated with no parent, so the popup window itself supplies the width and height set
		// below.
		View contentView = layoutInflater.inflate(R.layout.common_popup_menu, null);
		ListView lvMenuItems = (ListView) contentView.findViewById(R.id.common_popup_menu_list);

		MenuItemAdapter adapter = new MenuItemAdapter(activity, menuItemTitles);
		lvMenuItems.setAdapter(adapter);
		lvMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener, the click is only logged.
				if (itemClickListener == null) {
					Logger.warn(TAG, "未设置菜单项点击事件");
				} else {
					String itemTitle = (String) parent.getItemAtPosition(position);
					itemClickListener.onItemClick(itemTitle, position);
				}
				// Every item click dismisses the popup, which runs the dismiss listener and
				// restores the window alpha.
				popupWindow.dismiss();
			}
		});

		adapter.notifyDataSetChanged();
		popupWindow = new PopupWindow(contentView);

		// 设置取消按钮的行为
		View cancelView = contentView.findViewById(R.id.common_popup_menu_tvCancel);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Being focusable lets the popup receive key events such as back. Together with outside
		// touch and a non-null background, this lets the user dismiss it by tapping outside.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// An empty ColorDrawable background is what lets outside touches and the back key close
		// the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.Care_BottomPopupAnim);
		// Each way of closing the popup goes through here, so the dimming is always undone.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});
	}

	// ***********************************************************************************************
	// * 私有方法
	// ***********************************************************************************************
	/**
	 * 设置窗口透明
	 * 
	 * @param alpha
	 */
	private void setWindowAlpha(float alpha) {
		// The alpha applies to the whole Activity window, not just the area behind the popup.
		Window window = activity.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.alpha = alpha;
		activity.getWindow().setAttributes(attrs);
	}

	// ***********************************************************************************************
	// * 内部类
	// ***********************************************************************************************
	public interface OnMenuItemClickListener {

		public void onItemClick(String title, int position);
	}

	/**
	 * Adapter that inflates its own row layout for each title.
	 */
	private class MenuItemAdapter extends ArrayAdapter<String> {

		public MenuItemAdapter(Context context, String[] objects) {
			// The resource ids are 0 because getView never uses the base class's row inflation.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String title = getItem(position);
			// ***********************************************************************************************
			// * 创建视图
			// ***********************************************************************************************
			LayoutInflater inflater = activity.getLayoutInflater();
			// A new row is inflated on every call and convertView is not reused.
			convertView = inflater.inflate(R.layout.common_popup_menu_item, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.common_popup_menu_item_tvTitle);
			tvTitle.setText(title);
			return convertView;
		}
	}
}
