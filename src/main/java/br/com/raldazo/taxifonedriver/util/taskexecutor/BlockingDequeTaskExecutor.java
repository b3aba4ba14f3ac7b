/*
 * Runs tasks one at a time on a single worker thread that takes them from a blocking deque.
 * doInBackground runs on the worker, while onPreExecute, onComplete and cancellation callbacks are
 * posted to the main thread. getInstance creates the singleton and starts its worker. The timed
 * queue can interrupt a task still running after the delay and start a fresh worker, or drop a
 * task still waiting.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class BlockingDequeTaskExecutor extends TaskExecutor {
	private static final String TAG = BlockingDequeTaskExecutor.class.getSimpleName();

	private static BlockingDequeTaskExecutor instance;
	
	private LinkedBlockingDeque<Task> queue = new LinkedBlockingDeque<>();
	
	private volatile Thread thread;
	/**
	 * Set while the worker runs a task and cleared afterwards; the timeout check and isQueued read
	 * it from other threads.
	 */
	private Task currentTask;
	
	
	public static synchronized BlockingDequeTaskExecutor getInstance() {
		if(instance == null) {
			instance = new BlockingDequeTaskExecutor();
			instance.consumeTasks();
		}

		return instance;
	}
	
	
	@Override
	public void queue(Task task) {
		addTask(task);
	}
	
	@Override
	public void queue(final Task task, long runCancelTaskIfStillQueuedAfterMillis) {
		addTask(task);
		
		// Runs on the main thread after the delay; a task that has already finished matches
		// neither branch and is left alone.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if(task == currentTask) {
					if(thread != null && !thread.isInterrupted()) {
						thread.interrupt();
					}
					
					consumeTasks();
				}
				else if(queue.contains(task)) {
					queue.remove(task);
					
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							task.onCancelled();
						}
					});
				}
			}
		}, runCancelTaskIfStillQueuedAfterMillis);
	}
	
	private void addTask(Task task) {
		queue.add(task);
		
		consumeTasks();
	}
	
	/**
	 * Synchronized so that callers on several threads start at most one worker while the current
	 * one is alive and not interrupted. A worker replaced here ends once its task returns.
	 */
	private synchronized void consumeTasks() {
		if(thread == null || thread.isInterrupted()) {
			thread = new Thread() {
				public void run() {
					while(thread == this) {
						executeNextTask();
					}
				}
			};
			
			thread.start();
		}
	}
	
	private void executeNextTask() {
		try {
			// Blocks until a task is available; an interrupt during this wait lands in the outer
			// catch.
			currentTask = queue.take();
			
			final Task task = currentTask;
			
			try {
				// onPreExecute is only posted, so it may run on the main thread after
				// doInBackground has started.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(task != null) {
							task.onPreExecute();
						}
					}
				});
				
				final Object result = task.doInBackground();

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							task.onComplete(result);
						}
						catch(Exception e) {
							Log.e(TAG, "erro inesperado", e);
						}
					}
				});
				
			} catch (final Exception e) {
				// Any failure of the task, including an interrupt from the timeout, goes to
				// onError on the worker thread, and onComplete is not posted.
				Log.e(TAG, "erro inesperado", e);
				
				if(task != null) {
					task.onError(e);
				}
			}
			finally {
				currentTask = null;
			}
		} catch (final InterruptedException e) {
			Log.e(TAG, "thread interrompida");
			
			// A worker that consumeTasks has replaced ends at its loop's check, leaving its
			// successor's reference alone; one not replaced goes on taking tasks.
			
			final Task task = currentTask;
			
			if(task != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						task.onCancelled();
						task.onError(e);
					}
				});
			}
			
			currentTask = null;
		}
	}

	@Override
	public void removeAllNotRunning(String tag) {
		// Matches are copied out first so the deque is not changed during iteration; each removed
		// task hears of its cancellation on the main thread.
		List<Task> queueCopy = new ArrayList<>();
		
		for(Task task : queue) {
			if(task.getTag().equals(tag)) {
				queueCopy.add(task);
			}
		}
		
		for(final Task task : queueCopy) {
			Log.d(TAG, "removendo task; tag: " + task.getTag());
			
			queue.remove(task);
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					task.onCancelled();
				}
			});
		}
	}

	@Override
	public boolean isQueued(String tag) {
		// Read once into a local so the null check and getTag see the same task even if the worker
		// clears the field in between.
		Task currentTask = this.currentTask;
		
		if(currentTask != null && currentTask.getTag().equals(tag)) {
			return true;
		}
		
		for(Task task : queue) {
			if(task.getTag().equals(tag)) {
				return true;
			}
		}
		
		return false;
	}
}
