// Stand-in for the Yeti runtime's yeti.lang.std module: $v, Yeti's string concatenation.
package yeti.lang;

public class std {
	public static Fun $v() {
		return new Fun2() {
			public Object apply(Object a, Object b) {
				return String.valueOf(a) + b;
			}
		};
	}
}
