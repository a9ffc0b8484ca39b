/*
 * Defines a Yeti build extension for vertx projects. eval builds a single export struct holding
 * createVertxConfig, registerVertxTargets and a helpers struct of vertxRunPath, vertxTask and
 * vertxTestPath. createVertxConfig returns default settings. registerVertxTargets, given a project
 * struct, hooks module lib copying onto dependency retrieval and defines nine vertx targets tied
 * to the project's base and lifecycle targets. runMod builds the action shared by the main, repl,
 * test and integration-test targets.
 */
package dalvirex.core;

import java.io.File;

import yeti.lang.AList;
import yeti.lang.Coll;
import yeti.lang.Fun;
import yeti.lang.Hash;
import yeti.lang.LList;
import yeti.lang.Struct;
import yeti.lang.Struct3;
import yeti.lang.Struct6;
import yeti.lang.Tag;
import yeti.lang.std;

public class vertxbase {
	/**
	 * Keys are in alphabetical order, and createVertxConfig fills Struct6 slots _0 to _5 in
	 * exactly this order, so adding a key means shifting those assignments.
	 */
	final static String[] CONFIG_KEYS = new String[]{"vertxConfDir",
	                                                  "vertxIntegrationTestModuleName",
	                                                  "vertxMainModuleName",
	                                                  "vertxModsDir",
	                                                  "vertxSysProps",
	                                                  "vertxTestModuleName"};


	/**
	 * Holds one flag per CONFIG_KEYS entry, so both arrays must keep the same length.
	 */
	final static boolean[] CONFIG_FLAGS = new boolean[]{true,
	                                                 true,
	                                                 true,
	                                                 true,
	                                                 true,
	                                                 true};


	/**
	 * Matches only top-level jars; LIB_INCLUDES below also matches jars in subdirectories.
	 */
	final static AList COMPILE_LIB_INCLUDES =
	      new LList(new Tag("*.jar", "Include"), null);


	final static AList LIB_INCLUDES =
	      new LList(new Tag("**/*.jar", "Include"), null);


	final static Tag CLEAN_DESCRIPTION =
	      new Tag("Cleans the all downloaded modules from mods dir", "Description");


	/**
	 * Fixes the slot meaning used by CleanModules: _0 the fileset, _1 the task name, _2
	 * includeemptydirs.
	 */
	final static String[] DELETE_FILESET_KEYS = new String[]{"_cls",
	                                                          "_name",
	                                                          "includeemptydirs"};


	/**
	 * The fileset slots are the nested element list, the element name and the base dir.
	 */
	final static String[] FILESET_KEYS = new String[]{"_cls", "_name", "dir"};


	/**
	 * Each include or exclude entry has two slots: _0 the element name ("include" or "exclude")
	 * and _1 the pattern.
	 */
	final static String[] INCLUDE_KEYS = new String[]{"_name", "name"};


	private static Object evalResult;

	/**
	 * evalState is 0 before eval, -1 while eval runs and 1 once evalResult and vertxHelpers are
	 * set.
	 */
	private static volatile int evalState;

	private static Struct vertxHelpers;

	/**
	 * Because eval is synchronized, a caller that races with the first run waits and then gets the
	 * cached struct once evalState is 1.
	 */
	public static synchronized Object eval(){
		if (evalState > 0) return evalResult;
		evalState = -1;
		final Struct3 exports = new Struct3(registerVertxTargets.EXPORT_KEYS, null);
		exports._0 = createVertxConfig.__;
		exports._1 = registerVertxTargets.__;
		final Struct3 helpers = new Struct3(registerVertxTargets.TASK_HELPER_KEYS, null);
		helpers._0 = VertxRunPath.__;
		helpers._1 = vertxbase$vertxTask.__;
		helpers._2 = vertxbase$vertxTestPath.__;
		exports._2 = helpers;
		evalResult = exports;
		// The helpers struct is read back by key from slot _2 and kept for vertxHelpers().
		vertxHelpers = (Struct)exports.get("vertxHelpers");
		evalState = 1;
		return exports;
	}

	public static Fun registerVertxTargets() {
		return registerVertxTargets.__;
	}

	public static Fun createVertxConfig() {
		return createVertxConfig.__;
	}

	public static Struct vertxHelpers() {
		// The volatile state is checked without the lock; if two callers both see 0, the second
		// one's eval returns the cached result.
		if (evalState == 0) eval();
		return vertxHelpers;
	}

	public static void init() {
		if (evalState == 0) eval();
	}

	public static final class createVertxConfig extends Fun {
		public static final Fun __;
		static {
			__ = new createVertxConfig();
		}
		private createVertxConfig() {
		}

		public final Object apply(Object unit) {
			// Defaults in key order are: conf dir "mods/conf/", integration module
			// "test~integration~1", main module "main~main~1", mods dir "mods/", an empty sys
			// props hash and test module "test~test~1". Module paths are made by joining the mods
			// dir and a name directly, so the mods dir needs its trailing slash.
			Struct6 config = new Struct6(CONFIG_KEYS, CONFIG_FLAGS);
			config._0 = "mods/conf/";
			config._1 = "test~integration~1";
			config._2 = "main~main~1";
			config._3 = "mods/";
			config._4 = new Hash();
			config._5 = "test~test~1";
			return config;
		}
	}

