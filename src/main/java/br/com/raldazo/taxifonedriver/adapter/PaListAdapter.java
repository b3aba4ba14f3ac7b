/*
 * Feeds a list view with rows built from PaListFragment.PaListItem entries, one row per list
 * element, using the list position as the item id. Each row shows the name, the car count and
 * schedule columns. Which schedule fields fill the third and fourth columns depends on the screen
 * orientation at the time the row is bound. The backing list can be swapped with setPaList, but
 * the adapter never notifies its observers itself, so the caller has to trigger the refresh.
 */
package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.fragment.PaListFragment;

import java.util.List;

public class PaListAdapter extends BaseAdapter {

    private List<PaListFragment.PaListItem> list;
    private Context context;

    /**
     * The list is kept by reference, so changes the caller makes to it appear the next time rows
     * are bound.
     */
    public PaListAdapter(List<PaListFragment.PaListItem> list,
                             Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row passed in by the list view is reused. Only new rows are inflated, with
        // attachToRoot false because the list view attaches rows itself.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.pa_list_item, parent, false);
        }

        // Null counts are written as empty text rather than skipped, so a reused row never keeps a
        // value left over from another item.
        PaListFragment.PaListItem item = (PaListFragment.PaListItem) getItem(pos);
        ((TextView) view.findViewById(R.id.nameTextView)).setText(item.name);
        ((TextView) view.findViewById(R.id.carsTextView)).setText(item.cars == null ? "" : item.cars.toString());
        ((TextView) view.findViewById(R.id.column1TextView)).setText(item.schedule15 == null ? "" : item.schedule15.toString());
        ((TextView) view.findViewById(R.id.column2TextView)).setText(item.schedule30 == null ? "" : item.schedule30.toString());
        // In portrait the third column shows schedule30Plus. Otherwise it shows schedule45, and a
        // fourth column shows schedule45Plus.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((TextView) view.findViewById(R.id.column3TextView)).setText(item.schedule30Plus == null ? "" : item.schedule30Plus.toString());
        } else {
            ((TextView) view.findViewById(R.id.column3TextView)).setText(item.schedule45 == null ? "" : item.schedule45.toString());
            TextView column4TextView = view.findViewById(R.id.column4TextView);
            // findViewById returns null when the inflated layout has no such view, so the fourth
            // column is only set when it is present.
            if (column4TextView != null) {
                column4TextView.setText(item.schedule45Plus == null ? "" : item.schedule45Plus.toString());
            }
        }

        return view;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged. The view only updates once
     * the caller does so.
     */
    public void setPaList(List<PaListFragment.PaListItem> paList) {
        list = paList;
    }
}
