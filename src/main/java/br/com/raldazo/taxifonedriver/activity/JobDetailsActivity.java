/*
 * Lists jobs of type NORMAL created since the moment DateBuilder yields after firstMoment() moved
 * thirty days back. A null status filter is passed, and the screen reuses the job history layout
 * and JobHistoryAdapter. The cursor-backed list is loaded once in onCreate and closed in
 * onDestroy, so the adapter reads from it for the activity's whole life.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.adapter.JobHistoryAdapter;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

public class JobDetailsActivity extends MessageAwareActivity {
    private static final String TAG = JobDetailsActivity.class.getSimpleName();

    private TextView noItemTextView;
    private ListView jobListView;

    /**
     * Opened in onCreate and it must stay open while the adapter reads from it. onDestroy closes
     * it.
     */
    private FlowCursorList<Job> jobList;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.job_history_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        noItemTextView = findViewById(R.id.noItemTextView);
        jobListView = findViewById(R.id.jobListView);

        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

            jobList = Job.findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(new DateBuilder().firstMoment().plusDays(-30).build(), null, new String[]{"NORMAL"});
        // The "no items" text stays visible unless the query returned at least one row.
        if (!jobList.isEmpty()) {
            noItemTextView.setVisibility(View.GONE);
            jobListView.setAdapter(new JobHistoryAdapter(jobList, this));
        }
        jobListView.setAdapter(new JobHistoryAdapter(jobList, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
