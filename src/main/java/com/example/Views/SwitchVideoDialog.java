/*
 * Definition picker for a list of VideoBean items. show stores the listener and the list, inflates
 * the list layout, binds it through DefinitionAdapter and sizes the window. A tapped row dismisses
 * the dialog and reports its position, and each row's label comes from the item's quality string.
 */
package com.example.Views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Bean.VideoBean;
import com.example.adapter.BaseListAdapter;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.util.List;

public class SwitchVideoDialog extends Dialog {

	private OnDefinitionSelectedListener listener;

	private ListView listView = null;
	private DefinitionAdapter adapter;

	private List<VideoBean> videos;

	private Context context;


	public SwitchVideoDialog(Context context) {
		super(context, R.style.dialog_style);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void show(List<VideoBean> videos, OnDefinitionSelectedListener listener) {
		this.listener = listener;
		this.videos = videos;
		// Content is inflated again on every show call, so each call rebuilds the list from the
		// videos passed in.
		View contentView = LayoutInflater.from(context).inflate(R.layout.switch_video_dialog, null);
		listView = ((ListView) contentView.findViewById(R.id.lv_switch_video_definition));
		setContentView(contentView);
		adapter = new DefinitionAdapter(context, R.layout.switch_video_dialog_item, videos);
		listView.setAdapter (adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The width is 80% of the screen width in pixels, e.g. 1080 gives 864, and the height is
		// left untouched.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		params.width = width;
		window.setAttributes(params);
	}

	/**
	 * The position is the row index, which matches the index in the list passed to show.
	 */
	public interface OnDefinitionSelectedListener {
		void onDefinitionSelected(int position);
	}

	private class DefinitionAdapter extends BaseListAdapter {

		@Override
		protected void bindViewHolder(BaseViewHolder holder, Object data, int position) {
			// The casts assume every holder came from createHolder and every item is a VideoBean.
			bindItem(((DefinitionHolder)holder), ((VideoBean)data), position);
		}

		@Override
		protected BaseViewHolder createViewHolder(ViewGroup parent, View convertView) {
			return createHolder(parent, convertView);
		}

		public DefinitionAdapter(Context context, @LayoutRes int layoutResId, List<VideoBean> datas) {
			super(context, layoutResId, datas);
		}

		protected DefinitionHolder createHolder(ViewGroup parent, View convertView) {
			return new DefinitionHolder(convertView);
		}

		/**
		 * A quality containing "20" is labelled 高清 (high definition); otherwise one containing
		 * "10" is labelled 标清 (standard definition). Because "20" is tested first, "2010" reads as
		 * high definition, and null or neither leaves the text unchanged.
		 */
		protected void bindItem(DefinitionHolder holder, VideoBean bean, int position) {
			if (bean.getQuality() != null) {
				if (bean.getQuality().contains("20")) {
					holder.qualityText.setText ("高清");
				} else if (bean.getQuality().contains("10")) {
					holder.qualityText.setText ("标清");
				}
			}
		}

		public class DefinitionHolder extends BaseViewHolder {
			private TextView qualityText;

			public DefinitionHolder(View itemView) {
				super(itemView);
				qualityText = ((TextView) itemView.findViewById(R.id.tv_video_switch_dialog));
			}
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The dialog is dismissed before the callback runs, and the listener must already have
			// been set by show.
			dismiss();
			listener.onDefinitionSelected(position);

		}
	}
}
