/*
 * Builds and shows non-cancelable alert dialogs and a wait spinner, keeping the most recently
 * shown dialog in create so dialogDismiss closes it. Each show method replaces create. showDiaLog
 * and dialogShowTowBtn reuse the current builder, so a message, title or button set by an earlier
 * call stays unless overwritten; the other show methods start a fresh builder.
 */
package com.example.si_aosclient_sys.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.example.si_aosclient_sys.R;

import org.apache.commons.lang.StringUtils;

public class DialogUtils {

	private AlertDialog.Builder builder;
	private Dialog create;
	private Context context;

	public DialogUtils(Context context) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		create = new Dialog(context);
		create.setCancelable(false);
		// Consumes every key, and Back also dismisses; this listener is attached only to the plain
		// Dialog made here, which is replaced as soon as any alert is shown.
		create.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * 显示带确认和取消按钮的提示框
	 */
	public void showDiaLog(String title, String msg, OnClickListener click) {
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确认", click);
		builder.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		create = builder.create();
		create.show();
	}

	/**
	 * 显示只有确认按钮的提示框
	 */
	public void showDiaLogOneBtn(String title, String msg, OnClickListener click) {
		// 新的builder，不带之前提示框的按钮和标题
		builder = new AlertDialog.Builder(context).setCancelable(false);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确认", click);

		create = builder.create();
		create.show();

	}

	/**
	 * 显示没有确认按钮的提示框
	 */
	public void showDiaLogNoBtn(String title, String msg) {
		builder = new AlertDialog.Builder(context).setCancelable(false);
		builder.setMessage(msg);
		// A blank title is skipped, leaving the dialog without a title.
		if (StringUtils.isNotBlank(title)) {
			builder.setTitle(title);
		}
		create = builder.create();
		create.show();
	}

	/**
	 * 显示没有确认按钮的提示框在顶部
	 */
	public void showDiaLogNoBtnInTop(String msg) {
		builder = new AlertDialog.Builder(context).setCancelable(false);
		builder.setMessage(msg);
		create = builder.create();
		// The window exists once create() returns, so its gravity can be set before show.
		create.getWindow().setGravity(Gravity.TOP);
		create.show();
	}

	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	public Dialog getDialog() {
		return create;
	}

	/**
	 * 关闭提示框
	 */
	public void dialogDismiss() {
		if (create != null) {
			create.dismiss();
		}
	}

	/** 显示窗口等待 **/
	public void showDialogForWait() {
		// Shows whichever dialog create holds, the initial plain Dialog or the last alert, and
		// replaces its content with a spinner on a transparent background.
		ProgressBar pb = new ProgressBar(context);
		create.show();
		create.getWindow().setContentView(pb);
		create.getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	public void dialogShowTowBtn(String msg, String title,
			OnClickListener oneClick, OnClickListener towClick) {
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确认", oneClick);
		builder.setNegativeButton("取消", towClick);
		create = builder.create();
		create.show();
	}
}
