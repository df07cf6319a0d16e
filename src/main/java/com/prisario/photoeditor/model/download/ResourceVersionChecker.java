/*
 * Keeps a locally stored resource list in step with the server. A background task fetches a small
 * version document and compares its code with the stored one. Only when the code changes does it
 * download the full list, whose parser saves the list, code, request time and version path into
 * CameraPrefs. A new request is skipped while the last one is under a day old and used the same
 * version url, and the outcome is reported to an optional callback.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;

import com.prisario.photoeditor.utils.CameraPrefs;
import com.lb.library.NetworkUtils;
import com.lb.library.StreamUtil;
import com.lb.library.http.HttpRequest;
import com.lb.library.http.ResponseParser;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import photo.selfie.beauty.candy.camera.R;

public class ResourceVersionChecker {

    private static class JsonCodeParser implements ResponseParser<String> {
        @Override
        public String parse(InputStream is, String charset) throws JSONException {
            // Reads the whole body and returns its "code" string; a missing key or malformed JSON
            // throws JSONException.
            String content = StreamUtil.readString(is, charset);
            return new JSONObject(content).getString("code");
        }
    }

    private static class VersionFileParser implements ResponseParser<Boolean> {
        private final String version;

        public VersionFileParser(String version) {
            this.version = version;
        }

        @Override
        public Boolean parse(InputStream is, String charset) {
            // Saving happens only once the list body has been read, so if the list is never parsed
            // the stored code stays as it was and the next check tries again.
            String content = StreamUtil.readString(is, charset);
            CameraPrefs.getInstance().setDataJson(content);
            CameraPrefs.getInstance().setDataVersionCode(version);
            CameraPrefs.getInstance().updateLastRequestTime();
            // Recording the path lets a later check notice when versionJsonUrl changes and request
            // again.
            CameraPrefs.getInstance().setVersionPath(DownloadUrls.versionJsonUrl);
            return true;
        }
    }

    /**
     * The check and the callback both run on the BackgroundExecutor thread, not the caller's thread.
     */
    public static void checkInBackground(final Context context, final ResourceCheckCallback callback, final boolean notifyError) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkResourceVersion(context, callback, notifyError);
            }
        });
    }

    private static void checkResourceVersion(Context context, ResourceCheckCallback callback, boolean notifyError) {
        boolean success;
        String code;

        long interval = System.currentTimeMillis() - CameraPrefs.getInstance().getLastRequestTime();
        // 86400000 ms is 24 hours; a request 25 hours after the last one counts as expired.
        boolean expired = interval > 86400000;
        boolean samePath = DownloadUrls.versionJsonUrl.equals(CameraPrefs.getInstance().getVersionPath());
        // The network check is skipped only when less than a day has passed and the stored path
        // matches versionJsonUrl.
        if (expired || !samePath) {
            code = HttpRequest.get(DownloadUrls.versionJsonUrl, 10000, 10000, new JsonCodeParser());
            if (code == null) {
                success = false;
            } else if (code.equals(CameraPrefs.getInstance().getDataVersionCode())) {
                success = true;
            } else {
                Boolean result = HttpRequest.get(DownloadUrls.listJsonUrl, 10000, 10000, new VersionFileParser(code));
                // A null result is treated as failure.
                success = result != null && result.booleanValue();
            }
        } else {
            success = true;
        }
        if (callback != null) {
            if (success) {
                callback.onSucceed();
            } else if (notifyError) {
                // With a connection the message is resource_synchronization_failed and without one
                // it is network_request_exception; failures stay silent when notifyError is false.
                callback.onFailed(NetworkUtils.isNetworkAvailable(context) ? R.string.resource_synchronization_failed : R.string.network_request_exception);
            }
        }
    }

    public interface ResourceCheckCallback {
        void onFailed(int i);

        void onSucceed();
    }
}
