package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;

import com.raizlabs.android.dbflow.list.FlowCursorList;

/**
 * One row per job of the cursor list; positions are the cursor's, so the screens read the tapped
 * job from the same list.
 */
public class JobHistoryAdapter extends BaseAdapter {

    private FlowCursorList<Job> list;
    private Context context;

    public JobHistoryAdapter(FlowCursorList<Job> list, Context context) {
        this.list = list;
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
            view = LayoutInflater.from(context).inflate(R.layout.job_history_item, parent, false);
        }

        Job job = list.getItem(position);
        ((TextView) view.findViewById(R.id.qruTextView)).setText("Corrida " + job.getQru());
        ((TextView) view.findViewById(R.id.createdAtTextView)).setText(job.getCreatedAt() == null ? "" : DateBuilder.format(job.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        ((TextView) view.findViewById(R.id.clientTextView)).setText(job.getClient() == null ? "" : job.getClient());
        ((TextView) view.findViewById(R.id.statusTextView)).setText(job.getStatus());
        ((TextView) view.findViewById(R.id.totalPriceTextView)).setText(job.getTotalPrice() == null ? "" : String.format(LocaleUtil.getCurrent(context), "R$ %.2f", job.getTotalPrice()));

        return view;
    }
}
