package com.sap.cloud.mobile.foundation.networking;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/** Utility which provides monitoring of the progress in reading a {@link Source}. */

public final class Progress {

    private Progress() {
    }

    /**
     * Creates a {@link Source} that monitors the progress of another {@link Source} and delivers
     * updates on it's progress via a provided {@link ProgressListener}.
     *
     * @param source Source whose progress is monitored
     * @param sourceLength size of the stream to be monitored
     * @param progressListener the ProgressListener
     *
     * @return a {@link Source} to monitor the progress of the specified Source
     */
    public static Source sourceWithProgress(final Source source, final long sourceLength,
            final ProgressListener progressListener) {
        return new ForwardingSource(source) {
            long totalBytesWritten = 0L;
            // Starting at 0 means the listener is never called for 0 percent.
            int lastPercent = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // At end of stream read returns -1; it is clamped to 0 so the running total never
                // decreases.
                long bytesRead = super.read(sink, byteCount);

                // increment the total bytes read so far and convert it to percent
                totalBytesWritten += Math.max(bytesRead, 0L);
                // Example: 512 of 2048 bytes gives 25. If sourceLength is 0 the division yields a
                // value outside the int range that the cast saturates, so one update can be
                // reported. If the stream is longer than sourceLength, the percentage can exceed
                // 100.
                int percent = (int) (totalBytesWritten * 100.0 / sourceLength);

                // call listener only when percent has changed
                if (percent > lastPercent) {
                    progressListener.update(totalBytesWritten, percent);
                    lastPercent = percent;
                }
                return bytesRead;
            }

        };
    }

}
