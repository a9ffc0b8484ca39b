/*
 * Ensures the main module directory exists under the mods dir, then copies the project jar from
 * the target dir into its lib subdir. If no such jar exists, it copies nothing and returns null.
 */
package dalvirex.core;

import java.io.File;

import yeti.lang.Fun;
import yeti.lang.Hash;
import yeti.lang.LList;
import yeti.lang.Struct;
import yeti.lang.Tag;
import yeti.lang.std;

final class CopyJarToModule extends Fun {
	final private Struct project;

	CopyJarToModule(Struct project) {
		this.project = project;
	}

	public final Object apply(Object context) {
		// modDir ends in "/", so "lib" can be appended directly; with the defaults this gives
		// "mods/main~main~1/".
		String modDir = (String)std.$v()
		      .apply(std.$v()
		             .apply(project.get("vertxModsDir"), project.get("vertxMainModuleName")),
		             "/");
		// The jar name is artifactId-version.jar; for example, artifactId "app" and version "1.0"
		// give "app-1.0.jar".
		String jarName = (String)std.$v()
		      .apply(std.$v()
		             .apply(std.$v().apply(project.get("artifactId"), "-"), project.get("version")),
		             ".jar");
		Hash mkdirAttrs = new Hash();
		mkdirAttrs.put("dir", modDir);
		((Fun)build.antTask().apply("mkdir", mkdirAttrs)).apply(null, context);
		// The target dir value is joined straight to the jar name, so it must end with a
		// separator.
		if (((File)build.file()
		                .apply(std.$v().apply(((Struct)project.get("dir")).get("target"), jarName))).exists()) {
			Hash copyAttrs = new Hash();
			copyAttrs.put("todir", std.$v().apply(modDir, "lib"));
			copyAttrs.put("overwrite", "true");
			// overwrite replaces a jar of the same name left from an earlier build; the fileset
			// includes only that one jar.
			return ((Fun)build.antTask()
			                 .apply("copy", copyAttrs))
			                 .apply(new LList(build.antFilesetElement()
			                                       .apply(((Struct)project.get("dir")).get("target"),
			                                              new LList(new Tag(jarName, "Include"),
			                                              null)),
			                                  null),
			                        context);
		}
		return null;
	}
}
