/*
 * Downloads one URL into a file on a dedicated thread, resuming from a byte offset with an HTTP
 * Range request when the partial file is long enough. A DownloadSession owns the worker thread and
 * the pause and cancel flags, which the loop polls after every read. Progress, pause, error and
 * completion are posted to the main thread through the listener as it is at delivery time. Each
 * start replaces the worker, and a superseded thread notices this and stays silent.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Resumable HTTP download of one file on a background thread (Range from the start position).
 * Error codes: 2 network, 3 no space, 4 file check failed, 5 unknown, 6 timeout. The listener hears
 * of progress and the outcome on the main thread (its screens show them); verifyFile runs on the
 * download thread.
 */
public class Downloader {

    public static DownloadSession newSession() {
        return new DownloadSession();
    }

    public interface DownloadListener {
        void onProgress(long received, long total);

        void onError(int code, long received);

        void onPaused(long received);

        void onDownloaded(File file);

        boolean verifyFile(File file);
    }

    /**
     * Describes one file to fetch; a totalSize of 0 or less lets the server's content length
     * decide the total, and startPosition is the byte offset to resume from.
     */
    public static class DownloadRequest {
        final String url;
        final String dir;
        final String fileName;
        final long totalSize;
        final long startPosition;

        public DownloadRequest(String url, String dir, String fileName, long totalSize, long startPosition) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
            this.totalSize = totalSize;
            this.startPosition = startPosition;
        }
    }

    public static class DownloadSession {
        private volatile DownloadListener listener;
        private volatile boolean paused;
        private volatile boolean cancelled;
        /**
         * The thread of the latest start; a download thread that no longer equals it has been
         * superseded, so it stops reading and reports nothing.
         */
        private volatile Thread worker;
        private final Handler main = new Handler(Looper.getMainLooper());

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        /** Stops a running download first. */
        public synchronized void start(final DownloadRequest request) {
            // Asks the running download to stop and waits up to two seconds for it before the
            // flags are reset, so the new thread does not start with cancel already set.
            stopWorker();
            paused = false;
            cancelled = false;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    download(request);
                }
            }, "mumu-sdk-download");
            worker.start();
        }

        /** Keeps the partial file; onPaused reports how much of it there is. */
        public synchronized void pause() {
            paused = true;
        }

        /** Stops and deletes the partial file, reporting nothing. */
        public synchronized void cancel() {
            cancelled = true;
        }

        private void stopWorker() {
            if (worker != null && worker.isAlive()) {
                cancelled = true;
                try {
                    worker.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void download(DownloadRequest request) {
            File dir = new File(request.dir);
            File file = new File(dir, request.fileName);
            long received = request.startPosition;
            HttpURLConnection connection = null;
            try {
                if (!dir.exists() && !dir.mkdirs()) {
                    report(3, received);
                    return;
                }
                // Resuming needs at least startPosition bytes on disk; for example, startPosition
                // 1000 with an 800-byte file restarts from 0 without a Range header.
                if (received > 0 && (!file.exists() || file.length() < received)) {
                    received = 0;
                }
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (received > 0) {
                    connection.setRequestProperty("Range", "bytes=" + received + "-");
                }
                int status = connection.getResponseCode();
                // Only 206 means the server honoured the range; a 200 sends the whole file, so
                // writing starts over at 0 and setLength below truncates the old part.
                if (status != HttpURLConnection.HTTP_PARTIAL) {
                    received = 0;
                }
                if (status >= 400) {
                    report(2, received);
                    return;
                }
                // Without a known size, the total is the resumed offset plus this response's
                // length; for example, 1000 bytes already held plus 4000 in the partial reply
                // gives 5000.
                long total = request.totalSize > 0 ? request.totalSize : received + connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    // Cuts anything past the offset, so a longer leftover file cannot leave
                    // trailing bytes after the new data.
                    out.setLength(received);
                    out.seek(received);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Cancel or supersession ends the loop, and the checks after it decide
                        // whether the file is deleted or left alone.
                        if (cancelled || stale()) {
                            break;
                        }
                        // Pause is noticed only after a read returns; those bytes are not written,
                        // so the file holds exactly the count reported to onPaused, which is the
                        // offset to resume from.
                        if (paused) {
                            final long at = received;
                            post(l -> l.onPaused(at));
                            return;
                        }
                        out.write(buffer, 0, n);
                        received += n;
                        final long now = received;
                        post(l -> l.onProgress(now, total));
                    }
                }
                // A superseded thread stops here without deleting the file or reporting.
                if (stale()) {
                    return;
                }
                if (cancelled) {
                    file.delete();
                    return;
                }
                DownloadListener l = listener;
                // verifyFile runs here on the download thread; a failed check deletes the file and
                // reports code 4 with 0 bytes received.
                if (l != null && !l.verifyFile(file)) {
                    file.delete();
                    report(4, 0);
                    return;
                }
                post(done -> done.onDownloaded(file));
            } catch (SocketTimeoutException e) {
                report(6, received);
            } catch (IOException e) {
                String message = String.valueOf(e.getMessage());
                // IO errors are told apart by their message text: one naming a lack of space on
                // the device becomes code 3, and any other becomes code 2.
                report(message.contains("ENOSPC") || message.contains("No space") ? 3 : 2, received);
            } catch (RuntimeException e) {
                Logger.logException(e);
                report(5, received);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void report(int code, long received) {
            // Errors are dropped after cancel or once a newer start owns the session, so the
            // listener hears only about the current download.
            if (!cancelled && !stale()) {
                post(l -> l.onError(code, received));
            }
        }

        private boolean stale() {
            return Thread.currentThread() != worker;
        }

        private void post(final Event event) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the event runs on the main thread, not when it is
                    // posted, so setting it to null in between drops the event.
                    DownloadListener l = listener;
                    if (l != null) {
                        event.deliver(l);
                    }
                }
            });
        }
    }

    private interface Event {
        void deliver(DownloadListener listener);
    }
}
