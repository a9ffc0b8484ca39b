// Stand-in for the Yeti runtime's yeti.lang.Coll: a collection.
package yeti.lang;

public interface Coll {
	boolean isEmpty();
}
