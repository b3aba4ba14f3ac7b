/*
 * Downloads an APK on a background thread and reports back on the UI thread. doInBackground
 * streams the file into private internal storage and publishes percentages. onProgressUpdate moves
 * the bar and notifies the listener. onPostExecute picks downloadCompleted or updateNotAvailable
 * from the boolean result.
 */
package br.com.raldazo.taxifonedriver.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the APK into the app's internal files under apkFileName, showing the progress on the
 * given bar. Any HTTP status other than 200, or an error, ends in updateNotAvailable.
 */
public class AppUpdateUtil extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = AppUpdateUtil.class.getSimpleName();

    private Activity activity;
    private String apkUrl;
    private String apkFileName;
    private ProgressBar progressBar;
    private AppUpdateUtilListener listener;

    public AppUpdateUtil(Activity activity, String apkUrl, String apkFileName, ProgressBar progressBar, AppUpdateUtilListener listener) {
        this.activity = activity;
        this.apkUrl = apkUrl;
        this.apkFileName = apkFileName;
        this.progressBar = progressBar;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Log.d(TAG, "baixando atualização; url: " + apkUrl);

            HttpRequest request = HttpRequest.get(apkUrl);
            if (!request.ok()) {
                Log.d(TAG, "atualização não disponível; status HTTP: " + request.code());
                return false;
            }

            // contentLength is -1 when the server sends no length, and the total > 0 check then
            // skips progress rather than dividing by zero.
            int total = request.contentLength();
            InputStream in = request.stream();
            // MODE_PRIVATE replaces any earlier file with the same name.
            OutputStream out = activity.openFileOutput(apkFileName, Context.MODE_PRIVATE);

            byte[] buffer = new byte[8192];
            int downloaded = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                downloaded += read;
                if (total > 0) {
                    // Example: 4096 of 8192 bytes gives 4096 * 100 / 8192 = 50.
                    publishProgress(downloaded * 100 / total);
                }
            }
            out.close();
            in.close();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "erro ao baixar atualização", e);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread, so touching the bar is allowed here, unlike in doInBackground.
        progressBar.setProgress(values[0]);
        listener.downloadInProgress();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // false covers both a non-OK status and any exception, so the listener cannot tell the two
        // apart.
        if (success) {
            listener.downloadCompleted();
        } else {
            listener.updateNotAvailable();
        }
    }

    public interface AppUpdateUtilListener {
        void downloadCompleted();

        void updateNotAvailable();

        void downloadInProgress();
    }
}
