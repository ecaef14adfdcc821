/*
 * Definition picker popup placed next to a view. The three-argument constructor inflates
 * pop_video_definition, configures a wrap-content focusable window, pre-measures it and binds the
 * videos through PopupDefinitionAdapter. showAtAnchor places the popup at the anchor's screen x
 * and 110 px above its top. A tapped row dismisses the popup and reports its index, and a touch
 * released outside the list's edges also dismisses it.
 */
package com.example.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.example.Bean.VideoBean;
import com.example.adapter.BaseListAdapter;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.util.List;

public   class SwitchVideoPopupWindow extends PopupWindow {

	private View contentView;

	private OnPopupDefinitionSelectedListener listener;

	private ListView listView = null;
	private PopupDefinitionAdapter adapter;

	private List<VideoBean> videos;

	private Context context;
	/**
	 * Filled in showAtAnchor from the measured size of contentView and then logged.
	 */
	private int contentHeight;
	private int contentWidth;



	/**
	 * This constructor leaves contentView, listView and listener unset, so showAtAnchor needs an
	 * instance built with the three-argument constructor.
	 */
	public SwitchVideoPopupWindow(Context context) {
		super(context);
		this.context = context;
	}

	public SwitchVideoPopupWindow(Context context, List<VideoBean> videos, OnPopupDefinitionSelectedListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// The order matters: setupWindow and setupList use contentView and listView, which
		// inflateContent assigns.
		inflateContent(context);
		setupWindow();
		setupList(context, videos);
	}

	private void setupWindow() {
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AppTheme);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);

		// measure(0, 0) passes UNSPECIFIED specs in both directions, which gives the content's
		// natural size for getMeasuredWidth and getMeasuredHeight before the popup is shown.
		contentView.measure(0,0);
		//contentView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A release outside the list's left, top, right or bottom edge dismisses the
				// popup. For example, with edges at 20, 10, 300 and 400, a release at (350, 50)
				// dismisses and one at (100, 50) does not.
				int top = contentView.findViewById(R.id.lv_switch_video_definition).getTop();
				int bottom = contentView.findViewById(R.id.lv_switch_video_definition).getBottom();
				int left = contentView.findViewById(R.id.lv_switch_video_definition).
						getLeft();
				int right = contentView.findViewById(R.id.lv_switch_video_definition).
						getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if(event.getAction()== MotionEvent.ACTION_UP){
					if(y<top || y>bottom || x<left || x>right){
						dismiss();
					}
				}
				return true;
			}
		});
	}

	private void inflateContent(Context context) {
		contentView = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_video_definition, null);
		listView = ((ListView) contentView.findViewById(R.id.lv_switch_video_definition));
		setContentView(contentView);
	}

	private void setupList(Context context, List<VideoBean> videos) {
		adapter = new PopupDefinitionAdapter(this.context, R.layout.switch_video_dialog_item, videos);
		listView.setAdapter (adapter);
		listView.setOnItemClickListener(new PopupItemClickListener());
	}

	public void showAtAnchor(View v) {
		int[] location = new int[2];
		contentHeight = contentView.getMeasuredHeight();
		contentWidth = contentView.getMeasuredWidth();
		v.getLocationOnScreen(location);
		LogUtils.e("pop",contentHeight+";"+contentWidth);
		// With NO_GRAVITY the x and y values are offsets from the screen's top-left corner; e.g.
		// an anchor at (40, 900) puts the popup's top-left corner at (40, 790).
		showAtLocation(v,
				Gravity.NO_GRAVITY,
				location[0],
				location[1] - 110);

	}


	private class PopupDefinitionAdapter extends BaseListAdapter {

		@Override
		protected void bindViewHolder(BaseViewHolder holder, Object data, int position) {
			bindItem(((PopupDefinitionHolder)holder), ((VideoBean)data), position);
		}

		@Override
		protected BaseViewHolder createViewHolder(ViewGroup parent, View convertView) {
			return createHolder(parent, convertView);
		}

		public PopupDefinitionAdapter(Context context, @LayoutRes int layoutResId, List<VideoBean> datas) {
			super(context, layoutResId, datas);
		}

		protected PopupDefinitionHolder createHolder(ViewGroup parent, View convertView) {
			return new PopupDefinitionHolder(convertView);
		}

		protected void bindItem(PopupDefinitionHolder holder, VideoBean bean, int position) {
			if (bean.getQuality() != null) {
				// Uses the same labelling as the dialog adapter: "20" is tested before "10", and
				// null or neither leaves the text unchanged.
				if (bean.getQuality().contains ("20") ) {
					holder.qualityText.setText("高清");
				} else if (bean.getQuality().contains("10")) {
					holder.qualityText.setText ("标清");
				}
			}
		}

		public class PopupDefinitionHolder extends BaseViewHolder {
			private TextView qualityText;

			public PopupDefinitionHolder(View itemView) {
				super(itemView);
				qualityText = ((TextView) itemView.findViewById(R.id.tv_video_switch_dialog));
			}
		}
	}


	private class PopupItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


			// Dismisses first, then reports the row index, which matches the index in the videos
			// list passed to the constructor.
			dismiss();
			listener.onPopupDefinitionSelected(position);

		}
	}

	/**
	 * The caller implements this to learn which definition index was chosen.
	 */
	public interface OnPopupDefinitionSelectedListener {
		void onPopupDefinitionSelected(int position);
	}

}
