package com.sap.cloud.mobile.foundation.clientresources;

import android.os.AsyncTask;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides operations to interact with client resources.
 */
@Deprecated
public class ClientResources {

    private static Logger logger = LoggerFactory.getLogger(ClientResources.class);

    private final static String MOBILESERVICES_PREFIX = "/mobileservices/application/";
    private final static String MOBILESERVICES_SUFFIX = "/bundles/v1/runtime/bundle/application/";
    private final static String BUNDLE = "/bundle";
    private final static String VERSION = "version";

    private final static String RESOURCE_BUNDLES_KEY = "ResourceBundles";
    private final static String BUNDLE_NAME_KEY = "BundleName";
    private final static String BUNDLE_VERSION_KEY = "BundleVersion";
    private final static String BUNDLE_EXTENSION_KEY = "BundleExtension";
    private final static String IS_DEFAULT_KEY = "IsDefault";

    private OkHttpClient okHttpClient;
    private StringBuilder path;
    private URI server;

    public ClientResources(final OkHttpClient okHttpClient, final SettingsParameters settings) {
        Objects.requireNonNull(okHttpClient);
        Objects.requireNonNull(settings);
        this.okHttpClient = okHttpClient;
        // The backend URL must be absolute; the paths below begin with "/", so resolve replaces
        // any path already on the server URL.
        server = URI.create(settings.getBackendUrl());
        // Example /mobileservices/application/<app-id>/bundles/v1/runtime/bundle/application/<app-id>
        path = new StringBuilder()
            .append(MOBILESERVICES_PREFIX).append(settings.getApplicationId()).append(MOBILESERVICES_SUFFIX).append(settings.getApplicationId());
    }

    /**
     * Prepares the client resource's default bundle download using default settings.
     * <p>
     * This URL will be created: {@code /mobileservices/application/<appId>/bundles/v1/runtime/bundle/application/<appId>}
     */
    public ClientResources() {
        this(ClientProvider.get(), SettingsProvider.get());
    }

    /**
     * Downloads the resource's default bundle.
     *
     * @param callback Injected listener to which the result or potential exceptions are passed.
     *                 The response is in the form of a byte array and needs conversion to use in an app.
     */
    public void downloadResource(final CallbackListener<byte[]> callback) {
        Objects.requireNonNull(callback);
        new ClientResourceDownloadTask().execute(server.resolve(path.toString()).toString(), okHttpClient, callback);
    }

