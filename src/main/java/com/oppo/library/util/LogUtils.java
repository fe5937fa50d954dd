/*
 * Sends log messages to logcat or the console and, once enabled, to a log file for the process.
 * Each public call fills a template Build, and texts2Builds clones it once per argument.
 * printLogObjects then prints a header naming the calling code, followed by each argument in
 * 2000-character slices, through printLog. Console output needs DEBUG, and file output needs a
 * writer opened by init(context, true); the static writer is used under the same class lock as
 * init.
 */
package com.oppo.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 方便日志的打印
 * 特点
 * 1:将过长的日志进行分割打印
 * 2:可以将日志保存到应用的外部存储目录中,方便调试
 */
@SuppressLint("SimpleDateFormat")
public class LogUtils {
    /**
     * Null whenever file logging is off; it is only read or written while the LogUtils class lock
     * is held.
     */
    private static BufferedWriter outFile;
    /**
     * Set once at class load, so every reopen in this process appends to the same folder and file.
     */
    private static String startTime = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
    public static boolean DEBUG = false;

    public interface ILog {
        void printLog(String tag, String msg);
    }

    /**
     * Each constant is an output: E and D go to logcat at those levels, SYS to standard out and
     * SYS_ERR to standard error.
     */
    public enum PrinType implements ILog {
        E {
            @Override
            public void printLog(String tag, String msg) {
                Log.e(tag, msg);
            }
        },
        V {
            @Override
            public void printLog(String tag, String msg) {
            }
        },
        D {
            @Override
            public void printLog(String tag, String msg) {
                Log.d(tag, msg);
            }
        },
        I {
            @Override
            public void printLog(String tag, String msg) {
            }
        },
        W {
            @Override
            public void printLog(String tag, String msg) {
            }
        },
        SYS {
            @Override
            public void printLog(String tag, String msg) {
                System.out.println(msg);
            }
        },
        SYS_ERR {
            @Override
            public void printLog(String tag, String msg) {
                System.err.println(msg);
            }
        },;
    }

    public static void d(Object... msg) {
        printLogObjects(texts2Builds(new Build(PrinType.D), msg));
    }

    public static void e(Object... msg) {
        printLogObjects(texts2Builds(new Build(PrinType.D), msg));
    }

    public static void et(String tag, Object... msg) {
        Build build = new Build(PrinType.D);
        build.tag = tag;
        printLogObjects(texts2Builds(build, msg));
    }

    /**
     * A max of 1 or less still gives one header frame.
     */
    public static void el(int max, Object... msg) {
        Build build = new Build(PrinType.D);
        build.path_max = max;
        printLogObjects(texts2Builds(build, msg));
    }

    /**
     * Skips the leading frames of this class, then keeps every later frame, each inserted at the
     * front, until path_max are held. With path_max 2 and the chain Main.run calls Foo.bar, which
     * calls d, the list becomes Main.run then Foo.bar, and each is printed as
     * Class.method(File:line) between bars. If no outside frame exists, the result is empty.
     */
    private static String getLocation(int path_max) {
        final StackTraceElement[] traces = new Throwable().getStackTrace();
        List<StackTraceElement> traceList = new ArrayList<>();
        String cName = traces[0].getClassName();
        for (StackTraceElement trace : traces) {
            if (!trace.getClassName().equals(cName) || traceList.size() > 0) {
                traceList.add(0, trace);
                if (traceList.size() >= path_max) {
                    break;
                }
            }
        }
        StringBuilder trace = new StringBuilder();
        for (int index = 0; index < traceList.size(); index++) {
            StackTraceElement stackTraceElement = traceList.get(index);
            if (index > 0) {
                trace.append("\r\n");
            }
            trace.append("=================");
            trace.append(stackTraceElement.getClassName()).append(".").append(stackTraceElement.getMethodName()).append("(").append(stackTraceElement.getFileName()).append(":").append(stackTraceElement.getLineNumber()).append(")");
            trace.append("=================");
        }
        return trace.toString();
    }

    public static void v(Object... msg) {
        printLogObjects(texts2Builds(new Build(PrinType.V), msg));
    }

