/*
 * Lists pending rides from the list held by OnPendenciesMessageAction, and redraws whenever a
 * PendenciesMessage arrives, beeping when the count changes. Tapping a ride asks for confirmation
 * and then posts a select-pendency message carrying its qru in the background, reporting the
 * result with a toast. The pendencies field feeds the adapter and is indexed by the click handler,
 * so both always see the same list.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.adapter.PendencyAdapter;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.List;

public class PendencyListActivity extends MessageAwareActivity {
	private static final String TAG = PendencyListActivity.class.getSimpleName();

	/**
	 * Replaced on each update rather than edited, and passed straight to the adapter, so a click
	 * position indexes the rows as displayed.
	 */
	private List<PendenciesMessage.Pendency> pendencies;

	private TextView noItemTextView;
	private ListView itemsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pendency_list_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		noItemTextView = findViewById(R.id.noItemTextView);
		itemsListView = findViewById(R.id.itemsListView);
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pendency is captured now, so the confirmation acts on the tapped row even if
				// the list is replaced meanwhile.
				final PendenciesMessage.Pendency pendency = pendencies.get(position);
				new TaxifoneAlertDialogBuilder(PendencyListActivity.this)
						.setTitle(R.string.attention)
						.setMessage("Confirma a seleção da corrida?")
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectPendency(pendency);
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		});

		// Read once here so the screen shows the current list before any message arrives.
		pendencies = OnPendenciesMessageAction.getPendencies();
		showPendencies();
	}

	/**
	 * Posts under a progress dialog limited by the HTTP total timeout. Success shows a fixed toast
	 * and failure shows the response's error text; the list itself is not changed here.
	 */
	private void selectPendency(final PendenciesMessage.Pendency pendency) {
		TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(PendencyListActivity.this, "Carregando...") {
			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				return RemoteService.postMessage(new MessageBuilder(activity).createSelectPendencyMessage(pendency.getQru()), activity);
			}

			@Override
			public void onCompleteOverride(RemoteServiceResponse response) {
				if (response.isSuccess()) {
					Toast.makeText(activity, "Pendência selecionada com sucesso.", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(activity, response.getErrorMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}
		}, Preferences.getInstance().getHttpTotalTimeout());
	}

	private void showPendencies() {
		// The empty-state text shows only for an empty list; the adapter is set in both cases.
		noItemTextView.setVisibility(pendencies.isEmpty() ? View.VISIBLE : View.GONE);

		itemsListView.setAdapter(new PendencyAdapter(pendencies, this));
	}

	@Override
	protected void onMessage(Message messageObject) {
		if (messageObject instanceof PendenciesMessage) {
			List<PendenciesMessage.Pendency> newPendencies = OnPendenciesMessageAction.getPendencies();

			// Beeps only when the size differs: 3 to 4 rides beeps, while swapping one ride for
			// another keeps 3 and stays silent.
			if (pendencies.size() != newPendencies.size()) {
				SoundService.play(R.raw.beep3, this);
			}

			pendencies = newPendencies;
			showPendencies();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
