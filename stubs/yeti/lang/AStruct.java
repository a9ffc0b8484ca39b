// Stand-in for the Yeti runtime's yeti.lang.AStruct: a record over a list of field names.
package yeti.lang;

public abstract class AStruct implements Struct {
	final String[] names;

	public AStruct(String[] names, boolean[] vars) {
		this.names = names;
	}

	public Object get(String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name)) return get(i);
		throw new IllegalArgumentException("no field " + name);
	}

	public int count() {
		return names.length;
	}

	public String name(int index) {
		return names[index];
	}

	public Object ref(int index, int[] p, int pos) {
		p[pos] = -1;
		return get(index);
	}
}
