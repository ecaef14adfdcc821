/*
 * Builds and shows a styled confirmation dialog through a fluent chain. The constructor caches the
 * default display, and build inflates the layout with every part hidden and creates the Dialog.
 * The setters fill in text and record which parts were used, and show reveals only those parts
 * before displaying. build must run before any setter, because the setters write to views that
 * build creates.
 */
package com.example.Views;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.zhuzhiyishi.Activity.R;

/**
 * Description: 弹出框 (弹出自定义View的Dialog)
 */
public class AlertDialogBuilder {

	private Context context;
	private Dialog dialog;
	private LinearLayout layoutBg;
	private TextView titleText, messageText;
	private ImageView lineView;
	private Button posButton, negButton;

	/**
	 * Used only to size the dialog width in build.
	 */
	private Display display;
	/**
	 * These flags are set by the setters and read by applyVisibility; parts that are never set
	 * stay hidden.
	 */
	private boolean hasTitle = false;
	private boolean hasMessage = false;
	private boolean hasPositive = false;
	private boolean hasNegative = false;

	/**
	 * 构造方法
	 */
	public AlertDialogBuilder(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * build方法
	 * 把布局文件变为View;
	 */
	public AlertDialogBuilder build() {

		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);

		// 获取Dialog布局的背景
		layoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);

		// 获取控件 & 设置控件的初始状态
		titleText = (TextView) view.findViewById(R.id.txt_title);
		titleText.setVisibility(View.GONE);
		messageText = (TextView) view.findViewById(R.id.txt_msg);
		messageText.setVisibility(View.GONE);
		negButton = (Button) view.findViewById(R.id.btn_neg);
		negButton.setVisibility(View.GONE);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		posButton.setVisibility(View.GONE);
		lineView = (ImageView) view.findViewById(R.id.img_line);
		lineView.setVisibility(View.GONE);

		// 创建Dialog实例并设置Dialog弹出框的布局
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// Dialog布局宽度为屏幕宽度的85%
		layoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * 设置标题
	 */
	public AlertDialogBuilder setTitle(String title) {
		hasTitle = true;
		// An empty title is replaced by a fixed placeholder string, and any other value is passed
		// to the view as is.
		if ("".equals(title)) {
			titleText.setText("\ufffd\ufffd\ufffd\ufffd");
		} else {
			titleText.setText(title);
		}
		return this;
	}

	public AlertDialogBuilder setMessage(String msg) {
		hasMessage = true;
		if ("".equals(msg)) {
			messageText.setText("\ufffd\ufffd\ufffd\ufffd");
		} else {
			messageText.setText(msg);
		}
		return this;
	}

	public AlertDialogBuilder dismiss(boolean editable) {
		dialog.dismiss();
		return this;
	}

	public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
		// 按钮
		hasPositive = true;
		if ("".equals(text)) {
			posButton.setText("\u0237\ufffd\ufffd");
		} else {
			posButton.setText(text);
		}
		// The wrapper calls the caller's listener first and then dismisses, so the listener runs
		// while the dialog is still showing. The listener must not be null.
		posButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
		// 按钮
		hasNegative = true;
		if ("".equals(text)) {
			negButton.setText("\u0221\ufffd\ufffd");
		} else {
			negButton.setText(text);
		}
		// Uses the same call-then-dismiss wrapper as the positive button, so this listener must
		// not be null either.
		negButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * 所有控件初始化完毕后会调用Dialog控件的是否显示或隐藏的方法;
	 */
	private void applyVisibility() {
		// This method only turns views on. build has already set every part to GONE, so calling it
		// again after more setters only adds parts.
		if (hasTitle) {
			titleText.setVisibility(View.VISIBLE);
		}
		if (hasMessage) {
			messageText.setVisibility(View.VISIBLE);
		}
		// Both buttons show with the divider between them; a single button shows alone.
		if (hasPositive && hasNegative) {
			posButton.setVisibility(View.VISIBLE);
			// Paired buttons switch to the left and right selector backgrounds, while a lone
			// button keeps the layout's own background.
			posButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
			negButton.setVisibility(View.VISIBLE);
			negButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
			lineView.setVisibility(View.VISIBLE);
		} else if (hasPositive) {
			posButton.setVisibility(View.VISIBLE);
		} else if (hasNegative) {
			negButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Visibility is applied here rather than in the setters, so the setters can be called in any
	 * order between build and show.
	 */
	public void show() {
		applyVisibility();
		dialog.show();
	}
}
