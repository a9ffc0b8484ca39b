/*
 * Builds a nested Ant delete description from structs and runs it with the context through the
 * function returned by build.antTaskS. The project struct supplies the mods dir and the three
 * module names whose directories are excluded from deletion.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.LList;
import yeti.lang.Struct;
import yeti.lang.Struct3;
import yeti.lang.io;
import yeti.lang.std;

// Deletes everything in the mods dir except the conf dir and the project's own modules
final class CleanModules extends Fun {
	final private Struct project;

	CleanModules(Struct project) {
		this.project = project;
	}


	public final Object apply(Object context) {
		io.println()
		      .apply("cleaninng");
		Fun antTaskS = build.antTaskS();
		// Slot meaning follows DELETE_FILESET_KEYS: _0 holds the fileset, _1 the task name, _2 the
		// includeemptydirs value.
		Struct3 deleteTask = new Struct3(vertxbase.DELETE_FILESET_KEYS, null);
		Struct3 fileset = new Struct3(vertxbase.FILESET_KEYS, null);
		Struct3 includeAll = new Struct3(vertxbase.INCLUDE_KEYS, null);
		includeAll._0 = "include";
		includeAll._1 = "**/*";
		Struct3 excludeConf = new Struct3(vertxbase.INCLUDE_KEYS, null);
		excludeConf._0 = "exclude";
		excludeConf._1 = "conf/**";
		Struct3 excludeMain = new Struct3(vertxbase.INCLUDE_KEYS, null);
		excludeMain._0 = "exclude";
		excludeMain._1 = std.$v()
		                   .apply(project.get("vertxMainModuleName"), "/**");
		Struct3 excludeTest = new Struct3(vertxbase.INCLUDE_KEYS, null);
		excludeTest._0 = "exclude";
		excludeTest._1 = std.$v()
		                   .apply(project.get("vertxTestModuleName"), "/**");
		Struct3 excludeIntegrationTest = new Struct3(vertxbase.INCLUDE_KEYS, null);
		excludeIntegrationTest._0 = "exclude";
		excludeIntegrationTest._1 = std.$v()
		                   .apply(project.get("vertxIntegrationTestModuleName"), "/**");
		// The include comes first, followed by the four excludes, as a linked list that ends in
		// null.
		fileset._0 = new LList(includeAll,
		             new LList(excludeConf,
		             new LList(excludeMain,
		             new LList(excludeTest,
		             new LList(excludeIntegrationTest, null)))));
		fileset._1 = "fileset";
		fileset._2 = project.get("vertxModsDir");
		deleteTask._0 = fileset;
		deleteTask._1 = "delete";
		// includeemptydirs makes Ant remove the matching empty directories as well as the files.
		deleteTask._2 = "true";
		return antTaskS.apply(deleteTask, context);
	}
}
