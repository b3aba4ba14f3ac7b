/*
 * Runs tasks as Android AsyncTasks on the shared serial executor, so they run one at a time in the
 * order they were queued. Each task is wrapped in an ExecutorAsyncTask and kept in asyncTasks from
 * queueing until it finishes or is cancelled; isQueued and removeAllNotRunning search that list.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AsyncTaskTaskExecutor extends TaskExecutor {
	private static final String TAG = AsyncTaskTaskExecutor.class.getSimpleName();

	private static AsyncTaskTaskExecutor instance;
	
	/**
	 * Synchronized because callers add tasks while the main-thread callbacks remove them.
	 */
	private List<ExecutorAsyncTask> asyncTasks = Collections.synchronizedList(new ArrayList<ExecutorAsyncTask>());
	
	
	public static synchronized AsyncTaskTaskExecutor getInstance() {
		if(instance == null) {
			instance = new AsyncTaskTaskExecutor();
		}

		return instance;
	}
	
	
	@Override
	public void queue(Task task) {
		addTask(task);
	}

	@Override
	public void queue(Task task, long runCancelTaskIfStillQueuedAfterMillis) {
		addTask(task);
	}

	private void addTask(Task task) {
		ExecutorAsyncTask asyncTask = new ExecutorAsyncTask(task);
		
		asyncTasks.add(asyncTask);
		
		asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	@Override
	public void removeAllNotRunning(String tag) {
		// Matches are collected first and removed afterwards so that the list does not change
		// while it is being iterated; tasks whose doInBackground has set started are left alone.
		List<ExecutorAsyncTask> tasksToRemove = new ArrayList<>();
		
		for(ExecutorAsyncTask task : asyncTasks) {
			if(!task.started && task.getTask().getTag().equals(tag)) {
				tasksToRemove.add(task);
			}
		}
		
		for(ExecutorAsyncTask asyncTask : tasksToRemove) {
			asyncTasks.remove(asyncTask);
			
			// The serial executor then skips it, and its onCancelled tells the task on the main
			// thread.
			asyncTask.cancel(false);
		}
	}

	@Override
	public boolean isQueued(String tag) {
		for(ExecutorAsyncTask task : asyncTasks) {
			if(task.getTask().getTag().equals(tag)) {
				return true;
			}
		}
		
		return false;
	}
	

	private class ExecutorAsyncTask extends AsyncTask<Void, Void, Object> {
		private Task task;
		/**
		 * Written on the background thread when the work starts and read by removeAllNotRunning on
		 * another thread, hence volatile.
		 */
		private volatile boolean started;
		
		public ExecutorAsyncTask(Task task) {
			this.task = task;
		}
		
		@Override
		protected void onPreExecute() {
			task.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			started = true;
			try {
				return task.doInBackground();
			}
			catch(Exception e) {
				Log.e(TAG, "erro inesperado", e);
				
				task.onError(e);
				
				return null;
			}
		}
		
		@Override
		protected void onCancelled() {
			asyncTasks.remove(this);
			
			task.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			asyncTasks.remove(this);
			
			try {
				if(isCancelled()) {
					task.onCancelled();
				}
				else {
					task.onComplete(result);
				}
			}
			catch(Exception e) {
				Log.e(TAG, "erro inesperado", e);
			}
		}
		
		public Task getTask() {
			return task;
		}
	}
}
