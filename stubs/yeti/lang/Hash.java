// Stand-in for the Yeti runtime's yeti.lang.Hash: a mutable map.
package yeti.lang;

public class Hash extends java.util.HashMap<Object, Object> {
}
