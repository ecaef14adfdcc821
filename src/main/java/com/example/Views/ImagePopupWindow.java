/*
 * Image-source popup inflated from pop_image. The gallery and default buttons go to the caller's
 * listener, and cancel dismisses the popup, as does a touch released above the layout_image_pop
 * panel. The window is full width and wraps its content height.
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

/**
 * Description: 选择图片弹窗popupWindow
 */
public class ImagePopupWindow extends PopupWindow {
	
    private View contentView;
    private Button btnGallery, btnCancel, btnDefault;
    private Button btnSpare;

    
	public ImagePopupWindow(Context context, View.OnClickListener listener) {
		super(context);
       
        //引入窗口配置文件
        contentView = ((LayoutInflater) context.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_image, null);

        //设置按钮监听
        btnGallery = (Button) contentView.findViewById(R.id.btn_head_gallery);
        btnCancel = (Button) contentView.findViewById(R.id.btn_head_cancel);
		btnDefault = (Button) contentView.findViewById(R.id.btn_head_default);
        
        btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//销毁弹出框
				dismiss();
			}
		});
        // Both buttons share the listener, and the caller tells them apart by view id,
        // btn_head_gallery versus btn_head_default.
        btnGallery.setOnClickListener(listener);
		btnDefault.setOnClickListener(listener);
        
        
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
				
				// Only ACTION_UP is checked, so dragging out and releasing above the panel's top
				// also dismisses; e.g. with the top at 500, a release at y = 120 dismisses.
				int top = contentView.findViewById(R.id.layout_image_pop).getTop();
				int y=(int) event.getY();
				if(event.getAction()== MotionEvent.ACTION_UP){
					if(y<top){
						dismiss();
					}				
				}				
				// Returning true marks every touch delivered to contentView as handled.
				return true;
			}
		});
	}	
}
