/*
 * Popup menu inflated from pop_back. The refresh, exit and clean-data buttons go to the caller's
 * listener, cancel closes the popup, and a touch released above the menu panel dismisses it. The
 * window is full width and wraps its content height.
 */
package com.example.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenvatec.zhuzhiyishi.Activity.R;

public class BackPopupWindow extends PopupWindow {
	
    private View contentView;
    private Button btnRefresh, btnExit, btnCancel, btnCleanData;


	public BackPopupWindow(Context context, View.OnClickListener listener) {
		super(context);
       
        //引入窗口配置文件
        contentView = ((LayoutInflater) context.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_back, null);

        //设置按钮监听
        btnRefresh = (Button) contentView.findViewById(R.id.btn_main_refresh);
        btnExit = (Button) contentView.findViewById(R.id.btn_exit);
		btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		btnCleanData = (Button) contentView.findViewById(R.id.btn_main_clean_data);
        
        btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//销毁弹出框
				dismiss();
			}
		});
        // The three buttons share one listener, so the caller tells them apart by the clicked
        // view's id.
        btnRefresh.setOnClickListener(listener);
        btnExit.setOnClickListener(listener);
		btnCleanData.setOnClickListener(listener);

        
        //设置弹出窗体的View
        setContentView(contentView);
        
        //设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        
        //设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        //设置弹出窗体可点击
        setFocusable(true);
        
        //设置弹出窗体动画效果
        setAnimationStyle(R.style.AppTheme);
        
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);
        
        //contentView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// Only ACTION_UP is checked, against the panel's top. For example, with the top at
				// 400, a release at y = 150 dismisses the popup and a release at y = 450 does not.
				int top = contentView.findViewById(R.id.layout_back_pop).getTop();
				int y=(int) event.getY();
				if(event.getAction()== MotionEvent.ACTION_UP){
					if(y<top){
						dismiss();
					}				
				}				
				// Returning true marks every touch delivered to contentView as handled, including
				// down and move events.
				return true;
			}
		});
	}	
}
