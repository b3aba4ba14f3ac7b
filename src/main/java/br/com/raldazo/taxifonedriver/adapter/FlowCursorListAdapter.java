package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raizlabs.android.dbflow.list.FlowCursorList;

/**
 * One row per item of the cursor list, inflated from the given layout; positions are the
 * cursor's, so the screens read the tapped item from the same list.
 */
abstract class FlowCursorListAdapter<T> extends BaseAdapter {

    private final FlowCursorList<T> list;
    private final int layoutResId;
    private final Context context;

    FlowCursorListAdapter(FlowCursorList<T> list, int layoutResId, Context context) {
        this.list = list;
        this.layoutResId = layoutResId;
        this.context = context;
    }

    @Override
    public int getCount() {
        return (int) list.getCount();
    }

    @Override
    public Object getItem(int position) {
        return list.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }

        bindView(view, list.getItem(position));
        return view;
    }

    protected abstract void bindView(View view, T item);
}
