package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.raldazo.taxifonedriver.message.PendenciesMessage;

import java.util.List;

public class PendencyAdapter extends BaseAdapter {

    public PendencyAdapter(List<PendenciesMessage.Pendency> list, Context context) {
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
