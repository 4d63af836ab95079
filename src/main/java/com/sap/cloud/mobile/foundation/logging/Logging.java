/*
 * Configures logback's root logger from a ConfigurationBuilder: it sets the level, adds a rolling
 * file appender writing log.0.log with numbered archives, removes expired log files, and starts or
 * stops a Logcat appender. The same rolling file appender, found by name, is also used by
 * autoUpload, which moves the active file aside and queues it for upload, and by
 * deleteAllLogFiles. Every method that touches the shared static state holds the class lock, so
 * stopping and restarting the appender never interleaves. configLog must run first, because it
 * creates the appender the other two methods need.
 */
package com.sap.cloud.mobile.foundation.logging;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.StatusPrinter;

import org.slf4j.LoggerFactory;

/**
 * The logging set-up used by the deprecated {@link LogService}: configures logback's root logger
 * with the SDK's rolling log files (and Logcat when asked), and uploads the current log file.
 */
public class Logging {
    /**
     * Both appenders are looked up on the root logger by these names, so repeated configLog calls
     * reuse them instead of adding second copies.
     */
    private static final String ROLLING_FILE_APPENDER_NAME = LoggingService.SAP_ROLLING_FILE_APPENDER_NAME;
    private static final String LOGCAT_APPENDER_NAME = "sap_and_sdk_logcat_appender";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * When true, LogService uploads the logs once after the user is authenticated.
     */
    public static boolean autoUploadEnabled = false;

    /**
     * The network the log upload may use.
     */
    public static NetworkType networkType = NetworkType.NOT_ROAMING;

    private static ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
    /**
     * Kept by configLog for the WorkManager instance in autoUpload.
     */
    private static Application application;
    private static boolean initialized = false;

    private Logging() {
    }

    public static synchronized ConfigurationBuilder getConfigurationBuilder() {
        return configurationBuilder;
    }

    /**
     * Keeps the builder; it is applied by the next {@link #configLog}.
     */
    public static synchronized void setConfigurationBuilder(ConfigurationBuilder builder) {
        configurationBuilder = builder;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Configures the root logger from the builder (or the one kept before, when null): its level,
     * the rolling log files under the application's files folder, log files older than the
     * expiration removed, and Logcat output.
     */
    public static synchronized void configLog(Application app, @Nullable ConfigurationBuilder builder) {
        // A null builder keeps the previous one: on the first call, the defaults of WARN level, 7
        // days, 2 files and 2MB.
        if (builder != null) {
            configurationBuilder = builder;
        }
        application = app;
        ConfigurationBuilder config = configurationBuilder;
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger rootLogger = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        rootLogger.setLevel(config.builderInitialLevel);

        // Base path under the app's files folder: the active file becomes log.0.log and the
        // archives log.1.log, log.2.log and so on.
        String logFile = app.getFilesDir().getAbsolutePath() + File.separator + "log";
        // Expired files are removed before the appender opens its file again.
        deleteExpiredLogFiles(app.getFilesDir(), config.builderLogExpiration);

        @SuppressWarnings("unchecked")
        RollingFileAppender<ILoggingEvent> appender =
                (RollingFileAppender<ILoggingEvent>) rootLogger.getAppender(ROLLING_FILE_APPENDER_NAME);
        // An existing appender is stopped so that it can take new policies and be started again;
        // otherwise it is created and added only once.
        if (appender != null) {
            appender.stop();
        } else {
            appender = new SAPRollingFileAppender<>(app);
            appender.setName(ROLLING_FILE_APPENDER_NAME);
            appender.setAppend(true);
            appender.setContext(loggerContext);
            // Index 0 lies outside the rolling window starting at 1, so the active name never
            // collides with an archive.
            appender.setFile(logFile + ".0.log");
            LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<>();
            encoder.setLayout(new SAPMobileServiceFileLayout());
            appender.setEncoder(encoder);
            appender.setImmediateFlush(true);
            rootLogger.addAppender(appender);
        }
        // With the default count of 2, when log.0.log passes the size limit it becomes log.1.log,
        // the old log.1.log becomes log.2.log, and the old log.2.log is dropped.
        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setFileNamePattern(logFile + ".%i.log");
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(config.builderLogFileCount);
        rollingPolicy.setContext(loggerContext);
        // The policy takes the active file name from its parent appender.
        rollingPolicy.setParent(appender);
        rollingPolicy.start();
        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setMaxFileSize(FileSize.valueOf(config.builderLogFileSize));
        triggeringPolicy.setContext(loggerContext);
        triggeringPolicy.start();
        // Both policies are set before start, since a rolling file appender needs them to open and
        // roll its file.
        appender.setRollingPolicy(rollingPolicy);
        appender.setTriggeringPolicy(triggeringPolicy);
        appender.start();

        Appender<ILoggingEvent> logcatAppender = rootLogger.getAppender(LOGCAT_APPENDER_NAME);
        // The Logcat appender is created once and afterwards only started or stopped, so switching
        // console output off and on keeps a single appender.
        if (config.builderLogToConsole) {
            if (logcatAppender == null) {
                PatternLayoutEncoder encoder = new PatternLayoutEncoder();
                encoder.setContext(loggerContext);
                encoder.setPattern("[%thread] %msg{}%throwable{full}%n");
                encoder.start();
                LogcatAppender logcat = new LogcatAppender();
                logcat.setName(LOGCAT_APPENDER_NAME);
                logcat.setContext(loggerContext);
                logcat.setEncoder(encoder);
                logcat.start();
                rootLogger.addAppender(logcat);
            } else if (!logcatAppender.isStarted()) {
                logcatAppender.start();
            }
        } else if (logcatAppender != null) {
            logcatAppender.stop();
        }

        if (config.builderDebugLogback) {
            // Prints logback's own status messages, which helps when the set-up above fails
            // silently.
            StatusPrinter.print(loggerContext);
        }
        initialized = true;
    }

    /**
     * Moves the current log file aside as an upload file and queues its upload with
     * {@link LogUploadWorker} on the allowed network.
     */
    public static synchronized void autoUpload() {
        // Expects configLog to have run, since it adds the appender looked up here.
        RollingFileAppender<?> appender = rollingFileAppender();
        File current = new File(appender.getFile());
        // An empty or missing active file has nothing to upload, so no work is queued.
        if (!current.exists() || current.length() == 0L) {
            return;
        }
        // The name does not start with "log.", so expiry never removes it, while its ".log" ending
        // makes deleteAllLogFiles remove it.
        File upload = new File(current.getParentFile(), "upload." + System.currentTimeMillis() + ".log");
        // The appender is stopped so that nothing writes while the file is moved; restarting it
        // then opens a new, empty log.0.log.
        appender.stop();
        boolean moved = current.renameTo(upload);
        appender.getRollingPolicy().start();
        appender.getTriggeringPolicy().start();
        appender.start();
        // If the rename fails, logging simply goes on in the same file and nothing is queued.
        if (!moved) {
            return;
        }
        // One-time work tagged LOG_UPLOAD_TAG that runs only on the allowed network type, with the
        // moved file's path and the silent flag as input.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LogUploadWorker.class)
                .addTag(LogUploadWorker.LOG_UPLOAD_TAG)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(networkType).build())
                .setInputData(new Data.Builder()
                        .putString(LogUploadWorker.INPUT_LOG_FILE_NAME, upload.getAbsolutePath())
                        .putBoolean(LogUploadWorker.INPUT_SILENT, true)
                        .build())
                .build();
        WorkManager.getInstance(application).enqueue(request);
    }