	public static final class registerVertxTargets extends Fun {
		public static final Fun __;
		static {
			__ = new registerVertxTargets();
		}
		private registerVertxTargets() {
		}

		final static Tag COMPILE_DESCRIPTION =
		      new Tag("Makes jar or classes in src " +
		             " copies it to vertx module", "Description");



		final static Tag ZIP_DESCRIPTION =
		      new Tag("bundles creates the vertx module and " + 
		             "\r\n                              copies it to target", "Description");



		final static Tag ALL_FILES_INCLUDE =
		      new Tag("**/*.*", "Include");


		/**
		 * Used by ZipModuleAction as the only pattern for the module zip.
		 */
		final static AList ZIP_INCLUDES =
		      new LList(ALL_FILES_INCLUDE, null);


		final static Tag JAR_ARTIFACTS_DESCRIPTION =
		      new Tag("copys the module to the targetArtifacts directory" + 
		             "\r\n                        for deployment", "Description");



		final static Tag MAIN_DESCRIPTION =
		      new Tag("runs the current main vertx module or the one" + 
		             "\r\n            given as parameter", "Description");



		final static AList MAIN_TASKS =
		      new LList(MAIN_DESCRIPTION, null);


		final static Tag REPL_DESCRIPTION_TAG =
		      new Tag("runs a repl in the current main vertx module", "Description");



		final static AList REPL_TASKS = new LList(REPL_DESCRIPTION_TAG, null);


		final static Tag CMD_DESCRIPTION_TAG =
		      new Tag("runs vertx with the given parameters" + 
		             "\r\n            To specify a run directory use -dir directory flag", "Description");



		final static AList CMD_TASKS = new LList(CMD_DESCRIPTION_TAG, null);


		final static Tag TEST_DESCRIPTION =
		      new Tag("runs the vertx test module, " + 
		             "\r\n                or the one given as name", "Description");



		final static String[] TARGETS_KEYS = new String[]{"vertxTargets"};


		/**
		 * In alphabetical order; VertxTargets.get(int) returns its fields in this same order.
		 */
		final static String[] VERTX_TARGET_NAMES =
		      new String[]{"vertxCleanMods",
		                   "vertxCmd",
		                   "vertxCompile",
		                   "vertxIntegrationTest",
		                   "vertxJarArtifact",
		                   "vertxMain",
		                   "vertxRepl",
		                   "vertxTest",
		                   "vertxZipModule"};


		/**
		 * eval fills Struct3 slots _0 to _2 in this order.
		 */
		final static String[] EXPORT_KEYS =
		      new String[]{"createVertxConfig",
		                   "registerVertxTargets",
		                   "vertxHelpers"};


		/**
		 * eval fills the helpers struct slots in this order.
		 */
		final static String[] TASK_HELPER_KEYS =
		      new String[]{"vertxRunPath", "vertxTask", "vertxTestPath"};


