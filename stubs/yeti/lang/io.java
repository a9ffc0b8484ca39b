// Stand-in for the Yeti runtime's yeti.lang.io module: println.
package yeti.lang;

public class io {
	public static Fun println() {
		return new Fun() {
			public Object apply(Object line) {
				System.out.println(line);
				return null;
			}
		};
	}
}
