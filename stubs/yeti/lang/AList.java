// Stand-in for the Yeti runtime's yeti.lang.AList: a non-empty list; the empty list is null.
package yeti.lang;

public abstract class AList implements Coll {
	public abstract Object first();

	public abstract AList rest();

	public boolean isEmpty() {
		return false;
	}
}
