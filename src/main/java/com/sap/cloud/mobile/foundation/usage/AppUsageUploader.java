package com.sap.cloud.mobile.foundation.usage;

import android.content.Context;
import android.os.AsyncTask;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.networking.HttpException;
import com.sap.cloud.mobile.foundation.networking.Progress;
import com.sap.cloud.mobile.foundation.networking.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enable usage upload manually or automatically.
 * <p>
 * Call upload method to upload the data and use callback to monitor status.
 * </p>
 */
@Deprecated
public final class AppUsageUploader {
    private static final Logger sLogger = LoggerFactory.getLogger ( AppUsageUploader.class ) ;
    private static final String UPLOAD_CANCELLED = "Upload is cancelled." ;
    private static final String EMPTY_REPORT = "Empty usage report, nothing to upload." ;
    private static final String UPLOAD_ALREADY_IN_PROGRESS = "Usage upload is in progress." ;
    static final int USAGE_UPLOAD_NOT_ENABLED = 403 ;
    static final int UPLOAD_OK = 200 ;
    static final int UPLOAD_SUCCESS = 201 ;
    private static final int MAX_PROGRESS_PUBLISH_BATCHES = 10 ;
    private static final List < UploadListener > sUploadListeners = new ArrayList <> () ;
    private static UploadTask sUploadTask = null ;
    private static UploadParam sAutoUploadParam = new UploadParam () ;
    private static ProgressCollector < UploadTask > sProgressCollector = null ;


    private AppUsageUploader () {
    }


    /**
     * Notify component of usage upload events.
     */
    public interface UploadListener {
        /**
         * Notify component that upload was complete and successful.
         */
        void onSuccess () ;


        /**
         * Notify component that upload ends with error.
         *
         * @param error information about a failure output from JSON parser, or underlying okhttp call.
         */
        void onError ( Throwable error ) ;


        /**
         * Notify component about progress of this upload.
         *
         * @param percentage percentage completion, from 0 to 100, both inclusive.
         */
        void onProgress ( int percentage ) ;
    }


    /**
     * Cancel an ongoing upload task manually. Upload events will be fired after task cancellation.
     * <p>
     * This will cause the onCancelled to be returned, rather than onPostExecute
     * </p>
     *
     * @throws IllegalStateException if there's no task currently being executed.
     */
    public static void cancelUpload () {
        // Cancelling when no task is set throws. After a task finishes, removeTask clears it, so a
        // cancel that comes too late throws as well.
        if ( sUploadTask == null ) {
            throw new IllegalStateException ( "There is no upload task to cancel." ) ;
        }

        sUploadTask.cancel ( true ) ;
    }


    /**
     * Set up Upload worker request.
     */
    static void autoUpload ( String targetID ) {
        List < AppUsageStore > stores = new ArrayList <> () ;
        stores.add ( AppUsage.getStore () ) ;
        sAutoUploadParam.client = ClientProvider.get () ;
        sAutoUploadParam.url = getURL ( null ) ;
        sAutoUploadParam.target = targetID ;
        sAutoUploadParam.currentStore = getCurrentStore ( stores ) ;
        sAutoUploadParam.currentStoreDate = getCurrentStoreDate ( stores ) ;
        sAutoUploadParam.currentStoreAppVersions = getCurrentStoreAppVersions ( stores, targetID ) ;
        sAutoUploadParam.unattributedStore = getUnattributedStore ( stores ) ;
        sAutoUploadParam.unattributedStoreDate = getUnattributedStoreDate ( stores ) ;
        sAutoUploadParam.unattributedStoreAppVersions = getUnattributedStoreAppVersions ( stores, targetID ) ;

        // When neither store has app versions for the target, no work is enqueued, so WorkManager
        // never runs an empty upload.
        if ( sAutoUploadParam.currentStoreAppVersions.isEmpty () && sAutoUploadParam.unattributedStoreAppVersions.isEmpty () ) {
            sLogger.debug ( "Stop auto-upload for targetID[{}]: {}", targetID, EMPTY_REPORT ) ;
            return ;
        }

        // The work runs only on a non-roaming network connection. Failed runs back off
        // exponentially, starting at 30 seconds.
        Constraints requiredConstraints = new Constraints.Builder ()
                .setRequiredNetworkType ( NetworkType.NOT_ROAMING )
                .build () ;
        OneTimeWorkRequest
                uploadWork =
                new OneTimeWorkRequest.Builder ( UploadWorker.class )
                        .setConstraints ( requiredConstraints )
                        .setBackoffCriteria ( BackoffPolicy.EXPONENTIAL, 30L * 1000L, TimeUnit.MILLISECONDS )
                        .addTag ( "usage.upload.worker.tag" )
                        .build () ;
        WorkManager.getInstance ( AppUsage.getStore ().getContext () ).enqueue ( uploadWork ) ;
    }


