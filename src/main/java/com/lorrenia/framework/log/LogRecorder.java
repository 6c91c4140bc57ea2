package com.lorrenia.framework.log;

/**
 * The event log under the name that part of the app records through: LogRecorder.getInstance()
 * and LogRecorder.get() are the one EventLogger.
 */
public class LogRecorder extends EventLogger {
}
