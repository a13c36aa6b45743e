/*
 * Turns the callback-based firmware download into a blocking call. execute runs preExecute, starts
 * the download, then waits on a latch until either download callback counts it down. On success,
 * save writes the stream to the output file before the latch opens. The saved result then goes to
 * postExecute, or cancel runs if the wait is interrupted.
 */
package com.valtelin.jp.gum.common.Utils;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads url into a file with the API's authenticated request. execute() blocks the calling
 * thread until the download ends, so it must not run on the UI thread; the callbacks run on the
 * calling thread.
 */
public class AsyncFileLoader {

    public interface AsyncTaskCallback {
        void preExecute();
        void postExecute(boolean result);
        void cancel();
    }

    private final String mUrl;
    private final File mOutputFile;
    private final AsyncTaskCallback mCallback;

    /**
     * Written by the download callback and read after the latch wait; stays false unless save
     * finished.
     */
    private boolean mResult;

    public AsyncFileLoader(String url, File outputFile, AsyncTaskCallback callback) {
        mUrl = url;
        mOutputFile = outputFile;
        mCallback = callback;
    }

    public void execute() {
        mCallback.preExecute();

        // A single count, so the first call to success or failed releases the wait.
        final CountDownLatch done = new CountDownLatch(1);
        // Reset on each run, so a failed download after a successful one reports false.
        mResult = false;
        GPAttachmentDBManager.getFirmwareData(mUrl, new GPAttachmentDBManager.FirmwareCallback() {
            @Override
            public void success(InputStream binary) {
                mResult = save(binary);
                done.countDown();
            }

            @Override
            public void failed(String msg) {
                L.w("firmware download failed: " + msg);
                done.countDown();
            }
        });

        try {
            done.await();
        } catch (InterruptedException e) {
            mCallback.cancel();
            return;
        }
        mCallback.postExecute(mResult);
    }

    /**
     * Writes the whole stream to the output file and closes the stream.
     */
    private boolean save(InputStream in) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(mOutputFile);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream, and each pass writes only the len bytes actually
            // read.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
