/*
 * Keeps a process-wide, newest-first buffer of at most 500 log lines and shows it as a list on
 * this screen. Other code appends through the static addLog overloads, and the Message overloads
 * build a prefixed line before calling the String one. When a screen exists, addLog posts a
 * refresh to the main thread, and listItems rebuilds the adapter from a snapshot of the buffer.
 * The menu also queues two background tasks on TaskExecutor, a connectivity test and a status
 * message send, each reporting by toast and limited by the configured HTTP total timeout.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogListActivity extends MessageAwareActivity {
	
	private static final String TAG = LogListActivity.class.getSimpleName();

	/**
	 * Set by the constructor so the static addLog can refresh the list of the most recently
	 * created screen; cleared when that screen is destroyed.
	 */
	private static LogListActivity instance;
	
	/**
	 * Index 0 holds the newest entry. The buffer is shared by every screen and guarded by the
	 * class lock, which both addLog(String) and the copy in listItems take.
	 */
	private static final ArrayList<String> logs = new ArrayList<String>();

	private ListView listView;
	
	private Menu menu;
	
	public LogListActivity() {
		super();
		instance = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.log_list_activity);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		listView = findViewById(R.id.listView);
		
		listItems();
		
	}

	public void listItems() {
		
		// The adapter gets a copy of the buffer, so later addLog calls show up only after
		// listItems runs again. The copy holds addLog's lock, so no entry changes under it.
		ArrayAdapter<String> adapter;
		synchronized (LogListActivity.class) {
			adapter = new ArrayAdapter<String>(LogListActivity.this, android.R.layout.simple_list_item_1, logs.toArray(new String[0]));
		}
		
		listView.setAdapter(adapter);
		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen is no longer refreshed nor kept in memory by the static field.
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.log_list_menu, menu);
		this.menu = menu;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		else if (id == R.id.internet_test_action) {
			executeInternetTestAndShow();
			return true;
		}
		else if (id == R.id.send_status_message_action) {
			sendStatusMessage();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
		
	}

	/**
	 * result[0] is the platform network check; result[1] is true only if a connection to a fixed
	 * URL opens within the configured connect timeout, since any exception leaves it false.
	 */
	private void executeInternetTestAndShow() {
		TaskExecutor.getInstance().queue(new TaskExecutor.Task<Boolean[]>() {
			
			@Override
			public Boolean[] doInBackground() {
				
				Boolean[] result = new Boolean[2];
				
				result[0] = DeviceUtil.isNetworkConnected(LogListActivity.this);
				
				boolean domainResult = false;
				
				HttpURLConnection urlc = null;
				try {
					URL url = new URL("http://www.google.com.br/");
					urlc = (HttpURLConnection) url.openConnection();
					urlc.setConnectTimeout(Preferences.getInstance().getHttpConnectTimeout());
					// Only the connection is opened and no response is read, so reachability is
					// all this proves.
					urlc.connect();
					domainResult = true;
				}
				catch (Exception e) {
					// OK.
				}
				finally {
					if (urlc != null) {
						// Runs whether connect succeeded or threw, so the connection is released
						// in both cases.
						urlc.disconnect();
					}
				}

				result[1] = domainResult;
				
				return result;
				
			}
			
			@Override
			public void onComplete(Boolean[] result) {
				
				String text = "Conexão com Internet:\nAPI Android: " + result[0] + "\nAcessar domínio: " + result[1];
				
				Toast.makeText(LogListActivity.this, text, Toast.LENGTH_SHORT).show();
				
			}
			
		}, Preferences.getInstance().getHttpTotalTimeout());
	}
	
	/**
	 * Posts a status message carrying "LIVRE" off the main thread, then toasts either a
	 * confirmation or the generic send error, depending on response.isSuccess().
	 */
	private void sendStatusMessage() {
		
		TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
			
			@Override
			public RemoteServiceResponse doInBackground() {
				
				Message message = new MessageBuilder(LogListActivity.this).createStatusMessage("LIVRE");
				
				return RemoteService.postMessage(message, LogListActivity.this);
				
			}
			
			@Override
			public void onComplete(RemoteServiceResponse response) {
				if (response.isSuccess()) {
					Toast.makeText(LogListActivity.this, "Alteração de status para LIVRE solicitada.", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(LogListActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
				}
			}
			
		}, Preferences.getInstance().getHttpTotalTimeout());
		
	}
	
	/**
	 * Being static synchronized, this locks LogListActivity.class, the same lock used for the copy
	 * in listItems.
	 */
	public static synchronized void addLog(String text) {
		
		logs.add(0, text);
		
		// Each call adds one entry, so this removes at most the single oldest one, for example
		// when the 501st line arrives.
		while (logs.size() > 500) {
			logs.remove(logs.size() - 1);
		}
		
		if (instance != null) {
			
			// addLog may be called from any thread, but listItems touches the ListView, so the
			// refresh must run on the main looper.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The screen may have been destroyed since the post.
					if (instance != null) {
						instance.listItems();
					}
				}
			});
			
		}

	}
	
	public static void addLog(Message message, String text) {
		addLog(message, text, null);
	}
		
	public static void addLog(Message message, String text, Throwable error) {
		
		// A new formatter is made per call because SimpleDateFormat is not thread-safe and this
		// method may run on several threads.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		
		Preferences preferences = Preferences.getInstance();
		
		// The line has the form "[time | message class | message id | executor | rot sim/não]
		// text".
		StringBuilder builder = new StringBuilder()
				.append("[")
				.append(timeFormat.format(new Date()))
				.append(" | ")
				.append(message.getClass().getSimpleName())
				.append(" | ")
				.append(message.getHeader().getMessageId())
				.append(" | ")
				.append(preferences.getServiceExecutor())
				.append(" | ")
				.append("rot ")
				.append(preferences.getRotateServers() ? "sim" : "não")
				.append("] ")
				.append(text);
		
		// The error adds " - Type: message", and a null message appears as "null".
		if (error != null) {
			
			builder
				.append(" - ")
				.append(error.getClass().getSimpleName())
				.append(": ")
				.append(error.getMessage());
			
		}
		
		LogListActivity.addLog(builder.toString());	
		
	}
	
	
}
