// Stand-in for the Yeti runtime's yeti.lang.Fun (no registry serves Yeti): a curried function.
package yeti.lang;

public abstract class Fun {
	public abstract Object apply(Object a);

	public Object apply(Object a, Object b) {
		return ((Fun) apply(a)).apply(b);
	}
}
