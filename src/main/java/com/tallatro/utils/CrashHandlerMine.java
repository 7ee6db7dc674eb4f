/*
 * Process-wide uncaught exception handler, kept as one static instance. init stores a Context and
 * installs this instance as the default handler, remembering the handler it replaced. On a crash,
 * the stack trace is written to the crash file and the exception is then passed to the remembered
 * handler. init must run before any crash, because uncaughtException needs the stored context to
 * find the files directory.
 */
package com.tallatro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常堆栈写到 files/crash.txt（CommonUtils.getStringError 读取），再交给原来的处理器。
 */
public class CrashHandlerMine implements Thread.UncaughtExceptionHandler {

    private static final CrashHandlerMine instance = new CrashHandlerMine();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandlerMine getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // A second Application (e.g. a new test) must not chain this handler to itself.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            StringWriter text = new StringWriter();
            e.printStackTrace(new PrintWriter(text));
            // FileOutputStream without append overwrites the file, so it only ever holds the
            // latest crash.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "crash.txt"));
            out.write(text.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception ignored) {
        }
        // With no earlier handler, nothing more happens here once the file has been written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
