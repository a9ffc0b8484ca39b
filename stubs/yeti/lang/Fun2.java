// Stand-in for the Yeti runtime's yeti.lang.Fun2: a function of two arguments, curried.
package yeti.lang;

public abstract class Fun2 extends Fun {
	public abstract Object apply(Object a, Object b);

	public Object apply(final Object a) {
		return new Fun() {
			public Object apply(Object b) {
				return Fun2.this.apply(a, b);
			}
		};
	}
}
