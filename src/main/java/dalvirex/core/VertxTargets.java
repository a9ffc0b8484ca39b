/*
 * A Yeti struct that holds the nine target objects made by registerVertxTargets. Its field names
 * come from VERTX_TARGET_NAMES and can be read by name or by index.
 */
package dalvirex.core;

import yeti.lang.AStruct;

final class VertxTargets extends AStruct {
	Object cleanMods;
	Object cmd;
	Object compile;
	Object integrationTest;
	Object jarArtifact;
	Object main;
	Object repl;
	Object test;
	Object zipModule;

	public VertxTargets() {
		super(vertxbase.registerVertxTargets.VERTX_TARGET_NAMES, null);
	}


	/**
	 * Keys are compared by reference, so a key that has equal text but is a different String
	 * object falls through. Any unmatched key throws NoSuchFieldException without it being
	 * declared.
	 */
	public Object get(String _key) {
		if (_key == "vertxCompile") return compile;
		if (_key == "vertxZipModule") return zipModule;
		if (_key == "vertxMain") return main;
		if (_key == "vertxRepl") return repl;
		if (_key == "vertxCmd") return cmd;
		if (_key == "vertxTest") return test;
		if (_key == "vertxIntegrationTest") return integrationTest;
		if (_key == "vertxCleanMods") return cleanMods;
		if (_key == "vertxJarArtifact") return jarArtifact;
		throw VertxTargets.<RuntimeException>rethrow(new NoSuchFieldException(_key));
	}


	/**
	 * Indexes follow the alphabetical order of VERTX_TARGET_NAMES; an index outside 0 to 8 returns
	 * null.
	 */
	public Object get(int _idx) {
		switch(_idx) {
		case 0: return cleanMods;
		case 1: return cmd;
		case 2: return compile;
		case 3: return integrationTest;
		case 4: return jarArtifact;
		case 5: return main;
		case 6: return repl;
		case 7: return test;
		case 8: return zipModule;
		default: return null; }
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
