/*
 * Runs vertx with the caller's own command line arguments. The run directory comes from a -dir
 * argument, defaulting to ".", and the full args list goes to vertxTask unchanged.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Hash;
import yeti.lang.Struct;

final class CmdAction extends Fun {
	private final Struct project;

	CmdAction(Struct project) {
		this.project = project;
	}

	public final Object apply(Object context) {
		// vertxTask is applied to the project and TRUE, then to the run dir and the args, and the
		// resulting function runs with an empty property hash and the context.
		return ((Fun)((Fun)vertxbase$vertxTask.__.apply(project, Boolean.TRUE)).apply(((Fun)build.readArg()
		                                                                                       .apply("-dir", "."))
		                                                                                        .apply(((Struct)context).get("args")),
		                                                                              ((Struct)context).get("args")))
		                                    .apply(new Hash(), context);
	}
}
