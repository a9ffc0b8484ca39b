package dalvirex.core;

public class DalvirexAntException extends RuntimeException {
	public DalvirexAntException(String message, Exception cause) {
		super(initMessage(message), cause);
	}

	// Makes sure the build module is initialized before the exception is constructed.
	private static String initMessage(String message) {
		build.init();
		return message;
	}
}