    /**
     * Deletes all log files; the current log file starts again empty.
     */
    public static synchronized void deleteAllLogFiles() {
        RollingFileAppender<?> appender = rollingFileAppender();
        File folder = new File(appender.getFile()).getParentFile();
        appender.stop();
        // listFiles gives null for an unreadable folder, and then nothing is deleted.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // This includes the active file, the rolled archives and any upload files not yet
                // sent.
                if (file.getName().endsWith(".log")) {
                    file.delete();
                }
            }
        }
        // Restarting the policies and the appender creates the current log file again, empty.
        appender.getRollingPolicy().start();
        appender.getTriggeringPolicy().start();
        appender.start();
    }

    private static RollingFileAppender<?> rollingFileAppender() {
        Logger rootLogger = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        return (RollingFileAppender<?>) rootLogger.getAppender(ROLLING_FILE_APPENDER_NAME);
    }

    private static void deleteExpiredLogFiles(File folder, int expirationDays) {
        File[] files = folder.listFiles();
        // Zero or a negative number keeps every file: 7 removes log files last modified more than
        // 604,800,000 ms ago.
        if (expirationDays <= 0 || files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - expirationDays * DAY_IN_MILLIS;
        for (File file : files) {
            // Only the active and rolled "log.*.log" files expire; upload files are kept.
            if (file.getName().startsWith("log.") && file.getName().endsWith(".log") && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    /**
     * The settings {@link #configLog} applies.
     */
    public static class ConfigurationBuilder {
        /**
         * Defaults used until a builder with other values is passed to configLog; each setter
         * returns the builder for chaining.
         */
        Level builderInitialLevel = Level.WARN;
        int builderLogExpiration = 7;
        int builderLogFileCount = 2;
        String builderLogFileSize = "2MB";
        boolean builderDebugLogback = false;
        boolean builderLogToConsole = false;

        public ConfigurationBuilder initialLevel(Level level) {
            builderInitialLevel = level;
            return this;
        }

        /**
         * @param days log files older than this are removed; 0 keeps them
         */
        public ConfigurationBuilder logExpiration(int days) {
            builderLogExpiration = days;
            return this;
        }

        /**
         * The count becomes the rolling window's highest index: 3 keeps log.1.log to log.3.log
         * next to the active file.
         */
        public ConfigurationBuilder logFileCount(int count) {
            builderLogFileCount = count;
            return this;
        }

        /**
         * @param size the size of one log file, e.g. "5MB"
         */
        public ConfigurationBuilder logFileSize(String size) {
            builderLogFileSize = size;
            return this;
        }

        public ConfigurationBuilder debugLogback(boolean debug) {
            builderDebugLogback = debug;
            return this;
        }

        public ConfigurationBuilder logToConsole(boolean logToConsole) {
            builderLogToConsole = logToConsole;
            return this;
        }
    }
}
