// Stand-in for the platform's log factory: a log over SLF4J for each class.
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {

	public static Log getLog(Class<?> cls) {
		return new Log(LoggerFactory.getLogger(cls));
	}
}
