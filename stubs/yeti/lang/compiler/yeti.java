// Stand-in for the Yeti compiler (no registry serves Yeti): prints "yeti" and its
// arguments and compiles nothing.
package yeti.lang.compiler;

public class yeti {
	public static void main(String[] args) {
		System.out.println("yeti " + String.join(" ", args));
	}
}
