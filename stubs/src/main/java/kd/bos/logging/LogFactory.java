// Stand-in for the platform's LogFactory: logs through java.util.logging.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message) {
                // Logs info at FINE, hidden by java.util.logging's default threshold, unlike the
                // platform.
                logger.fine(message);
            }

            @Override
            public void info(String message, Object... args) {
                logger.fine(message + " " + Arrays.toString(args));
            }

            @Override
            public void debug(String message) {
                logger.finer(message);
            }

            @Override
            public void error(String message) {
                logger.log(Level.SEVERE, message);
            }
        };
    }
}
