/*
 * Shows recent NORMAL jobs created from thirty days before DateBuilder's first moment. Sem
 * Resposta, Recebida and Cancelada are passed as the status-not-in argument. Tapping a job opens
 * JobActivity for it. The query runs in onResume, so the list is rebuilt each time the screen
 * comes back to the front, for example after JobActivity changes a job. The previous cursor list
 * is closed before it is replaced.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.adapter.JobHistoryAdapter;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

public class JobHistoryActivity extends MessageAwareActivity {
    private static final String TAG = JobHistoryActivity.class.getSimpleName();

    private TextView noItemTextView;
    private ListView jobListView;

    private FlowCursorList<Job> jobList;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.job_history_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        noItemTextView = findViewById(R.id.noItemTextView);
        jobListView = findViewById(R.id.jobListView);

        // The list has no adapter, and so no rows to tap, until onResume has set jobList. Each
        // position indexes straight into the cursor list.
        jobListView.setOnItemClickListener((parent, view, position, id) -> {

            final Job job = jobList.getItem(position);

            // Taps on jobs with these three statuses do nothing. Any other status opens the job
            // screen by its qru.
            if(job.getStatus().equals("Rejeitada") || job.getStatus().equals("Cancelada") || job.getStatus().equals("Recebida")){
                return;
            }
            startActivity(JobActivity.intent(job.getQru(), this));

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

            // jobList is null only on the first resume. Later resumes close the old cursor before
            // running the new query.
            if (jobList != null) {
                jobList.close();
            }
            jobList = Job.findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(new DateBuilder().firstMoment().plusDays(-30).build(), new String[]{"Sem Resposta", "Recebida", "Cancelada"}, new String[]{"NORMAL"});
            if (!jobList.isEmpty()) {
                noItemTextView.setVisibility(View.GONE);
            }
            jobListView.setAdapter(new JobHistoryAdapter(jobList, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This closes the cursor held by the list from the most recent onResume; earlier ones
        // were closed as it replaced them.
        jobList.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
