package com.norrerel.kapark.demo.task;

import static com.norrerel.kapark.demo.settings.DemoSettings.DISTANCE_MATRIX_RESPONSE_XML;
import static com.norrerel.kapark.demo.settings.DemoSettings.GOOGLE_STATIC_MAP_PNG;
import static com.norrerel.kapark.demo.settings.DemoSettings.PARKING_LOT_DIRECTIONS_RESPONSE_XML;
import static com.norrerel.kapark.web.GoogleApiUrlCreator.GOOGLE_DISTANCE_MATRIX_API_URL;
import static com.norrerel.kapark.web.GoogleApiUrlCreator.GOOGLE_STATIC_MAPS_API_URL;
import static com.norrerel.kapark.web.KAParkWebServiceUrlCreator.PARK_DIRECTIONS_DATA_ODT;

import com.norrerel.kapark.listener.DownloadListener;
import com.norrerel.kapark.task.download.DownloadTask;

/**
 * Downloads fake resources from local storage.
 */
public class DemoDownloadTask extends DownloadTask {

    /**
     * Creates a download task by specifying the url.
     *
     * @param url      - the url
     * @param listener - the HTTP download listener
     */
    public DemoDownloadTask(String url, DownloadListener listener) {
        super(url, listener);
    }

    /**
     * Gets the fake resource.
     */
    @Override
    public void run() {
        // The real url is passed along so the listener can match the result to its request. A null
        // fake url also ends in operationFailed.
        FakeHttpDownload fakeHttpDownload = new FakeHttpDownload(getFakeUrl(), url, listener);
        fakeHttpDownload.download();
    }

    /**
     * @return the fake url, or null if the url matches no fake resource
     */
    private String getFakeUrl() {
        String fakeUrl = null;
        // Urls are matched by substring, so query parameters do not matter. The first match wins
        // if a url contains several markers.
        if (url.contains(GOOGLE_DISTANCE_MATRIX_API_URL)) {
            fakeUrl = DISTANCE_MATRIX_RESPONSE_XML;
        } else if (url.contains(PARK_DIRECTIONS_DATA_ODT)) {
            fakeUrl = PARKING_LOT_DIRECTIONS_RESPONSE_XML;
        } else if (url.contains(GOOGLE_STATIC_MAPS_API_URL)) {
            fakeUrl = GOOGLE_STATIC_MAP_PNG;
        }
        return fakeUrl;
    }
}
