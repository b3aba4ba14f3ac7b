/*
 * Fills each row of the job history list from one Job in a DBFlow cursor list. The base adapter
 * inflates or reuses the row view and passes it here along with the job at that position.
 */
package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;

import com.raizlabs.android.dbflow.list.FlowCursorList;

/**
 * One row per job of the cursor list.
 */
public class JobHistoryAdapter extends FlowCursorListAdapter<Job> {

    public JobHistoryAdapter(FlowCursorList<Job> list, Context context) {
        // The row layout is fixed to job_history_item, and bindView finds its TextViews by id.
        super(list, R.layout.job_history_item, context);
    }

    /**
     * A null creation date, client or total price shows as empty text. Dates read dd/MM/yyyy
     * HH:mm. The price keeps two decimals in the locale LocaleUtil returns, so 12.5 becomes "R$
     * 12.50" or "R$ 12,50" depending on that locale's decimal separator.
     */
    @Override
    protected void bindView(View view, Job job) {
        ((TextView) view.findViewById(R.id.qruTextView)).setText("Corrida " + job.getQru());
        ((TextView) view.findViewById(R.id.createdAtTextView)).setText(job.getCreatedAt() == null ? "" : DateBuilder.format(job.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        ((TextView) view.findViewById(R.id.clientTextView)).setText(job.getClient() == null ? "" : job.getClient());
        ((TextView) view.findViewById(R.id.statusTextView)).setText(job.getStatus());
        ((TextView) view.findViewById(R.id.totalPriceTextView)).setText(job.getTotalPrice() == null ? "" : String.format(LocaleUtil.getCurrent(view.getContext()), "R$ %.2f", job.getTotalPrice()));
    }
}
