/*
 * Shows a grid of built-in head images in a full-width popup. loadData wraps each drawable id from
 * headImages in a map under "image", and a SimpleAdapter binds that key to the iv_default view of
 * each cell. Item clicks go to the caller's listener, and a touch released above the panel
 * dismisses the popup.
 */
package com.example.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.fenvatec.zhuzhiyishi.Activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 选择默认头像
 */
public class DefaultHeadPopupWindow extends PopupWindow {

    private View contentView;
    private SimpleAdapter adapter;

    /**
     * Holds 18 drawable ids, and the adapter position of a clicked cell indexes this array in the
     * same order.
     */
    private int[] headImages = {R.drawable.head1, R.drawable.head2, R.drawable.head3,
            R.drawable.head4, R.drawable.head5, R.drawable.head6,
            R.drawable.head7, R.drawable.head8, R.drawable.head9,
            R.drawable.head10,R.drawable.head11,R.drawable.head12,
            R.drawable.head13,R.drawable.head14,R.drawable.head15,
            R.drawable.head16,R.drawable.head17,R.drawable.head18};


    private List<Map<String, Object>> headData = new ArrayList<>();
    private GridView gridView;


    public DefaultHeadPopupWindow(Context context, AdapterView.OnItemClickListener listener) {
        super(context);

        //引入窗口配置文件
        contentView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_default_images, null);
        //找控件
        gridView = (GridView) contentView.findViewById(R.id.pop_gv_head_default);
        //给gridView填充数据
        headData = new ArrayList<>();

        // loadData appends to headData and returns that same list, so the field and the adapter
        // share one 18-entry list.
        headData = loadData();
        // SimpleAdapter treats an Integer bound to an ImageView as a drawable resource id.
        String[] from = {"image"};
        int[] to = {R.id.iv_default};
        adapter = new SimpleAdapter(context, headData, R.layout.default_head_items, from, to );

        //设置适配器
        gridView.setAdapter(adapter);
        // The listener receives the AdapterView position, from 0 to 17, which matches the index in
        // headImages.
        gridView.setOnItemClickListener(listener);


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

                // A touch released above the panel's top dismisses the popup; e.g. with the top at
                // 300, a release at y = 80 dismisses it.
                int top = contentView.findViewById(R.id.layout_back_pop).getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<top){
                        dismiss();
                    }
                }
                // Every touch that reaches contentView directly is consumed.
                return true;
            }
        });
    }


    /**
     * Each call appends 18 more maps to the shared list, so a second call would show every head
     * image twice.
     */
    public List<Map<String, Object>> loadData() {
        for (int i = 0; i < headImages.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", headImages[i]);
            headData.add(map);
        }
        //给adapter供数据

        return headData;
    }

}
