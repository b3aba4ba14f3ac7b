/*
 * Shows the pending jobs from a PendenciesMessage in a list, one platform two-line row per
 * pendency. The description goes on the first line and "Corrida" plus the QRU on the second.
 */
package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.message.PendenciesMessage;

import java.util.List;

/**
 * One row per pending job: its description over its QRU. Positions index the given list, which
 * the screens also use to find the clicked pendency.
 */
public class PendencyAdapter extends BaseAdapter {

    /**
     * The list is stored as given, not copied, so getCount and getView read whatever it holds at
     * the moment the view asks.
     */
    private final List<PendenciesMessage.Pendency> list;
    /**
     * The inflater is built once from the constructor's context and reused for every new row.
     */
    private final LayoutInflater inflater;

    public PendencyAdapter(List<PendenciesMessage.Pendency> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes whenever items shift within the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Otherwise it inflates the two-line layout
        // without attaching it, since the ListView attaches the returned view itself.
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        PendenciesMessage.Pendency pendency = list.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(pendency.getDescription());
        ((TextView) view.findViewById(android.R.id.text2)).setText("Corrida " + pendency.getQru());
        return view;
    }
}
