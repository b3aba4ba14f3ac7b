/*
 * Shrinks an image file and uploads it over FTP, then reports true or false to an optional
 * callback. Builder fills the fields on one task instance and runs it. doInBackground scales the
 * image so its longer side is 800px and writes it as JPEG to a temp file in the activity's cache
 * dir. It then connects with credentials from Preferences, entering or creating each segment of
 * uploadDirectory before uploading under uploadFileName. An exception or a failed directory step
 * gives false.
 */
package br.com.raldazo.taxifonedriver.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.util.Consumer;

import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.ProgressDialogAsyncTask;

import com.adeel.library.easyFTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FtpImageUploadAsyncTask extends ProgressDialogAsyncTask<Boolean> {
    private static final String TAG = FtpImageUploadAsyncTask.class.getSimpleName();

    private File imageFile;
    private String uploadDirectory;
    private String uploadFileName;
    private Consumer<Boolean> onCompleteCallback;

    /**
     * imageFile, uploadDirectory and uploadFileName must be set before execute; a null one throws
     * inside doInBackground and the result is false. The callback is optional.
     */
    public static class Builder {
        private FtpImageUploadAsyncTask task;

        public Builder(Activity activity, String progressMessage) {
            task = new FtpImageUploadAsyncTask(activity, progressMessage);
        }

        public Builder setImageFile(File imageFile) {
            task.imageFile = imageFile;
            return this;
        }

        public Builder setUploadDirectory(String uploadDirectory) {
            task.uploadDirectory = uploadDirectory;
            return this;
        }

        public Builder setUploadFileName(String uploadFileName) {
            task.uploadFileName = uploadFileName;
            return this;
        }

        public Builder setOnCompleteCallback(Consumer<Boolean> onCompleteCallback) {
            task.onCompleteCallback = onCompleteCallback;
            return this;
        }

        public void execute() {
            task.execute();
        }
    }

    public FtpImageUploadAsyncTask(Activity activity, String progressMessage) {
        super(activity, progressMessage);
    }

    @Override
    protected Boolean doInBackground() {
        try {
            // Redimensiona a imagem para que o maior lado tenha 800px, mantendo a proporcao
            InputStream in =  new FileInputStream(imageFile);
            // decodeStream returns null for data it cannot decode, and getWidth then throws, so
            // the result is false.
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            // A square image counts as horizontal; both sides end up 800.
            boolean isVertical = source.getWidth() < source.getHeight();
            int baseSide = isVertical ? source.getHeight() : source.getWidth();
            int decrementSide = isVertical ? source.getWidth() : source.getHeight();
            int baseResolution = 800;
            // Example: a 3000x4000 image is vertical, so baseSide is 4000 and the ratio is 0.2.
            // decreasedSide is round(3000*0.2)=600, giving 600x800. Images smaller than 800 are
            // scaled up, since the ratio exceeds 1.
            float resolutionRatio = ((float) baseResolution) / baseSide;
            int decreasedSide = Math.round(decrementSide * resolutionRatio);
            int width = isVertical ? decreasedSide: baseResolution;
            int height = isVertical ? baseResolution: decreasedSide;
            Bitmap resized = Bitmap.createScaledBitmap(source, width, height, true);
            // File.createTempFile needs a prefix of at least three characters, so a shorter
            // uploadFileName throws and the result is false. A null suffix gives ".tmp".
            File tempFile = File.createTempFile(uploadFileName, null, activity.getCacheDir());
            FileOutputStream os = new FileOutputStream(tempFile);
            resized.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();

            // faz upload do arquivo via FTP
            String host = Preferences.getInstance().getString("ftpHostPref", "ftp.upload.example");
            String login = Preferences.getInstance().getString("ftpLoginPref", "uploader@upload.example");
            String pass = Preferences.getInstance().getString("ftpPasswordPref", "<FTP_PASSWORD>");

            easyFTP ftp = new easyFTP();
            ftp.connect(host, login, pass);
            // Each segment is entered relative to the previous one; a leading slash yields an
            // empty first segment that is processed too.
            String[] dirs = uploadDirectory.split("/");
            for (String dir : dirs) {
                boolean dirExists = ftp.setWorkingDirectory(dir);
                if (!dirExists) {
                    // A missing directory is created and then entered. If either step fails, the
                    // upload stops with false.
                    boolean created = ftp.makeDir(dir);
                    if (created) {
                        dirExists = ftp.setWorkingDirectory(dir);
                        if (!dirExists)
                            return false;
                    } else
                        return false;
                }
            }
            InputStream tempIn =  new FileInputStream(tempFile);
            // The file goes into the last directory entered. Its return value is not checked, so
            // true is returned whenever nothing throws.
            ftp.uploadFile(tempIn, uploadFileName);
            tempFile.delete();

            return true;
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
            return false;
        }
    }

    @Override
    protected void onSuccess(Boolean success) {
        // Called with false for any failure as well as true; nothing happens without a callback.
        if (onCompleteCallback != null)
            onCompleteCallback.accept(success);
    }
}
