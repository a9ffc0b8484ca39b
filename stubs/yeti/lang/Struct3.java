// Stand-in for the Yeti runtime's yeti.lang.Struct3: a record of three fields.
package yeti.lang;

public class Struct3 extends AStruct {
	public Object _0, _1, _2;

	public Struct3(String[] names, boolean[] vars) {
		super(names, vars);
	}

	public Object get(int index) {
		return index == 0 ? _0 : index == 1 ? _1 : _2;
	}
}
