/*
 * Process-wide crash hook. The first getInstance call installs the single instance as the default
 * uncaught-exception handler and remembers the handler it replaced. On a crash it formats the
 * time, device model and full stack trace, and overwrites one crash file in the xlink directory.
 * It then passes the exception on to the previous handler, stops the XlinkAgent and exits the
 * process.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cn.aldevia.admin.karassnsecurity.MyApp;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序异常捕获器, 捕获程序异常并保存至sd卡
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String XLINK_DIR = "/xlink/";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Installation happens in the constructor, so only the first call changes the handler; later
     * calls return the same instance.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    private CrashHandler(Context context) {
        // Kept so that the handler installed before this one still receives the crash after the
        // log is written.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
        StringBuilder sb = new StringBuilder();
        sb.append("Date: " + formatter.format(new Date()) + "\n");
        sb.append("========MODEL:" + Build.MODEL + " \n");
        sb.append("Stacktrace:\n\n");
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        // Printing into a StringWriter captures the trace as text for the report, including any
        // causes.
        e.printStackTrace(writer);
        sb.append(stringWriter.toString());
        sb.append("===========\n");
        writer.close();


        // The log is written before delegating, so the report is on disk even if the previous
        // handler ends the process.
        writeCrashLog(sb.toString());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }

        XlinkAgent.getInstance().stop();

        System.exit(0);
    }


    public String getCrashDir() {
        String dir;
        // Falls back to the app cache directory when external storage is not mounted; either way
        // the directory is created if it is missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory() + XLINK_DIR;
        } else {
            dir = MyApp.getInstance().getCacheDir() + XLINK_DIR;
        }
        File filesDir = new File(dir);
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return dir;
    }

    private void writeCrashLog(String content) {
        File log = new File(getCrashDir() + "/" + "KarassnSeecurity_crash.txt");
        FileOutputStream fos = null;
        try {
            try {
                // Deleting before creating means the file holds only the latest crash. Errors are
                // printed and swallowed, so a failed write never stops the rest of the crash
                // handling.
                if (log.exists()) {
                    log.delete();
                } else {
                    log.getParentFile().mkdirs();
                }
                log.createNewFile();
                fos = new FileOutputStream(log);
                fos.write(content.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