    public static void i(Object... msg) {
        printLogObjects(texts2Builds(new Build(PrinType.I), msg));
    }

    public static void w(Object... msg) {
        printLogObjects(texts2Builds(new Build(PrinType.W), msg));
    }


    /**
     * saveFile reads the writer state when the Build is constructed, so a Build made before the
     * file opens is never saved.
     */
    public static class Build implements Cloneable {
        public ILog type = PrinType.E;
        public String tag = "SlpEngine";
        public int path_max = 1;
        public boolean saveFile = outFile != null;
        public Object text;

        public Build() {
        }

        public Build(ILog type) {
            this.type = type;
        }

        public Build(String txt) {
            text = txt;
        }

        @Override
        public Build clone() {
            try {
                return (Build) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /*********************************************WRITER LOG**************************************************************************************/
    public static void init(Context context) {
        // Passing false closes any open log file instead of opening one.
        init(context, false);
    }

    /**
     * The file line gets a millisecond timestamp prefix; on a write failure the stack trace is
     * printed and the line is dropped.
     */
    private static void printLog(Build build) {
        String msgs = build.text.toString();
        if (DEBUG) {
            build.type.printLog(build.tag, msgs);
        }
        if (outFile != null && build.saveFile) {
            try {
                String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS：").format(new Date());
                outFile.write(format + msgs);
                outFile .newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs at least one Build: with no messages, builds[0] throws ArrayIndexOutOfBoundsException.
     * The header takes its output, tag and saveFile from the first message, a null message prints
     * as null, and the writer is flushed once per call.
     */
    private static synchronized void printLogObjects(Build... builds) {
        if (!DEBUG && outFile == null) {
            return;
        }
        final Build build = builds[0].clone();
        build.text = getLocation(build.path_max);
        printLog(build);
        for (Build build1 : builds) {
            if(build1.text == null)
                build1.text  = "null";
            printSplitText(build1);
        }
        if (outFile != null) {
            try {
                outFile.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, 4500 characters give ceil(2.25) = 3 slices: 0-2000, 2000-4000 and 4000-4500.
     * Exactly 2000 takes the else branch and gives one slice. The slices overwrite text on this
     * per-message clone.
     */
    private static void printSplitText(Build build) {
        String msg = build.text.toString();
        double len = msg.length() * 1.0;
        int limit = 2000;
        double count = Math.ceil(len / limit);
        if (msg.length() < limit) {
            printLog(build);
        } else {
            for (int i = 0; i < count; i++) {
                int endIndex = ((i + 1) * limit);
                if (endIndex > msg.length()) {
                    endIndex = msg.length();
                }
                build.text = msg.substring(i * limit, endIndex);
                printLog(build);
            }
        }
    }

    private static Build[] texts2Builds(Build build, Object... msgs) {
        Build[] builds = new Build[msgs.length];
        for (int index = 0; index < msgs.length; index++) {
            builds[index] = build.clone();
            if(!build.tag.equals(new Build().tag))
                builds[index].tag = build.tag;
            builds[index].text = msgs[index];
        }
        return builds;
    }


    /**
     * A repeated true call keeps the first writer. Any exception is printed and leaves outFile as
     * it was.
     */
    public static synchronized void init(Context context, boolean writer) {
        if (context == null) {
            return;
        }
        context = context.getApplicationContext();
        try {
            if (writer) {
                if (outFile == null) {
                    File dir;
                    // The folder is the date part of startTime, and the FileOutputStream opens the file
                    // in append mode.
                    dir = new File(context.getExternalFilesDir("LOGS"), startTime.split("-")[0] + "/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    outFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, "logs" + "-" + startTime + ".log"), true)));
                }
            } else {
                if (outFile != null) {
                    outFile.flush();
                    outFile.close();
                    outFile = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because the header clones this Build, saveFile false keeps the header out of the file as
     * well as the messages.
     */
    public static void ee(Object... msg) {
        Build build = new Build(PrinType.D);
        build.saveFile = false;
        printLogObjects(texts2Builds(build, msg));
    }
}
