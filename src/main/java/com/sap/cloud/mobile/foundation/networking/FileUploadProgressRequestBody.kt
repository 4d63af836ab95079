package com.sap.cloud.mobile.foundation.networking

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.source
import org.slf4j.LoggerFactory

/**
 * Supports notification of the percentage progress of the upload of a multi-part file. All that is needed is
 * to use this class (for the file part) instead of the standard OKHTTP File API. Pass a [progressListener]
 * callback if a feedback on upload percentage progress is desired.
 *
 * The multi-part file uploading is performed in chunks of maximum 2048 bytes at a time.
 *
 * @param file The file to be uploaded.
 * @param mediaType The MIME type of the file to be uploaded.
 * @param progressListener A callback function that will receive the percentage upload progress.
 * The integer value receives the percentage value of the completed upload (0 - 100). It will
 * be recalled during chunked upload.
 */
class FileUploadProgressRequestBody(private val file: File, private val mediaType: MediaType?, private val progressListener: ((Int) -> Unit)? = null) : RequestBody(), ProgressListener {

    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun contentLength(): Long {
        return file.length()
    }

    override fun writeTo(sink: BufferedSink) {
        // Progress.sourceWithProgress wraps the file source so each read reports progress back
        // through update(); contentLength() gives it the total for the percentage.
        val source = Progress.sourceWithProgress(file.source(), contentLength(), this)
        try {
            do {
                // Moves at most 2048 bytes per pass into the sink's buffer; flushing after each
                // chunk pushes the bytes out so reported progress tracks what has actually been
                // written.
                val lengthRead = source.read(sink.buffer, 2048)
                if (lengthRead != -1L) {
                    sink.flush()
                }
            } while (lengthRead != -1L)
        } finally {
            // Closing in finally releases the file handle even when the write fails or the call is
            // cancelled part way.
            source.closeQuietly()
        }
    }

    /**
     * Called from the progress-wrapped source during writeTo, so the listener may be invoked many
     * times per upload and on the uploading thread.
     */
    override fun update(bytesRead: Long, percentComplete: Int) {
        logger.debug("File upload percentage: $percentComplete")
        progressListener?.invoke(percentComplete)
    }

    companion object {
        private val logger = LoggerFactory.getLogger(FileUploadProgressRequestBody::class.java)
    }
}
