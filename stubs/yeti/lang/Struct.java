// Stand-in for the Yeti runtime's yeti.lang.Struct: a record with sorted field names.
package yeti.lang;

public interface Struct {
	Object get(String name);

	Object get(int index);

	int count();

	String name(int index);

	Object ref(int index, int[] p, int pos);
}
