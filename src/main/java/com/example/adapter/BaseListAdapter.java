/*
 * Base for list adapters. getView inflates the row layout only when there is no recycled view,
 * asks the subclass for a holder, and stores it in the view's tag. Recycled views reuse that
 * holder, and every call ends in bindViewHolder with the item and position. The data list is
 * shared with the caller, not copied.
 */
package com.example.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：每行只加载一次布局并建一次 ViewHolder（存在行视图的 tag 中），复用时直接绑定数据。
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected List<?> datas;
    private int layoutResId;
    private LayoutInflater inflater;

    public BaseListAdapter(Context context, @LayoutRes int layoutResId, List<?> datas) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never called on it by the list.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // A new row is inflated without attaching it to the parent. Its holder is created once and
        // stored as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = createViewHolder(parent, convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view must have come from this adapter, since the cast assumes its tag is
            // a BaseViewHolder.
            holder = (BaseViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so the subclass must reset every view state
        // it sets.
        bindViewHolder(holder, getItem(position), position);
        return convertView;
    }

    /**
     * 为新加载的行视图建 ViewHolder
     */
    protected abstract BaseViewHolder createViewHolder(ViewGroup parent, View convertView);

    /**
     * 把第 position 条数据绑定到行上
     */
    protected abstract void bindViewHolder(BaseViewHolder holder, Object data, int position);

    /**
     * Subclasses add their own view fields. itemView lets them attach row-level listeners.
     */
    public static class BaseViewHolder {
        public final View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
