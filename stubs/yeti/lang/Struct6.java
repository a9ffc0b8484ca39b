// Stand-in for the Yeti runtime's yeti.lang.Struct6: a record of six fields.
package yeti.lang;

public class Struct6 extends AStruct {
	public Object _0, _1, _2, _3, _4, _5;

	public Struct6(String[] names, boolean[] vars) {
		super(names, vars);
	}

	public Object get(int index) {
		Object[] v = {_0, _1, _2, _3, _4, _5};
		return v[index];
	}
}
