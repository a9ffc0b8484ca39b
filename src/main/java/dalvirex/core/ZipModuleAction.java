/*
 * Zips the files of the main module dir under the mods dir into the module file named by modFile.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Hash;
import yeti.lang.LList;
import yeti.lang.Struct;
import yeti.lang.std;

final class ZipModuleAction extends Fun {
	final private Struct project;

	ZipModuleAction(Struct project) {
		this.project = project;
	}

	public final Object apply(Object context) {
		Hash zipAttrs = new Hash();
		// destfile is the target dir followed by groupId~artifactId~version.zip, the same path
		// JarArtifactsAction later copies.
		zipAttrs.put("destfile", vertxbase.registerVertxTargets.modFile(project));
		return ((Fun)build.antTask()
		      .apply("zip", zipAttrs))
		      .apply(new LList(build.antFilesetElement()
		                            .apply(std.$v()
		                                       .apply(project.get("vertxModsDir"), project.get("vertxMainModuleName")),
		                                   vertxbase.registerVertxTargets.ZIP_INCLUDES),
		                       null),
		             context);
	}
}
