// Stand-in for the Yeti runtime's yeti.lang.GenericStruct: a record of any fields, set by name.
package yeti.lang;

public class GenericStruct extends AStruct {
	final Object[] values;

	public GenericStruct(String[] names, boolean[] vars) {
		super(names, vars);
		values = new Object[names.length];
	}

	public Object get(int index) {
		return values[index];
	}

	public void set(String name, Object value) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name)) values[i] = value;
	}
}
