// Stand-in for the Yeti runtime's yeti.lang.Tag: a variant, a name with a value.
package yeti.lang;

public class Tag {
	public final Object value;
	public final String name;

	public Tag(Object value, String name) {
		this.value = value;
		this.name = name;
	}
}
