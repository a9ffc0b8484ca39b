/*
 * Hands "sysproperty" and a Hash of k as "key" and v as "value" to build.el(), then applies the
 * returned function to null.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Fun2;
import yeti.lang.Hash;

final class SysPropertyElement extends Fun2 {
	public static final Fun __;
	static {
		__ = new SysPropertyElement();
	}
	private SysPropertyElement() {
	}

	final public Object apply(Object k, Object v) {
		Fun el = build.el();
		Hash attrs = new Hash();
		attrs.put("key", k);
		attrs.put("value", v);
		return ((Fun)el.apply("sysproperty", attrs)).apply(null);
	}
}
