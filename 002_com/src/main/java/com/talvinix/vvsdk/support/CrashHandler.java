/*
 * Installs itself as the process-wide default uncaught exception handler, keeping whichever
 * handler was installed before it. On a crash it shows a toast from a new looper thread and
 * gathers the app version and every Build field into a shared map. It then writes those lines plus
 * the stack traces to a timestamped log under external storage, passes the same text to
 * CrashReporter, waits three seconds and kills the process. init must run first, because it alone
 * sets the context that collecting and saving rely on.
 */
package com.talvinix.vvsdk.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talvinix.vvsdk.core.CrashReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 捕获崩溃异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Application context, set only by init. If it is still null at a crash, collectDeviceInfo
     * throws and handleException catches it, so no log is saved or reported.
     */
    private Context context;
    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static CrashHandler instance = new CrashHandler();
    /**
     * Handler installed before init; may be null when none was set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Lines for the crash log, filled by collectDeviceInfo and kept between calls, so a later
     * collection overwrites the same keys rather than adding duplicates.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context ctx) {
        // A second call would record this same object as defaultHandler, since it is by then the
        // installed default.
        context = ctx.getApplicationContext();
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为系统默认的
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppLogger.log("出现未捕捉的异常");
        // handleCustomError returns true for every non-null throwable, so the saved handler is
        // reached only when ex is null and one was saved. A null ex with no saved handler also
        // ends in the kill branch.
        if (!handleCustomError(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            AppLogger.log("系统默认异常处理器来处理未捕捉的异常");
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Leaves the toast thread about three seconds to show its message before the
                // process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("VV_SDK_CrashHandler", "error : ", e);
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleCustomError(Throwable ex) {
        AppLogger.log("自定义错误处理");
        if (ex == null) {
            return false;
        }
        //使用Toast来显示异常信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread; loop() then blocks, keeping this
                // thread alive to show the toast until the process ends.
                Looper.prepare();
                Toast.makeText(context, "很抱歉,游戏出现异常!", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }).start();
        //收集设备参数信息并保存日志文件
        handleException(ex);
        return true;
    }

    public void handleException(Throwable ex) {
        try {
            //收集设备参数信息
            collectDeviceInfo(context);
            //保存日志到文件
            saveCrashLog(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        AppLogger.log("收集设备参数信息");
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VV_SDK_CrashHandler", "an error occured when collect package info", e);
        }
        // Reads each declared Build field reflectively through get(null). A field whose value is
        // null throws in toString, and the catch skips just that entry.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("VV_SDK_CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("VV_SDK_CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     * 返回文件名称
     */
    private String saveCrashLog(Throwable ex) {
        AppLogger.log("保存错误信息到文件中");
        // Each map entry becomes a key=value line in HashMap iteration order, followed by the
        // stack traces.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Walks the getCause chain, printing each cause's full trace after the outer one.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        AppLogger.log(result);
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Joins the formatted local time with the epoch milliseconds, which keeps names
            // distinct within one second.
            String fileName = time + "-" + timestamp + ".log";
            // The file is written only when external storage is mounted, under crash/<package>/.
            // The report is still sent and the name still returned when nothing was written, or
            // the write failed. The method returns null only when building the path or reporting
            // throws.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash"
                        + File.separator + context.getPackageName() + File.separator;
                File dir = new File(path);
                if (!dir.exists()) {
                    // The mkdirs result is not checked; if creation fails, the write below throws
                    // an IOException that is only logged.
                    dir.mkdirs();
                }
                try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
                    fos.write(sb.toString().getBytes());
                } catch (IOException e) {
                    Log.e("VV_SDK_CrashHandler", "an error occured while writing file...", e);
                }
            }
            CrashReporter.report(ex, sb.toString(), null);
            return fileName;
        } catch (Exception e) {
            Log.e("VV_SDK_CrashHandler", "an error occured while writing file...", e);
        }
        return null;
    }
}