		/**
		 * Each target is made by applying build.target to the project and the group "vertx", then
		 * to a name and a tag list, then to the action. Depends and Before tags tie each target to
		 * the project's base and lifecycle targets.
		 */
		public final Object apply(Object project) {
			// After every retrieveDependencies run, the main module's lib dir is rebuilt by
			// CopyModuleLibs applied to the project alone.
			build.doAfterTarget()
			      .apply(((Struct)((Struct)project).get("projectBaseTargets")).get("retrieveDependencies"),
			                                                               CopyModuleLibs.__.apply(project));
			VertxTargets targets = new VertxTargets();
			targets.cleanMods = ((Fun)((Fun)build.target()
			                              .apply(project, "vertx"))
			                               .apply("clean-mods",
			                               new LList(new Tag(((Struct)((Struct)project).get("livecycleTargets")).get("clean"), "Before"),
			                               new LList(vertxbase.CLEAN_DESCRIPTION, null))))
			                               .apply(new CleanModules((Struct)project));
			// compile depends on both the lifecycle compile target and jarOnly, then
			// CopyJarToModule copies the jar if one is present.
			targets.compile = ((Fun)((Fun)build.target()
			                           .apply(project, "vertx"))
			                            .apply("compile",
			                            new LList(new Tag(((Struct)((Struct)project).get("livecycleTargets")).get("compile"), "Depends"),
			                            new LList(new Tag(((Struct)((Struct)project).get("projectBaseTargets")).get("jarOnly"), "Depends"),
			                            new LList(new Tag(((Struct)((Struct)project).get("livecycleTargets")).get("testCompile"), "Before"),
			                            new LList(COMPILE_DESCRIPTION, null))))))
			                            .apply(new CopyJarToModule((Struct)project));
			targets.zipModule = ((Fun)((Fun)build.target()
			                              .apply(project, "vertx"))
			                               .apply("zip-module",
			                               new LList(new Tag(((Struct)((Struct)project).get("livecycleTargets")).get("preparePackage"), "Depends"),
			                               new LList(ZIP_DESCRIPTION, null))))
			                               .apply(new ZipModuleAction((Struct)project));
			// jar-artifacts names the zipModule target object in its Depends tag, so zipModule
			// must be assigned before this line or the tag would hold null.
			targets.jarArtifact = ((Fun)((Fun)build.target()
			                               .apply(project, "vertx"))
			                                .apply("jar-artifacts",
			                                new LList(new Tag(targets.zipModule, "Depends"),
			                                new LList(new Tag(((Struct)((Struct)project).get("projectBaseTargets")).get("jarArtifacts"), "Before"),
			                                new LList(JAR_ARTIFACTS_DESCRIPTION, null)))))
			                                .apply(new JarArtifactsAction((Struct)project));
			// main and test pass true for the restricted argument; repl passes false and adds the
			// yvertx.repl property.
			targets.main = ((Fun)((Fun)build.target()
			                         .apply(project, "vertx"))
			                          .apply("main", MAIN_TASKS))
			                          .apply(vertxbase.runMod(project, true, ((Struct)project).get("vertxMainModuleName"),
			                                                  new Hash()));
			Fun replTarget = (Fun)((Fun)build.target()
			                        .apply(project, "vertx"))
			                         .apply("repl", REPL_TASKS);
			Hash replProps = new Hash();
			replProps.put("yvertx.repl", "true");
			targets.repl = replTarget.apply(vertxbase.runMod(project, false, ((Struct)project).get("vertxMainModuleName"),
			                                                 replProps));
			targets.cmd = ((Fun)((Fun)build.target()
			                       .apply(project, "vertx"))
			                        .apply("cmd", CMD_TASKS))
			                        .apply(new CmdAction((Struct)project));
			// test and integration-test share TEST_DESCRIPTION and differ only in their default
			// module and the lifecycle target they are tagged against.
			targets.test = ((Fun)((Fun)build.target()
			                         .apply(project, "vertx"))
			                          .apply("test",
			                          new LList(new Tag(((Struct)((Struct)project).get("livecycleTargets")).get("test"), "Before"),
			                          new LList(TEST_DESCRIPTION, null))))
			                          .apply(vertxbase.runMod(project, true, ((Struct)project).get("vertxTestModuleName"),
			                                                  new Hash()));
			targets.integrationTest = ((Fun)((Fun)build.target()
			                                   .apply(project, "vertx"))
			                                    .apply("integration-test",
			                                    new LList(new Tag(((Struct)((Struct)project).get("livecycleTargets")).get("integrationTest"), "Before"),
			                                    new LList(TEST_DESCRIPTION, null))))
			                                    .apply(vertxbase.runMod(project, true, ((Struct)project).get("vertxIntegrationTestModuleName"),
			                                                            new Hash()));
			// The targets are returned under the single key vertxTargets.
			Struct3 result = new Struct3(TARGETS_KEYS, null);
			result._0 = targets;
			return result;
		}

		// <target dir><groupId>~<artifactId>~<version>.zip
		static Object modFile(Object project) {
			// No separator is added after the target dir, so its value must end with one; groupId
			// "org", artifactId "app" and version "1.0" give "org~app~1.0.zip" after the dir.
			Object moduleBase = std.$v()
			      .apply(std.$v()
			             .apply(std.$v()
			                    .apply(std.$v()
			                           .apply(((Struct)((Struct)project).get("dir")).get("target"), ((Struct)project).get("groupId")),
			                           "~"), ((Struct)project).get("artifactId")),
			             "~");
			return std.$v().apply(std.$v().apply(moduleBase, ((Struct)project).get("version")), ".zip");
		}
	}

	/**
	 * Returns a target action. At run time it picks the module name, checks that a directory of
	 * that name exists under the mods dir, and then either runs vertx runmod on it through
	 * vertxTask or logs that there is no such module.
	 */
	static Object runMod(Object project, Object restricted, Object moduleName, Object props) {
		final Struct projectStruct = (Struct)project;
		final String defaultModule = (String)moduleName;
		return new Fun() {

			public final Object apply(Object context) {
				// the first command line argument overrides the default module
				Object args = ((Struct)context).get("args");
				// With args ["web~mod~2"] the module is "web~mod~2"; with null or empty args it
				// falls back to moduleName.
				final String module = (String)((args != null && ! ((Coll)args).isEmpty()) ? 
				                                                                                ((AList)args).first() : defaultModule);

				// The existence check joins the mods dir and the module directly, e.g. "mods/" +
				// "main~main~1". vertxTask gets the fixed list runmod and the module, while props
				// and the context go to the resulting function.
				return ((File)build.file().apply(std.$v()
				                                      .apply(projectStruct.get("vertxModsDir"), module)))
				                                               .exists() ? ((Fun)((Fun)vertxbase$vertxTask.__.apply(projectStruct, restricted))
				                                               .apply(((Fun)build.readArg()
				                                                                 .apply("-dir", "."))
				                                                                  .apply(((Struct)context).get("args")),
				                                              new LList("runmod",
				                                              new LList(module, null))))
				                                              .apply(props, context) : ((Fun)build.logInfo()
				                                              .apply(context, "vertx"))
				                                              .apply("no module with name ".concat(module));
			}
		};
	}
}
