package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;

import com.raizlabs.android.dbflow.list.FlowCursorList;

public class TextMessageHistoryAdapter extends BaseAdapter {

    public TextMessageHistoryAdapter(FlowCursorList<TextMessageEntity> list, Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
