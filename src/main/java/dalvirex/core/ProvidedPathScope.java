/*
 * Ignores its argument and returns the project's pathScopeProvided value.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Struct;

final class ProvidedPathScope extends Fun {
	private final Struct project;

	ProvidedPathScope(Struct project) {
		this.project = project;
	}

	public final Object apply(Object ignored) {
		return project.get("pathScopeProvided");
	}
}
