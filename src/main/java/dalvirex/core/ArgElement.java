/*
 * Passes "arg" and a Hash holding the value to build.el(), then applies the returned function to
 * null.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Hash;

final class ArgElement extends Fun {
	public static final Fun __;
	static {
		__ = new ArgElement();
	}
	private ArgElement() {
	}

	public final Object apply(Object value) {
		Fun el = build.el();
		Hash attrs = new Hash();
		attrs.put("value", value);
		return ((Fun)el.apply("arg", attrs)).apply(null);
	}
}
