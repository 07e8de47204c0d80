/*
 * Builds a list-selection dialog with a custom layout instead of AlertDialog's built-in title and
 * list. setTitle and setItems only store their arguments and do not pass them to the base builder.
 * create inflates the custom layout, sets it as the dialog's view, then fills in the title and a
 * ListView of the items. Tapping an item dismisses the dialog and reports the item's position to
 * the listener.
 */
package com.fentarex.niu.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.util.StringUtils;

/**
 * 以Builder的模式实现的选择列表对话框
 */
public class SimpleListDialogBuilder extends AlertDialog.Builder {

	// ***********************************************************************************************
	// * 成员变量
	// ***********************************************************************************************
	/** 选项文本列表 */
	private CharSequence[] items = null;
	/** 选项点击事件监听器 */
	private DialogInterface.OnClickListener itemListener;
	/** 对话框标题 */
	private String title;
	/** 布局生成器 */
	private LayoutInflater inflater;

	// ***********************************************************************************************
	// * 构造方法
	// ***********************************************************************************************
	/**
	 * 构造方法
	 * 
	 * @param context 上下文对象
	 * @param inflater 布局生成器
	 */
	public SimpleListDialogBuilder(Context context, LayoutInflater inflater) {
		super(context);

		this.inflater = inflater;
	}

	// ***********************************************************************************************
	// * 公有方法
	// ***********************************************************************************************
	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		// The title is stored for the custom layout and is not passed to the base builder, so the
		// standard title area stays empty.
		if (title != null) {
			this.title = title.toString();
		} else {
			this.title = null;
		}

		return this;
	}

	/**
	 * Items and listener are only stored here; create puts them into the custom ListView.
	 */
	@Override
	public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
		this.items = items;
		this.itemListener = listener;

		return this;
	}

	@Override
	public AlertDialog create() {
		View customView = inflater.inflate(R.layout.common_list_dialog, null);

		// The view must be set before super.create so the built dialog contains it.
		super.setView(customView);

		final AlertDialog dialog = super.create();

		// 设置标题
		TextView tvTitle;
		if (!StringUtils.isBlank(title)) {
			tvTitle = (TextView) customView.findViewById(R.id.common_list_dialog_tvTitle);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}

		// 设置列表项
		ListView listView = (ListView) customView.findViewById(R.id.common_list_dialog_list);
		// Each item is shown in a TextView with id common_simple_list_text inside the
		// common_simple_list_item row layout.
		ListAdapter adapter = new ArrayAdapter<CharSequence>(this.getContext(), R.layout.common_simple_list_item,
				R.id.common_simple_list_text, items);
		listView.setAdapter(adapter);

		if (itemListener != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The dialog is dismissed before the listener runs, so the listener sees it
					// already closing.
					dialog.dismiss();

					itemListener.onClick(dialog, position);
				}
			});
		}

		return dialog;
	}
}
