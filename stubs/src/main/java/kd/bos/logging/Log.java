// Stand-in for the platform's Log.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String message, Object... args);

    void debug(String message);

    void error(String message);
}
