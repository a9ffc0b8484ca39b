/*
 * Ignores its argument and returns the project's pathScopeCompile value, which VertxRunPath passes
 * as path patterns.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Struct;

final class RunPathScope extends Fun {
	private final Struct project;

	RunPathScope(Struct project) {
		this.project = project;
	}

	public final Object apply(Object ignored) {
		return project.get("pathScopeCompile");
	}
}
