// Stand-in for the platform's log factory: writes warnings and errors to standard error, the rest only when host.log is set.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return new Log() {
            private void write(String level, String msg, Object... args) {
                if ("INFO".equals(level) || "DEBUG".equals(level)) {
                    if (System.getProperty("host.log") == null) {
                        return;
                    }
                }
                StringBuilder sb = new StringBuilder(String.valueOf(msg));
                for (Object arg : args) {
                    int at = sb.indexOf("{}");
                    if (at >= 0) {
                        sb.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                System.err.println(level + " " + cls.getSimpleName() + " " + sb);
            }

            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            public void debug(String msg, Object... args) {
                write("DEBUG", msg, args);
            }

            public void error(Throwable e) {
                // Only the throwable's text is written here, without its stack trace, unlike the
                // platform's logger, which records the trace of an error it is given.
                write("ERROR", String.valueOf(e));
            }
        };
    }
}
