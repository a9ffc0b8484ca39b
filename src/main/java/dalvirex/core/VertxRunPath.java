/*
 * A shared function that lists a project's run class path. It passes build.listPath the compile
 * path scope as patterns and the targetClasses dir as the location.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.LList;
import yeti.lang.Struct;
import yeti.lang.Tag;

final class VertxRunPath extends Fun {
	public static final Fun __;
	static {
		__ = new VertxRunPath();
	}
	private VertxRunPath() {
	}

	final public Object apply(Object project) {
		Fun listPath = build.listPath();
		// RunPathScope wraps the scope so that pathScopeCompile is read from the project only when
		// the function is applied.
		Tag patterns = new Tag(new RunPathScope((Struct)project), "PathPatterns");
		return listPath
		          .apply(new LList(patterns,
		                  new LList(new Tag(((Struct)((Struct)project).get("dir")).get("targetClasses"),
		                  "Location"),
		          null)));
	}
}
