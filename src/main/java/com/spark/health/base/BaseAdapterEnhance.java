/*
 * Serves as a generic list adapter over a List<T> with one row layout, where subclasses only fill
 * in a row through bindData. getView reuses recycled rows together with their ViewHolder, which
 * caches child views by id so each lookup happens once per row view. updateRes, addDataRes and
 * removeRes change the list and notify the view, and a null list counts as empty.
 */
package com.spark.health.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器: 子类只需在 bindData 中绑定一行数据
 */
public abstract class BaseAdapterEnhance<T> extends BaseAdapter {

    private Context context;
    private int layoutId;
    /**
     * May be null until updateRes or addDataRes supplies a list.
     */
    private List<T> datas;

    public BaseAdapterEnhance(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    public abstract void bindData(int position, ViewHolder holder, T item);

    /**
     * 替换数据 (保留调用者的列表对象)
     */
    public void updateRes(List<T> list) {
        // Stores the caller's list itself, so addDataRes later appends into that same object.
        this.datas = list;
        notifyDataSetChanged();
    }

    /**
     * 追加数据 (分页加载)
     */
    public void addDataRes(List<T> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // When no list exists yet, appended rows go into a new one.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void removeRes(int position) {
        datas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view never calls getItem on it.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets layout params for the
            // parent's type and the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row brings back the holder whose cached children belong to that row.
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(position, holder, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        /**
         * Keyed by view id; an id with no matching child stores null and is looked up again on the
         * next call.
         */
        private final SparseArray<View> views = new SparseArray<>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        /**
         * The cast is unchecked, so asking for the wrong view type fails with ClassCastException
         * in the caller.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (V) view;
        }
    }
}
