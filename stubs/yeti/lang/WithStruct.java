// Stand-in for the Yeti runtime's yeti.lang.WithStruct: Yeti's `a with b`, b's fields win.
package yeti.lang;

import java.util.TreeSet;

public class WithStruct extends GenericStruct {
	public WithStruct(Struct a, Struct b) {
		super(names(a, b), null);
		for (Struct s : new Struct[] {a, b})
			for (int i = 0; i < s.count(); i++) set(s.name(i), s.get(i));
	}

	private static String[] names(Struct a, Struct b) {
		TreeSet<String> all = new TreeSet<>();
		for (Struct s : new Struct[] {a, b})
			for (int i = 0; i < s.count(); i++) all.add(s.name(i));
		return all.toArray(new String[0]);
	}
}