    /**
     * Downloads a specific bundle.
     *
     * @param name Name of the resource bundle to download, as listed by {@link #fetchResourceInfo(CallbackListener)} .
     * @param callback Injected listener to which the result or potential exceptions are passed.
     *                 The response is in the form of a byte array and needs conversion to use in an app.
     */
    public void downloadResource(final String name, final CallbackListener<byte[]> callback) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(callback);
        // The shared base path is copied so that concurrent calls never change this.path.
        StringBuilder path = new StringBuilder(this.path);
        path.append(BUNDLE);
        if (!name.startsWith("/")) {
            path.append("/");
        }
        // One trailing slash is stripped, so "name/" and "name" lead to the same URL. A leading
        // slash is kept and no extra one is added.
        if (name.endsWith("/")) {
            path.append(name.substring(0, name.length()-1));
        } else {
            path.append(name);
        }
        new ClientResourceDownloadTask().execute(server.resolve(path.toString()).toString(), okHttpClient, callback);
    }

    /**
     * Downloads a specific version from a specific bundle.
     *
     * @param name Name of the resource bundle to download, as listed by {@link #fetchResourceInfo(CallbackListener)} .
     * @param version Version of the resource bundle to download, as listed by {@link #fetchResourceInfo(CallbackListener)} .
     * @param callback Injected listener to which the result or potential exceptions are passed.
     *                 The response is in the form of a byte array and needs conversion to use in an app.
     */
    public void downloadResource(final String name, final String version, final CallbackListener<byte[]> callback) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(version);
        Objects.requireNonNull(callback);
        StringBuilder path = new StringBuilder(this.path);
        path.append(BUNDLE);
        if (!name.startsWith("/")) {
            path.append("/");
        }
        // This keeps exactly one "/" between the name and the version segment. For name "a" and
        // version "2" the result is .../bundle/a/version/2.
        if (name.endsWith("/")) {
            path.append(name);
        } else {
            path.append(name).append("/");
        }
        path.append(VERSION);
        if (!version.startsWith("/")) {
            path.append("/");
        }
        path.append(version);
        new ClientResourceDownloadTask().execute(server.resolve(path.toString()).toString(), okHttpClient, callback);
    }


    /**
     * The URL, the client and the listener come in as params 0, 1 and 2 in that order; the casts
     * fail if execute is called with any other order.
     */
    private static class ClientResourceDownloadTask extends AsyncTask<Object, Void, byte[]> {

        private CallbackListener<byte[]> callbackListener = null;
        private Exception causedException = null;

        @Override
        protected byte[] doInBackground(final Object... params) {
            String url = (String) params[0];
            OkHttpClient okHttpClient = (OkHttpClient) params[1];
            callbackListener = (CallbackListener<byte[]>) params[2];
            Request request = new Request.Builder().url(url).get().build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                // A non-2xx status gives an exception carrying only the status message, and the
                // body is not read.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The body is read fully into memory on the background thread.
                        return body.bytes();
                    } else {
                        causedException = new Exception("Invalid response: body cannot be null");
                    }
                } else {
                    causedException = new Exception(response.message());
                }
            } catch (final IOException e) {
                causedException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final byte[] responseBody) {
            if (responseBody != null) {
                callbackListener.onSuccess(responseBody);
            } else {
                callbackListener.onError(causedException);
            }
        }
    }

    /**
     * Downloads the default bundle to a file.
     *
     * @param fileName Name of the local file to store the resource bundle in.
     * @param canOverwriteFile Bool value to set whether the local file can be overwritten, if data is already present.
     * @param callbackListener Injected listener to which the result or potential exceptions are passed.
     */
    public void downloadResource(final String fileName, final boolean canOverwriteFile, final CallbackListener<Void> callbackListener) {
        Objects.requireNonNull(fileName);
        Objects.requireNonNull(callbackListener);

        downloadResource(new CallbackListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] responseData) {
                // The file write runs as a second task, started only after the download has
                // succeeded.
                new ResourceFileWriter().execute(responseData, fileName, canOverwriteFile, callbackListener);
            }

            @Override
            public void onError(final Throwable exception) {
                callbackListener.onError(exception);
            }
        });
    }

    /**
     * Downloads a selected bundle and version to a file.
     *
     * @param bundleName The name of the resource bundle to store locally.
     * @param bundleVersion The version of the resource bundle to store locally.
     * @param fileName Name of the local file to store the resource bundle in.
     * @param canOverwriteFile Bool value to set whether the local file can be overwritten, if data is already present.
     * @param callbackListener Injected listener to which the result or potential exceptions are passed.
     */
    public void downloadResource(final String bundleName, final String bundleVersion, final String fileName, final boolean canOverwriteFile, final CallbackListener callbackListener) {
        Objects.requireNonNull(bundleName);
        Objects.requireNonNull(bundleVersion);
        Objects.requireNonNull(callbackListener);

        downloadResource(bundleName, bundleVersion, new CallbackListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] responseData) {
                new ResourceFileWriter().execute(responseData, fileName, canOverwriteFile, callbackListener);
            }

            @Override
            public void onError(final Throwable exception) {
                callbackListener.onError(exception);
            }
        });
    }

    private static class ResourceFileWriter extends AsyncTask<Object, Void, Boolean> {
        CallbackListener<Void> callbackListener = null;
        private Exception causedException = null;

        @Override
        protected Boolean doInBackground(final Object... params) {
            byte[] byteArray = (byte[]) params[0];
            String fileName = (String) params[1];
            boolean canOverwriteFile = (boolean) params[2];
            callbackListener = (CallbackListener<Void>) params[3];

            File file = new File(fileName);

            boolean fileCreated = false;
            FileOutputStream fileOutputStream = null;

            try {
                // createNewFile returns false when the file already exists, so an existing file is
                // overwritten only when canOverwriteFile is true. A missing parent directory
                // throws IOException.
                boolean canWrite = file.createNewFile() || canOverwriteFile;

                if (canWrite) {
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(byteArray);
                    // This is reported as success only after the write returns; if the write fails
                    // the file may be left empty or partial.
                    fileCreated = true;
                } else {
                    causedException = new Exception("File cannot be overwritten");
                }
            } catch (IOException e) {
                causedException = e;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        logger.error("IOException closing fileInputStream: " + e.getMessage(), e);
                    }
                }
            }

            return fileCreated;
        }

        @Override
        protected void onPostExecute(final Boolean fileCreated) {
            // The Boolean is always non-null here, because doInBackground returns a primitive
            // boolean.
            if (fileCreated) {
                callbackListener.onSuccess(null);
            } else {
                callbackListener.onError(causedException);
            }
        }
    }

    /**
     * Fetches information about all bundles as an array of {@link ResourceBundle}.
     *
     * @param callback Injected listener to which the result or potential exceptions are passed.
     */
    public void fetchResourceInfo(final CallbackListener<ResourceBundle[]> callback) {
        Objects.requireNonNull(callback);
        new ResourceInfoTask().execute(server.resolve(path.toString()).toString(), okHttpClient, callback);
    }

    private static class ResourceInfoTask extends AsyncTask<Object, Void, ResourceBundle[]> {

        private CallbackListener<ResourceBundle[]> callbackListener = null;
        private Exception causedException = null;

        @Override
        protected ResourceBundle[] doInBackground(final Object... params) {
            String url = (String) params[0];
            OkHttpClient okHttpClient = (OkHttpClient) params[1];
            callbackListener = (CallbackListener<ResourceBundle[]>) params[2];

            // The listing uses the same base path as the default bundle with "/list" appended.
            Request request = new Request.Builder().url(url + "/list").get().build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                // The HTTP status is not checked here; an error response whose body is not the
                // expected JSON ends up as a JSONException.
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        String responseBody = body.string();

                        JSONObject bodyJson = new JSONObject(responseBody);
                        // A missing ResourceBundles array, or any entry missing one of its four
                        // fields, fails the whole listing rather than skipping that entry.
                        JSONArray bundleJsonArray = bodyJson.getJSONArray(RESOURCE_BUNDLES_KEY);
                        ResourceBundle[] bundleArray = new ResourceBundle[bundleJsonArray.length()];

                        for (int i = 0; i < bundleArray.length; i++) {
                            JSONObject bundleJson = bundleJsonArray.getJSONObject(i);
                            bundleArray[i] = new ResourceBundle(
                                bundleJson.getString(BUNDLE_NAME_KEY), bundleJson.getString(BUNDLE_VERSION_KEY),
                                bundleJson.getString(BUNDLE_EXTENSION_KEY),
                                bundleJson.getBoolean(IS_DEFAULT_KEY));
                        }

                        return bundleArray;
                    } catch (JSONException je) {
                        causedException = je;
                    }
                }
            } catch (final IOException ioe) {
                causedException = ioe;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ResourceBundle[] result) {
            if (result != null) {
                callbackListener.onSuccess(result);
            } else {
                callbackListener.onError(causedException);
            }
        }
    }


    /**
     * Callback definition for injection.
     *
     * @param <T> The type of the result reported when successful or completed.
     */
    public interface CallbackListener<T> {
        /**
         * The result for the successful retrieval of the subject.
         *
         * @param result The result of the successful call.
         */
        void onSuccess(T result);

        /**
         * The exception for any failures during the call.
         *
         * @param exception The cause for the failure.
         */
        void onError(Throwable exception);
    }
}