    /**
     * Kick off an upload for the default OkHttpClient and target.
     */
    public static void upload () {upload ( AppUsage.getDefaultTargetId () ) ;}

    /**
     * Kick off an upload for the default target by specifying an OkHttpClient.
     *
     * @param client OkHttpClient to be used to post usage analytics to backend.
     */
    public static void upload ( OkHttpClient client ) {upload ( client, AppUsage.getDefaultTargetId () ) ;}

    /**
     * Kicks off an upload instantly by using default OkHttpClient of {@link ClientProvider}.
     * <p>
     * Check {@link UploadListener} to monitor for event triggered by this upload task.
     * </p>
     */
    public static synchronized void upload ( String targetID ) {
        List < AppUsageStore > stores = new ArrayList <> () ;
        stores.add ( AppUsage.getStore () ) ;
        upload ( ClientProvider.get (), targetID, stores, null ) ;
    }

    /**
     * Kicks off an upload instantly by specifying an OkHttpClient to be used when posting usage analytics.
     * <p>
     * Check {@link UploadListener} to monitor for event triggered by this upload task.
     * </p>
     *
     * @param client OkHttpClient to be used to post usage analytics to backend.
     */
    public static synchronized void upload ( OkHttpClient client, String targetID ) {
        List < AppUsageStore > stores = new ArrayList <> () ;
        stores.add ( AppUsage.getStore () ) ;
        upload ( client, targetID, stores, null ) ;
    }


