/*
 * A root-logger appender that shuts the server down when the class cache file can't be read: the
 * check FrontierEnvBukkit puts on standard error, for messages that go through log4j instead.
 */
package sh.asgard.frontier.env;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.bukkit.Bukkit;

public class LoggerCacheFileAppender extends AbstractAppender {
    public LoggerCacheFileAppender() {
        super("FrontierEnvCacheFile", null, null, true, Property.EMPTY_ARRAY);
    }

    @Override
    public void append(LogEvent event) {
        String message = event.getMessage().getFormattedMessage();
        if (message != null && message.contains("Failed to read class information from cache file")) {
            Bukkit.shutdown();
        }
    }
}
