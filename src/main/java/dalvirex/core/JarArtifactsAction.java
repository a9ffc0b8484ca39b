/*
 * Copies the module zip written by the zip-module target into the target artifacts dir under a
 * noclassifier name.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Hash;
import yeti.lang.Struct;
import yeti.lang.std;

final class JarArtifactsAction extends Fun {
	final private Struct project;

	JarArtifactsAction(Struct project) {
		this.project = project;
	}

	public final Object apply(Object context) {
		
		// The name is targetArtifacts, then artifactId-version-noclassifier.zip; artifactId "app"
		// and version "1.0" give "app-1.0-noclassifier.zip" after the dir. No separator is
		// inserted, so the dir value must end with one.
		String artifactZip = (String)std.$v()
		                       .apply(std.$v()
		                                  .apply(std.$v()
		                                             .apply(std.$v()
		                                                        .apply(((Struct)project.get("dir")).get("targetArtifacts"),
		                                                        project.get("artifactId")),
		                                                "-"),
		                                         project.get("version")),
		                        "-noclassifier.zip");
		Hash copyAttrs = new Hash();
		// modFile yields the same path that ZipModuleAction writes, which is why jar-artifacts
		// declares a dependency on zip-module.
		copyAttrs.put("file", vertxbase.registerVertxTargets.modFile(project));
		copyAttrs.put("tofile", artifactZip);
		return ((Fun)build.antTask()
		                  .apply("copy", copyAttrs))
		 .apply(null, context);
	}
}