    static void upload ( OkHttpClient client, String targetID, List < AppUsageStore > stores, SettingsParameters params ) {
        // Only a task in the RUNNING state blocks a new upload. A finished task does not, and
        // neither does one already cleared by removeTask. Starting a new upload replaces
        // sUploadTask, so cancelUpload and the progress collector then refer to the new task.
        if ( sUploadTask != null && sUploadTask.getStatus () == AsyncTask.Status.RUNNING ) {
            throw new IllegalStateException ( UPLOAD_ALREADY_IN_PROGRESS ) ;
        }

        UploadParam param = new UploadParam () ;
        param.client = client ;
        param.url = getURL ( params ) ;
        param.target = targetID ;
        param.currentStore = getCurrentStore ( stores ) ;
        param.currentStoreDate = getCurrentStoreDate ( stores ) ;
        param.currentStoreAppVersions = getCurrentStoreAppVersions ( stores, targetID ) ;
        param.unattributedStore = getUnattributedStore ( stores ) ;
        param.unattributedStoreDate = getUnattributedStoreDate ( stores ) ;
        param.unattributedStoreAppVersions = getUnattributedStoreAppVersions ( stores, targetID ) ;
        // The task is published in sUploadTask before it starts. uploadStore, the cancellation
        // checks and setProgressCollector all read this static field from the worker thread, not a
        // reference passed to them.
        sUploadTask = new UploadTask () ;
        sUploadTask.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR, param ) ;
    }


    /**
     * Form the backend URL based on backend URL and app id, taken from the given settings or from {@link AppUsage}.
     * <p>
     * If the device id or app id differs from the one currently known to {@link AppUsage}, the store is updated with the new value.
     * </p>
     *
     * @return URL to be used for uploading runtime usage
     */
    static HttpUrl getURL ( SettingsParameters params ) {
        String app_id ;
        String backend_url ;
        String device_id ;

        if ( params != null ) {
            app_id = params.getApplicationId () ;
            backend_url = params.getBackendUrl () ;
            device_id = params.getDeviceId () ;
        }
        else {
            app_id = AppUsage.getAppId () ;
            backend_url = AppUsage.getBackendUrl () ;
            device_id = AppUsage.getDeviceId () ;
        }

        // A device id or app id that differs from the one AppUsage holds is written to the store,
        // so later uploads use the new value.
        if ( ! AppUsage.getDeviceId ().equals ( device_id ) ) {
            AppUsage.getStore ().setDeviceId ( device_id ) ;
        }

        if ( ! AppUsage.getAppId ().equals ( app_id ) ) {
            AppUsage.getStore ().setAppId ( app_id ) ;
        }

        // The URL has the form
        // backend/mobileservices/application/{app_id}/clientusage/v1/runtime/clientusage/application/{app_id},
        // with the app id appearing twice.
        return HttpUrl.parse ( backend_url )
                .newBuilder ()
                .addPathSegments ( "mobileservices/application" )
                .addPathSegment ( app_id )
                .addPathSegments ( "clientusage/v1/runtime/clientusage/application" )
                .addPathSegment ( app_id )
                .build () ;
    }


    /**
     * Upload current store.
     * First obtain the App version list for the last session and then request upload for this current store sequentially.
     * For each unique upload, form a snapshot (containing JSON file) and check if there is the same app version in Unattributed store.
     * If found it, merge with unattributed store JSON, and write the result back to current store JSON file.
     */
    private static UploadResult uploadStore ( UploadParam param ) {
        UploadResult result = null ;

        for ( String appVersion : param.currentStoreAppVersions ) {
            // Cancellation is checked only between app versions. A request already in flight runs
            // to completion unless the interrupt from cancel(true) aborts it.
            if ( sUploadTask != null && sUploadTask.isCancelled () ) {
                sLogger.debug ( "Usage upload is cancelled for app version: {}.", appVersion ) ;
                result = new UploadResult ( new IOException ( UPLOAD_CANCELLED ) ) ;
                break ;
            }

            try ( AppUsageSnapshot snapshot = param.currentStore.getSnapshot ( param.target, param.currentStoreDate, appVersion ) ) {
                snapshot.setTask ( sUploadTask ) ;
                boolean isSilent = param.currentStore.getStoreName ().equals ( "SAP_AUTOMATIC_USAGE_STORE" ) ;

                JSONObject json = snapshot.getJson ( isSilent ) ;
                File file = snapshot.getJsonFile () ;

                if ( json == null ) {
                    result = new UploadResult ( new IOException ( EMPTY_REPORT ) ) ;
                    sLogger.debug ( EMPTY_REPORT ) ;
                }
                else {
                    AppUsageSnapshot unattributedSnapshot = null ;
                    boolean uploadUnattributed = false ;

                    // Records from the unattributed store are merged into the current store's JSON
                    // only for an app version present in both. The merged file is then sent in one
                    // request rather than two.
                    if ( param.unattributedStoreAppVersions.contains ( appVersion ) && param.unattributedStore != null ) {
                        uploadUnattributed = true ;

                        unattributedSnapshot = param.unattributedStore.getSnapshot ( param.target, param.currentStoreDate, appVersion ) ;
                        unattributedSnapshot.setTask ( sUploadTask ) ;
                        JSONObject unattributedJson = unattributedSnapshot.getJson ( true ) ;
                        // Sessions are merged into json in place
                        mergeJson ( json, unattributedJson ) ;
                        // Removing the version here stops uploadUnattributedStore, which runs
                        // later over the same list, from uploading these records a second time.
                        param.unattributedStoreAppVersions.remove ( appVersion ) ;
                    }

                    // The merged JSON overwrites the snapshot file because the request body
                    // streams from that file, not from the in-memory object.
                    writeJson ( file, json ) ;
                    // The true flag tells requestUpload that the unattributed snapshot was merged.
                    // Its records are removed only if the combined upload succeeds.
                    result = requestUpload ( param, snapshot, file, unattributedSnapshot, uploadUnattributed ) ;
                    sLogger.debug ( "Uploaded result for targetID[{}]-- AppVersion = {}.", param.target, appVersion ) ;
                }
            }
            catch ( IOException e ) {
                sLogger.error ( "Error writing or uploading usage data.", e ) ;
                result = new UploadResult ( e ) ;
                // An I/O failure stops the loop, so later versions are not attempted and their
                // records stay in the store. An empty report does not break; the loop goes on, and
                // the last version's result is the one returned.
                break ;
            }
        }

        return result ;
    }


    /**
     * Upload unattributed store.
     * <p>
     * Get app version list of unattributed snapshot file for the current session.
     * Upload all unattributed store records if there hasn't been an upload for current store file with the same versions.
     * </p>
     */
    private static UploadResult uploadUnattributedStore ( UploadParam param ) {
        UploadResult result = null ;

        for ( String appVersion : param.unattributedStoreAppVersions ) {
            if ( sUploadTask != null && sUploadTask.isCancelled () ) {
                sLogger.debug ( "Usage upload is cancelled for app version: {}.", appVersion ) ;
                result = new UploadResult ( new IOException ( UPLOAD_CANCELLED ) ) ;
                break ;
            }

            try ( AppUsageSnapshot snapshot = param.unattributedStore.getSnapshot ( param.target, param.unattributedStoreDate, appVersion ) ) {
                snapshot.setTask ( sUploadTask ) ;

                JSONObject json = snapshot.getJson ( true ) ;
                File file = snapshot.getJsonFile () ;

                if ( json == null ) {
                    result = new UploadResult ( new IOException ( EMPTY_REPORT ) ) ;
                    sLogger.debug ( EMPTY_REPORT ) ;
                }
                else {
                    writeJson ( file, json ) ;
                    result = requestUpload ( param, snapshot, file, null, false ) ;
                    sLogger.debug ( "Uploaded result for targetID[{}]-- AppVersion = {}", param.target, appVersion ) ;
                }
            }
            catch ( IOException e ) {
                sLogger.error ( "Error writing or uploading usage data.", e ) ;
                result = new UploadResult ( e ) ;
                break ;
            }
        }

        return result ;
    }


    private static JSONObject mergeJson ( JSONObject json1, JSONObject json2 ) {
        JSONObject result = null ;

        try {
            if ( json1 == null || json2 == null ) {
                sLogger.error ( "One or more usage json files failed to be read or parsed." ) ;
            }
            else {
                result = json1 ;
                JSONArray unattributedSessions = json2.getJSONArray ( "sessions" ) ;
                if ( unattributedSessions == null || unattributedSessions.length () == 0 ) {
                    result = null ;
                }
                else {
                    for ( int i = 0 ; i < unattributedSessions.length () ; i++ ) {
                        // accumulate appends each unattributed session to json1's "sessions"
                        // array, so json1 is changed in place. Callers rely on that rather than on
                        // the return value. If either input is null or has no sessions, json1 is
                        // left as it was.
                        json1.accumulate ( "sessions", unattributedSessions.get ( i ) ) ;
                    }
                }
            }
        }
        catch ( JSONException e ) {
            sLogger.error ( "Failed to fetch sessions from read JSON.", e ) ;
        }

        return result ;
    }


    /**
     * This is used to overwrite to existing file, there is no need to create an empty file first.
     *
     * @param file file to write to
     * @param json JSON object to be written
     */
    static void writeJson ( File file, JSONObject json ) {
        // Opening with append set to false truncates the file, so the merged JSON fully replaces
        // the snapshot content.
        try ( FileOutputStream fos = new FileOutputStream ( file, false ) ;
              OutputStreamWriter streamWriter = new OutputStreamWriter ( fos, StandardCharsets.UTF_8.name () ) ) {
            streamWriter.write ( json.toString () ) ;
            streamWriter.flush () ;
        }
        catch ( FileNotFoundException e ) {
            sLogger.error ( "Output file no longer exists.", e ) ;
        }
        catch ( IOException e ) {
            sLogger.error ( "Failed to write out merged usage JSON.", e ) ;
        }
    }


    /**
     * Try to send the usage data to backend to be persisted.
     * <p>
     * On success the uploaded records are removed from the snapshot, and from the merged unattributed snapshot if any.
     * The upload file is deleted afterwards in either case.
     * </p>
     */
    static UploadResult requestUpload ( UploadParam param, AppUsageSnapshot snapshot, File file, AppUsageSnapshot unSnapshot, boolean done )
            throws IOException {
        UploadResult result ;
        String filename = file.getName () ;
        sLogger.debug ( "Sending upload request for targetID[{}], file [{}].", param.target, filename ) ;

        // Each ProgressRequestBody joins the progress collector when it is constructed, taking one
        // bucket per request.
        RequestBody fileBody = new ProgressRequestBody ( file, MediaType.parse ( "text/plain" ) ) ;
        RequestBody body = new MultipartBody.Builder ().setType ( MultipartBody.FORM )
                .addPart ( Headers.of ( "Content-Disposition", "form-data; name=\"file\"; filename=\"" + filename + "\"" ), fileBody ).build () ;
        Request req = new Request.Builder ().url ( param.url ).post ( body ).build () ;

        try ( Response response = param.client.newCall ( req ).execute () ) {
            if ( response.code () == UPLOAD_OK || response.code () == UPLOAD_SUCCESS ) {
                result = new UploadResult () ;
                // Records are removed only on HTTP 200 or 201. On any other status they stay in
                // the store and are sent again by a later upload.
                snapshot.removeRecords () ;
                // The unattributed snapshot is only opened, not managed by try-with-resources, so
                // it is closed here after its records are removed.
                if ( done && unSnapshot != null ) {
                    unSnapshot.removeRecords () ;
                    unSnapshot.close () ;
                }
            }
            else {
                result = new UploadResult ( new HttpException ( response ) ) ;
            }
        }

        // The upload file is deleted after any HTTP response, success or not. The records
        // themselves remain in the store unless removeRecords ran.
        boolean isDeleted = file.delete () ;
        if ( ! isDeleted ) {
            sLogger.debug ( "Failed to delete usage upload file after upload." ) ;
        }

        return result ;
    }


    /**
     * Progress collector gathers progress from several buckets and sends the average progress to the task in batches.
     */
    static abstract class ProgressCollector < T extends AsyncTask < ? , ? , ? > > {
        private static final Logger sLogger = LoggerFactory.getLogger ( ProgressCollector.class ) ;
        private static final int DEFAULT_MAX_BATCH = MAX_PROGRESS_PUBLISH_BATCHES ;
        private T task ;
        private int totalBuckets ;
        private int[] buckets ;
        private int maxBatches = DEFAULT_MAX_BATCH ;
        private boolean done ;
        private boolean configured ;
        private int currentBatch ;
        private int lastBucketNumber ;


        T getTask () {
            return task ;
        }


        /**
         * Sends the collected progress.
         */
        abstract void sendProgress ( int progress ) ;


        /**
         * Configure the progress collector with task instance to send progress, total buckets that are joining progress collector, and maximum batches to send progress.
         *
         * @param totalBuckets total buckets to collect progress from. Each contributor can only submit progress using its distinct bucket id.
         * @param maxBatches   total batches to send progress. Ideally it should be less than {@code totalBuckets},
         *                     i.e. each bucket does not send progress separately.
         * @return this instance for chaining purpose.
         */
        ProgressCollector < T > configure ( T task, int totalBuckets, int maxBatches ) {
            if ( maxBatches <= 0 || totalBuckets <= 0 ) {
                throw new IllegalArgumentException ( "Total buckets and/or maximum batch should be greater than 0." ) ;
            }

            this.maxBatches = maxBatches ;
            this.buckets = new int[totalBuckets] ;
            this.task = task ;
            this.totalBuckets = totalBuckets ;
            this.configured = true ;
            sLogger.debug ( "Constructed Progress Collector with {} buckets.", totalBuckets ) ;
            return this ;
        }

        /**
         * Join the progress collecting, obtain a progress bucket ID to report progress.
         *
         * @return bucket id to report progress to.
         */
        int join () {
            checkState () ;

            int bucket ;
            int nextBucket = lastBucketNumber + 1 ;
            // Bucket ids run from 0 to totalBuckets - 1. A join past that limit throws, so the
            // budget set in setProgressCollector must cover every request body created.
            if ( nextBucket > totalBuckets ) {
                throw new IllegalStateException ( "Exceeded the bucket limit." ) ;
            }

            bucket = lastBucketNumber ;
            lastBucketNumber++ ;
            sLogger.debug ( "Bucket[{}] joined.", bucket ) ;
            return bucket ;
        }

        /**
         * Submit progress to collector.
         *
         * @param bucketId The progress bucket id to report on.
         */
        void reportProgress ( int bucketId, int progress ) {
            checkState () ;
            sLogger.debug ( "Bucket[{}] reported progress {}.", bucketId, progress ) ;
            buckets[bucketId] = progress ;
            int totalProgress = 0 ;
            for ( int p : buckets ) {
                totalProgress += p ;
            }

            // The average is the mean of all bucket percentages, and buckets that have not
            // reported count as 0. For example, four buckets at 100, 100, 50 and 0 give 250/4 =
            // 62.
            int avgProgress = ( int ) ( totalProgress*1.0 )/buckets.length ;
            sLogger.debug ( "Average progress so far: {}.", avgProgress ) ;
            // With maxBatches of 10 this maps the average onto steps of 10 percent: 62 gives batch
            // 6. Progress is sent only when a higher step is reached, so listeners get at most one
            // event per step.
            int batch = avgProgress/maxBatches ;
            sLogger.debug ( "currentBatch = {}, existing currentBatch = {}.", batch, currentBatch ) ;

            if ( batch > currentBatch ) {
                if ( ! done ) {
                    currentBatch = batch ;
                    sLogger.debug ( "Sending progress batch {} with percentage {}.", batch, avgProgress ) ;
                    sendProgress ( avgProgress ) ;

                    // Once 100 has been sent, done stops any further progress events from this
                    // collector.
                    if ( avgProgress == 100 ) {
                        done = true ;
                    }
                }
            }
        }

        /**
         * Report completion on the progress bucket when that point comes.
         *
         * @param bucketId The progress bucket id to report completion on.
         */
        void done ( int bucketId ) {
            checkState () ;
            reportProgress ( bucketId, 100 ) ;
        }

        /**
         * With progress collector configured, is the ready to collect data. It is checked against every public API.
         */
        private void checkState () {
            if ( ! configured ) {
                throw new IllegalStateException ( "Progress Collector is not yet configure." ) ;
            }
        }

    }


    private static void setProgressCollector ( UploadParam param ) {
        if ( sUploadTask != null ) {
            int usages = param.currentStoreAppVersions.size () + param.unattributedStoreAppVersions.size () ;
            // Two buckets are budgeted per app version to be uploaded. Current and unattributed
            // versions are counted separately, even though merged versions are later sent in a
            // single request.
            int totalUploadBuckets = 2 * usages ;
            // The collector is replaced for every upload task, so buckets from an earlier task are
            // never mixed in.
            sProgressCollector = new ProgressCollector < UploadTask > () {
                @Override
                void sendProgress ( int progress ) {
                    sUploadTask.sendProgress ( progress ) ;
                }
            }.configure ( sUploadTask, totalUploadBuckets, MAX_PROGRESS_PUBLISH_BATCHES ) ;
        }
    }


    /**
     * Runs the upload in the background, publishing progress to listeners and allowing the upload to be cancelled.
     */
    static final class UploadTask extends AsyncTask < UploadParam, Integer, UploadResult > {
        @Override
        protected UploadResult doInBackground ( UploadParam... params ) {
            UploadResult result = null ;
            UploadParam param = params[0] ;
            // With no app versions in either store, listeners receive 100 percent progress
            // followed by an error carrying EMPTY_REPORT.
            int usages = param.currentStoreAppVersions.size () + param.unattributedStoreAppVersions.size () ;
            if ( usages == 0 ) {
                sLogger.debug ( EMPTY_REPORT ) ;
                sendProgress ( 100 ) ;
                return new UploadResult ( new IOException ( EMPTY_REPORT ) ) ;
            }

            setProgressCollector ( param ) ;
            sLogger.debug ( "Start upload for targetID[{}]-- count = {}.", param.target, usages * 2 ) ;
            result = uploadStore ( param ) ;

            // The unattributed pass runs only for versions not already merged into the current
            // store upload.
            if ( ! param.unattributedStoreAppVersions.isEmpty () ) {
                UploadResult result2 = uploadUnattributedStore ( param ) ;
                // A failure from the current store pass takes precedence. The unattributed result
                // replaces it only when the first pass succeeded.
                if ( result == null || result.isSuccessful () ) {
                    result = result2 ;
                }
            }

            return result ;
        }


        @Override
        protected void onPostExecute ( UploadResult result ) {
            removeTask () ;
            fireUploadEvent ( result ) ;
        }


        @Override
        protected void onCancelled ( UploadResult result ) {
            // A cancelled task still clears sUploadTask and notifies listeners, always with the
            // cancellation error rather than the task's own result.
            removeTask () ;
            fireUploadEvent ( new UploadResult ( new IOException ( UPLOAD_CANCELLED ) ) ) ;
        }


        @Override
        protected void onProgressUpdate ( Integer... values ) {
            sLogger.debug ( "Sending completion percentage to listener: {}.", values[0] ) ;
            fireProgressEvent ( values[0] ) ;
        }


        /**
         * Publishes progress to listeners unless the task has been cancelled.
         */
        private void sendProgress ( int progress ) {
            // This is also called from the collector on the upload thread. publishProgress hands
            // the value to onProgressUpdate on the main thread.
            if ( isCancelled () ) {
                sLogger.debug ( "Upload task has been cancelled, stop sending progress." ) ;
                return ;
            }

            sLogger.debug ( "Publishing progress {}.", progress ) ;
            publishProgress ( progress ) ;
        }


        ProgressCollector < UploadTask > getCollector () {
            return sProgressCollector ;
        }
    }


    static final class UploadResult {
        private boolean isSuccessful ;
        private Throwable error ;


        UploadResult () {
            this.isSuccessful = true ;
        }


        UploadResult ( Throwable error ) {
            this.isSuccessful = false ;
            this.error = error ;
        }


        boolean isSuccessful () {
            return isSuccessful ;
        }


        Throwable getError () {
            return error ;
        }
    }


    public static class UploadWorker extends Worker {
        public UploadWorker ( Context context, WorkerParameters workerParams ) {
            super ( context, workerParams ) ;
        }


        @Override
        public Result doWork () {
            // getRunAttemptCount starts at 0, so this check fails the work on the fourth run,
            // after three attempts. Returning failure stops WorkManager from retrying.
            if ( getRunAttemptCount () > 2 ) {
                fireUploadEvent ( new UploadResult ( new IOException ( "Usage auto-upload failed for three times." ) ) ) ;
                return Result.failure () ;
            }

            // Clearing the collector makes every ProgressRequestBody use bucket 0 and skip
            // reporting. Otherwise a collector left from a manual upload would receive progress
            // from this worker.
            sProgressCollector = null ; // do not need to report progress for async upload request
            // The worker reads the shared sAutoUploadParam, so it uploads whatever the most recent
            // autoUpload call stored there.
            sLogger.debug ( "Start auto-upload usage for targetID[{}]-- count = {}.", sAutoUploadParam.target, sAutoUploadParam.currentStoreAppVersions.size ()*2 + sAutoUploadParam.unattributedStoreAppVersions.size ()*2 ) ;
            UploadResult result = uploadStore ( sAutoUploadParam ) ;
            if ( result == null || result.isSuccessful () ) {
                if ( ! sAutoUploadParam.unattributedStoreAppVersions.isEmpty () ) {
                    UploadResult unattributedResult = uploadUnattributedStore ( sAutoUploadParam ) ;
                    if ( unattributedResult != null && ! unattributedResult.isSuccessful () ) {
                        // Returning retry lets WorkManager run the work again with the exponential
                        // backoff set in autoUpload. Records already removed by successful
                        // requests are not sent again.
                        return Result.retry () ;
                    }
                }

                fireUploadEvent ( result != null ? result : new UploadResult () ) ;
                return Result.success () ;
            }
            else {
                return Result.retry () ;
            }
        }
    }


    static class UploadParam {
        OkHttpClient client ;
        HttpUrl url ;
        String target ;
        AppUsageStore currentStore ;
        List < String > currentStoreAppVersions ;
        Date currentStoreDate ;
        AppUsageStore unattributedStore ;
        List < String > unattributedStoreAppVersions ;
        Date unattributedStoreDate ;
        boolean isSilent = false ;
    }


    private static AppUsageStore getCurrentStore ( List < AppUsageStore > stores ) {
        // The current store is always the first entry in the list, so the list must not be empty.
        return stores.get ( 0 ) ;
    }


    private static Date getCurrentStoreDate ( List < AppUsageStore > stores ) {
        AppUsageStore currentStore = getCurrentStore ( stores ) ;
        return currentStore.lastSessionEndDate () ;
    }


    static List < String > getCurrentStoreAppVersions ( List < AppUsageStore > stores, String targetID ) {
        AppUsageStore currentStore = getCurrentStore ( stores ) ;
        Date currentStoreDate = getCurrentStoreDate ( stores ) ;
        List < String > result = new ArrayList <> () ;
        // Without a last session end date, no versions are reported and this store uploads
        // nothing.
        if ( currentStoreDate != null ) {
            result = currentStore.getAppVersions ( targetID, currentStoreDate ) ;
        }

        return result ;
    }


    private static AppUsageStore getUnattributedStore ( List < AppUsageStore > stores ) {
        AppUsageStore unattributedStore = null ;
        // The unattributed store is optional. It is the second entry when present, and null
        // otherwise.
        if ( stores.size () > 1 ) {
            unattributedStore = stores.get ( 1 ) ;
        }

        return unattributedStore ;
    }


    private static Date getUnattributedStoreDate ( List < AppUsageStore > stores ) {
        AppUsageStore unStore = getUnattributedStore ( stores ) ;
        return unStore != null ? unStore.lastSessionEndDate () : null ;
    }


    private static List < String > getUnattributedStoreAppVersions ( List < AppUsageStore > stores, String targetID ) {
        AppUsageStore unattributedStore = getUnattributedStore ( stores ) ;
        Date unattributedStoreDate = getUnattributedStoreDate ( stores ) ;
        List < String > result = new ArrayList <> () ;
        if ( unattributedStore != null && unattributedStoreDate != null ) {
            result = unattributedStore.getAppVersions ( targetID, unattributedStoreDate ) ;
        }

        return result ;
    }


    private static class ProgressRequestBody extends RequestBody implements ProgressListener {
        private final File file ;
        private final MediaType mediaType ;
        private int bucketId ;


        ProgressRequestBody ( File file, MediaType mediaType ) {
            this.file = file ;
            this.mediaType = mediaType ;
            // With no collector, bucket 0 is kept and never used, since update and writeTo check
            // for null before reporting.
            bucketId = sProgressCollector == null ? 0 : sProgressCollector.join () ;
            sLogger.debug ( "ProgressRequestBody is assigned progress bucket {}.", bucketId ) ;
        }


        @Override
        public MediaType contentType () {
            return this.mediaType ;
        }


        @Override
        public long contentLength () {
            return file.length () ;
        }


        @Override
        public void writeTo ( BufferedSink sink ) throws IOException {
            Source source ;
            source = Okio.source ( file ) ;
            source = Progress.sourceWithProgress ( source, this.contentLength (), this ) ;
            try {
                // -1 indicates EOF
                while ( source.read ( sink.buffer (), 2048 ) != - 1 ) {
                    sink.flush () ;
                }
            }
            finally {
                Util.closeQuietly ( source ) ;
            }

            if ( sProgressCollector != null ) {
                // The bucket is marked as 100 after the whole file is written, even if the last
                // percentage reported was lower.
                sProgressCollector.done ( bucketId ) ;
            }
        }


        /*
         * Reports the upload progress of this file to the progress collector.
         */
        @Override
        public void update ( long bytesWritten, int percent ) {
            sLogger.debug ( "Usage Upload Request completed percentage: {}", percent ) ;
            if ( sProgressCollector != null ) {
                sProgressCollector.reportProgress ( bucketId, percent ) ;
            }
        }
    }


    private static synchronized void fireUploadEvent ( final UploadResult result ) {
        // With no listeners registered, results are only logged.
        if ( sUploadListeners.size () == 0 ) {
            sLogger.debug ( "No usage upload listener." ) ;
            return ;
        }

        if ( result.isSuccessful () ) {
            sLogger.debug ( "Calling upload listeners #onSuccess." ) ;

            for ( UploadListener listener : sUploadListeners ) {
                listener.onSuccess () ;
            }
        }
        else {
            sLogger.debug ( "Calling upload listeners #onError." ) ;

            for ( UploadListener listener : sUploadListeners ) {
                listener.onError ( result.getError () ) ;
            }
        }
    }


    private static synchronized void fireProgressEvent ( final int percentage ) {
        for ( UploadListener listener : sUploadListeners ) {
            listener.onProgress ( percentage ) ;
        }
    }

    static synchronized List < UploadListener > getListeners () {
        // The returned view is read-only, but it reflects later changes to the list rather than
        // being a copy.
        return Collections.unmodifiableList ( sUploadListeners ) ;
    }

    static synchronized void removeTask () {
        sUploadTask = null ;
    }


    /**
     * Add an upload listener to monitor for upload events.
     * Multiple upload listeners can be added at the same time.
     *
     * @param listener to be added.
     */
    public static synchronized void addUploadListener ( UploadListener listener ) {
        sUploadListeners.add ( listener ) ;
        sLogger.debug ( "Registered usage upload listener." ) ;
    }


    /**
     * Remove an upload listener that was added. The listener list is unchanged if the listener was not added.
     *
     * @param listener to be removed.
     */
    public static synchronized void removeUploadListener ( UploadListener listener ) {
        sUploadListeners.remove ( listener ) ;
        sLogger.debug ( "Unregistered usage upload listener." ) ;
    }


    /**
     * This is available for backward compatibility before multiple listeners can be added.
     * If listener exists before, remove it.
     * If listener value is null, the existing listener is only removed.
     *
     * @param listener to be added in replace of an existing listener if exists.
     * @throws IllegalStateException If more than one listener is currently registered.
     * @deprecated Application should rather use {@link #addUploadListener(UploadListener)} and {@link #removeUploadListener(UploadListener)} methods to manage usage upload listeners.
     */
    @Deprecated
    public static synchronized void setListener ( UploadListener listener ) {
        // setListener only works while at most one listener is registered, as the older
        // single-listener API did.
        if ( sUploadListeners.size () > 1 ) {
            throw new IllegalStateException ( "Multiple listeners are supported, use addUsageUploadListener and removeUsageUploadListener methods instead" ) ;
        }

        if ( sUploadListeners.size () == 1 ) {
            // After a replacement the list again holds one entry, so the size check below does not
            // add the listener a second time.
            removeUploadListener ( sUploadListeners.get ( 0 ) ) ;
            if ( listener != null ) {
                addUploadListener ( listener ) ;
                sLogger.warn ( "Overriding the existing usage upload listener." ) ;
            }
        }

        if ( sUploadListeners.size () == 0 ) {
            if ( listener != null ) {
                addUploadListener ( listener ) ;
            }
        }
    }

}
