package com.norrerel.kapark.demo.task;

import static com.norrerel.kapark.demo.settings.DemoSettings.FAKE_WAITING;

import com.norrerel.kapark.exception.HttpDownloadException;
import com.norrerel.kapark.listener.DownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Downloads fake resources from local storage as real resources normally from the network.
 */
public class FakeHttpDownload {

    /**
     * The download listener.
     */
    private final DownloadListener listener;

    /**
     * The fake url the actual resource is downloaded from.
     */
    private final String resourceFakeUrl;

    /**
     * The real url the actual resource is downloaded from.
     * It is needed to be delivered back to the requester (the manager) which needs to know which download operation has been completed.
     * In fact data bytes are not enough to give that information. There may be multiple download request of the same resource.
     */
    private final String resourceRealUrl;

    /**
     * The http input stream.
     */
    private InputStream input;

    /**
     * Creates an instance by specifying the data the actual resource is downloaded from.
     *
     * @param resourceFakeUrl - the fake url the actual resource is downloaded from
     * @param resourceRealUrl - the real url the actual resource is downloaded from
     * @param listener        - the download listener
     */
    public FakeHttpDownload(String resourceFakeUrl, String resourceRealUrl, DownloadListener listener) {
        this.resourceFakeUrl = resourceFakeUrl;
        this.resourceRealUrl = resourceRealUrl;
        this.listener = listener;
    }

    /**
     * Gets bytes from the url and then delivers them to the listener.
     */
    public void download() {
        try {
            try {
                System.out.print("starting download from " + resourceFakeUrl);
                System.out.print(" ...fake waiting... ");
                // An empty busy loop stands in for network latency, so the delay depends on CPU
                // speed.
                for (int i = 0; i < FAKE_WAITING; ++i) ;
                // A class loader path is relative to the classpath root and has no leading slash.
                input = this.getClass().getClassLoader().getResourceAsStream(resourceFakeUrl);
                // A missing resource is reported to the listener as a failure instead of being
                // thrown.
                if (input == null) {
                    HttpDownloadException hdEx = new HttpDownloadException("the http resource is not available.");
                    listener.operationFailed(hdEx);
                    hdEx.printStackTrace();
                } else {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int lenght;
                    byte[] data = new byte[4096];
                    // Reads in 4096-byte chunks until -1 and keeps the whole resource in memory.
                    while ((lenght = input.read(data)) != -1) {
                        buffer.write(data, 0, lenght);
                    }
                    System.out.println("... done");
                    // Delivers the real url, not the fake one, because several requests may fetch
                    // the same resource.
                    listener.operationCompleted(resourceRealUrl, buffer.toByteArray());
                }
            } finally {
                // The stream is closed on both paths. A failure in close reaches the outer catch.
                if (input != null) {
                    input.close();
                }
            }
        } catch (Exception ex) {
            // Any exception is wrapped and keeps the original as its cause.
            HttpDownloadException hdEx = new HttpDownloadException(ex.getMessage());
            hdEx.initCause(ex);
            listener.operationFailed(hdEx);
            ex.printStackTrace();
        }
    }
}
