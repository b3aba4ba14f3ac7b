package br.com.raldazo.taxifonedriver.util.taskexecutor;

import br.com.raldazo.taxifonedriver.service.Preferences;

/**
 * Runs Task objects off the main thread. getInstance hands out the executor named by the
 * serviceExecutor preference: "parallel" gives the AsyncTask-based one, anything else (the default
 * "serial") the single-worker deque, which also honours the cancel timeout.
 */
public abstract class TaskExecutor {

    public static TaskExecutor getInstance() {
        String serviceExecutor = Preferences.getInstance().getServiceExecutor();

        if (Preferences.SERVICE_EXECUTOR_PARALLEL.equals(serviceExecutor)) {
            return AsyncTaskTaskExecutor.getInstance();
        }

        return BlockingDequeTaskExecutor.getInstance();
    }

    public abstract void queue(Task task);

    public abstract void queue(Task task, long runCancelTaskIfStillQueuedAfterMillis);

    public abstract void removeAllNotRunning(String tag);

    public abstract boolean isQueued(String tag);


    /**
     * doInBackground runs on the executor's worker; the other callbacks do nothing unless
     * overridden. The tag identifies queued tasks and is never null.
     */
    public static abstract class Task<T> {

        public void onPreExecute() {
        }

        public abstract T doInBackground();

        public void onComplete(T result) {
        }

        public void onCancelled() {
        }

        public void onError(Throwable throwable) {
        }

        public String getTag() {
            return getClass().getName();
        }
    }
}
