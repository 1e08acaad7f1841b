/*
 * Exposes one shared provider that returns a no-op logger factory, plus the name of a logger
 * factory class resolved by name during static initialization.
 */
package unnamed;

public class LoggerFactoryHolder implements LoggerFactoryProvider {
	
	public final static LoggerFactoryHolder INSTANCE = new LoggerFactoryHolder();
	
	public static String REQUESTED_API_VERSION = "1.6";

	public final LoggerFactory loggerFactory = new NopLoggerFactory();
	public static final String loggerFactoryClassName;

	public static final Class loggerFactoryClass;

	static {
		// If the class is absent, loadClass throws NoClassDefFoundError carrying the
		// ClassNotFoundException, so initializing this class fails.
		Class<?> loggerFactoryClassAux = loadClass("org.slf4j.impl.JDK14LoggerFactory");

		loggerFactoryClass = loggerFactoryClassAux;

		loggerFactoryClassName = loggerFactoryClassAux.getName();		
	}

	public static Class<?> loadClass(String name)  {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError ncde = new NoClassDefFoundError();
			ncde.initCause(e);
			throw ncde;
		}
	}

	public static final LoggerFactoryHolder getSingleton() {
		return INSTANCE;
	}

	@Override
	public LoggerFactory getLoggerFactory() {
		return loggerFactory;
	}

	@Override
	public String getLoggerFactoryClassName() {
		return LoggerFactoryHolder.loggerFactoryClassName;
	}

	
}
