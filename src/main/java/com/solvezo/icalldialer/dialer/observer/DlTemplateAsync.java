package com.solvezo.icalldialer.dialer.observer;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads downloadUrl into filepath and publishes percent progress. Returns the file's absolute
 * path, or "" on any failure, which leaves no file behind.
 */
public class DlTemplateAsync extends AsyncTask<String, Integer, String> {

    public interface DownloadInterface {
        void onData(String path, boolean failed, boolean cancelled, String msg);
    }

    private final String downloadUrl;
    private final File filepath;
    private final DownloadInterface downloadInterface;

    public DlTemplateAsync(Activity activity, String downloadUrl, File file, DownloadInterface templateDownloadInterface) {
        this.downloadUrl = downloadUrl;
        this.filepath = file;
        this.downloadInterface = templateDownloadInterface;
    }


    @Override
    public String doInBackground(String... params) {
        try {
            File file = this.filepath;
            // Any existing file is removed first so createNewFile can succeed; if creation still
            // fails, nothing is downloaded and "" is returned.
            file.delete();

            if (file.createNewFile()) {
                URL url = new URL(this.downloadUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The content length comes from the first connection, while the bytes are read
                // from the stream url.openStream() opens. Both streams close also on a failure.
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream());
                     FileOutputStream fileOutputStream = new FileOutputStream(this.filepath)) {
                    int contentLength = connection.getContentLength();
                    byte[] buffer = new byte[1024];
                    long totalRead = 0;
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        totalRead += read;
                        // Percent is bytes read times 100 over the content length, for example 512
                        // of 2048 bytes gives 25; the product is computed in long.
                        publishProgress((int) (100 * totalRead / contentLength));
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                }
                return this.filepath.getAbsolutePath();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would pass for a finished download on the next tap.
            this.filepath.delete();
            return "";
        }
    }


    @Override
    public void onPostExecute(String path) {
        super.onPostExecute(path);
        downloadInterface.onData(path, path.isEmpty(), false, "Download failed");
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
