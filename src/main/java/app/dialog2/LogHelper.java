/*
 * Holds logging helpers: bit-flag log levels, a timestamped log file name, and the source location
 * of a caller for messages.
 */
package app.dialog2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class LogHelper {
    public static LogHelper instance = new LogHelper();

    public String logTag = "";

    public LogHelper() {

    }

    public static enum LogLevel {
        Error(1),
        Warning(2),
        Comment(4),
        ExceptionThrown(8),
        PTP(16),
        CommData(32),
        CommDataTx(64),
        DetailTime(128),
        Tcpsr(256),
        ThreadID(Integer.MIN_VALUE),
        LiveViewNone(268435456),
        /**
         * Composite levels OR their parts into flagValue, which starts at 1. Normal gives 255 plus
         * the sign bit from ThreadID, and Detail adds Tcpsr's 256 to that.
         */
        Normal(Error, Warning, Comment, ExceptionThrown, PTP, CommData, CommDataTx, DetailTime, ThreadID),
        Detail(Error, Warning, Comment, ExceptionThrown, PTP, CommData, CommDataTx, DetailTime, Tcpsr, ThreadID),
        NoLiveView(Error, Warning, Comment, ExceptionThrown, PTP, CommData, CommDataTx, DetailTime, ThreadID, LiveViewNone);
        public Integer flagValue = 1;

        private LogLevel(int value) {
            this.flagValue = value;
        }

        private LogLevel(LogLevel... types) {
            for (LogLevel logLevel : types) {
                int val = this.flagValue;
                this.flagValue = (val | logLevel.flagValue);
            }
        }
    }

    /**
     * ログファイル名生成
     * @return ログファイル名
     */
    public static String createLogFileName() {
        final String FORMAT = "yyyy-MM-dd_HH-mm-ss";
        Date date = new Date();
        SimpleDateFormat dataFormat = new SimpleDateFormat(FORMAT, Locale.getDefault());
        Calendar currentCalendar = Calendar.getInstance(TimeZone.getDefault());
        currentCalendar.setTimeInMillis(date.getTime());
        dataFormat.setTimeZone(currentCalendar.getTimeZone());

        // Uses the default locale and time zone, producing names of the form
        // cc_android_yyyy-MM-dd_HH-mm-ss.txt.
        return "cc_android_" + dataFormat.format(currentCalendar.getTime()) + ".txt";
    }

    public static String callerLocation() {
        StackTraceElement[] info = Thread.currentThread().getStackTrace();
        // Index 4 picks a frame at a fixed depth above this method, so the location reported
        // depends on how its caller was reached. The result reads "(File.java:N)" with an empty
        // prefix.
        int lineNumber = info[4].getLineNumber();
        String fileName = info[4].getFileName();
        return String.format("%s(%s:%s)", "", fileName, lineNumber);
    }
}
