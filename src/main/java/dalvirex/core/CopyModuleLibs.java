/*
 * A shared two-argument function of project and context that rebuilds the main module's lib dir.
 * It runs four Ant tasks in order: delete, mkdir, a copy of the managed compile jars and a
 * flattened copy of the project's lib jars. registerVertxTargets applies it to the project alone
 * and runs the result after retrieveDependencies.
 */
package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Fun2;
import yeti.lang.Hash;
import yeti.lang.LList;
import yeti.lang.Struct;
import yeti.lang.std;

// Recreates the lib dir of the main module from the managed compile libs and the project's lib dir
final class CopyModuleLibs extends Fun2 {
	public static final Fun __;
	static {
		__ = new CopyModuleLibs();
	}
	private CopyModuleLibs() {
	}

	final public Object apply(Object project, Object context) {
		// With the defaults, libDir is "mods/main~main~1/lib/".
		String libDir = (String)std.$v()
		      .apply(std.$v()
		             .apply(((Struct)project).get("vertxModsDir"), ((Struct)project).get("vertxMainModuleName")),
		             "/lib/");
		// Deleting the directory first removes jars that are no longer in the dependency set. The
		// mkdir after it is needed because the delete removes the directory itself.
		Hash deleteAttrs = new Hash();
		deleteAttrs.put("dir", libDir);
		((Fun)build.antTask().apply("delete", deleteAttrs)).apply(null, context);
		Hash mkdirAttrs = new Hash();
		mkdirAttrs.put("dir", libDir);
		((Fun)build.antTask().apply("mkdir", mkdirAttrs)).apply(null, context);
		// Only the top-level jars of libManaged plus "compile/" are copied, per
		// COMPILE_LIB_INCLUDES.
		Hash compileCopyAttrs = new Hash();
		compileCopyAttrs.put("todir", libDir);
		((Fun)build.antTask().apply("copy", compileCopyAttrs))
		      .apply(new LList(build.antFilesetElement()
		                            .apply(std.$v().apply(((Struct)((Struct)project).get("dir")).get("libManaged"), "compile/"),
		                                   vertxbase.COMPILE_LIB_INCLUDES),
		                       null),
		             context);
		Hash libCopyAttrs = new Hash();
		libCopyAttrs.put("todir", libDir);
		libCopyAttrs.put("flatten", "true");
		Fun libCopy = (Fun)build.antTask().apply("copy", libCopyAttrs);
		return libCopy.apply(new LList(build.antFilesetElement()
		                                    .apply(((Struct)((Struct)project).get("dir")).get("lib"),
		                                           vertxbase.LIB_INCLUDES),
		                               null),
		                     context);
	}
}
