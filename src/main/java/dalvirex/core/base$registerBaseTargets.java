package dalvirex.core;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import yeti.lang.Fun;
import yeti.lang.GenericStruct;
import yeti.lang.Hash;
import yeti.lang.Struct;
import yeti.lang.Tag;

final class base$registerBaseTargets extends Fun {
	public static final Fun __ = new base$registerBaseTargets();

	private base$registerBaseTargets() {
	}

	static Object path(Struct config, String name) {
		return ((Fun) base.pathes().get(name)).apply(config);
	}

	static URLClassLoader loader(Struct config, String path) throws Exception {
		List<URL> urls = new ArrayList<>();
		for (Object f : build.items(build.listPath(path(config, path)))) urls.add(new File((String) f).toURI().toURL());
		return new URLClassLoader(urls.toArray(new URL[0]), null);
	}

	static void recreate(Object dir, Object project) {
		projectbase.dirs("delete", dir).apply(project);
		projectbase.dirs("mkdir", dir).apply(project);
	}

	// resources and the src dir's resourcesPatterns files, those dirs that exist, to todir
	static Fun copy(final Struct config, final Object resources, final Object src, final Object todir) {
		return new Fun() {
			public Object apply(Object project) {
				Hash dirs = build.attrs(resources, build.list(new Tag("**", "Include")), src, config.get("resourcesPatterns"));
				Object filesets = build.pathElements(build.list(new Tag(dirs, "Fileset")));
				return filesets == null ? null : build.antTask("copy", build.attrs("todir", todir), filesets, project);
			}
		};
	}

	static Fun javac(final Struct config, final Object src, final String attributes, final String compilerarg, final String path) {
		return new Fun() {
			public Object apply(Object project) {
				return !new File((String) src).exists() ? null : build.antTask("javac", config.get(attributes), build.list(
						build.el("compilerarg", build.attrs("line", config.get(compilerarg)), null),
						build.el("classpath", null, build.pathElements(path(config, path)))), project);
			}
		};
	}

	// helper path dir files project, when src has files of patterns; recreate clears dest first
	static Fun yeti(final Struct config, final String helper, final Object src, final Object patterns, final Object dest,
			final String path, final boolean recreate) {
		return new Fun() {
			public Object apply(Object project) {
				Object files = build.listPath(build.list(new Tag(build.attrs(src, patterns), "Fileset")));
				if (files == null) return null;
				if (recreate) recreate(dest, project);
				return ((Fun) ((Fun) base.helpers().get(helper)).apply(path(config, path), dest)).apply(files, project);
			}
		};
	}

	// {args, name}: the first arg and the rest, else runConfig's mainModule and args
	static Struct runArgs(Struct config, Object project) {
		Struct runConfig = (Struct) config.get("runConfig");
		List<Object> args = build.items(((Struct) project).get("args"));
		GenericStruct run = new GenericStruct(base.runJavaArgNames, null);
		run.set("name", args.isEmpty() ? runConfig.get("mainModule") : args.remove(0));
		run.set("args", args.isEmpty() ? ((Tag) runConfig.get("args")).value : build.list(args.toArray()));
		return run;
	}

	public Object apply(Object c) {
		final Struct config = (Struct) c, dir = (Struct) config.get("dir");
		final Struct project = (Struct) base.registerProjectBaseTargets().apply(config);
		final Struct livecycle = (Struct) project.get("livecycleTargets"), projectTargets = (Struct) project.get("projectBaseTargets");
		final Struct helpers = base.helpers();
		GenericStruct targets = new GenericStruct(base.targetNames, null);
		targets.set("copyResources", build.target(config, "resources", "copy", build.list(new Tag(livecycle.get("processResources"), "Before"),
				projectbase.description("Copies resources to classes dir")),
				copy(config, dir.get("resources"), dir.get("src"), dir.get("targetClasses"))));
		targets.set("copyTestResources", build.target(config, "resources", "test-copy", build.list(
				new Tag(livecycle.get("processTestResources"), "Before"), base.descCopyTestResources),
				copy(config, dir.get("resourcesTest"), dir.get("test"), dir.get("targetTestClasses"))));
		targets.set("compileJava", build.target(config, "compile", "java", build.list(new Tag(livecycle.get("compile"), "Before"),
				base.descCompileJava), javac(config, dir.get("src"), "javacAttributes", "javacCompilerarg", "compile")));
		targets.set("testCompileJava", build.target(config, "compile", "test-java", build.list(new Tag(livecycle.get("testCompile"), "Before"),
				base.descCompileTestJava), javac(config, dir.get("test"), "javacTestAttributes", "javacTestCompilerarg", "test")));
		targets.set("compileYeti", build.target(config, "compile", "yeti", build.list(new Tag(targets.get("compileJava"), "Depends"),
				new Tag(livecycle.get("compile"), "Before"), projectbase.description("Compiles yeti sources")),
				yeti(config, "yeticTask", dir.get("src"), config.get("yeticIncludes"), dir.get("targetClasses"), "compile", false)));
		targets.set("testCompileYeti", build.target(config, "compile", "test-yeti", build.list(new Tag(targets.get("testCompileJava"), "Depends"),
				new Tag(livecycle.get("testCompile"), "Before"), projectbase.description("Compiles yeti test sources")),
				yeti(config, "yeticTask", dir.get("test"), config.get("yeticIncludes"), dir.get("targetTestClasses"), "test", false)));
		targets.set("javadoc", build.target(config, "doc", "javadoc", build.list(new Tag(livecycle.get("doc"), "Before"),
				projectbase.description("creates javadoc")), new Fun() {
			public Object apply(Object p) {
				recreate(dir.get("javadoc"), p);
				return build.antTask("javadoc", config.get("javadocAttributes"),
						build.list(build.fileset(dir.get("src"), build.list(new Tag("**/*.java", "Include")))), p);
			}
		}));
		targets.set("yetidoc", build.target(config, "doc", "yetidoc", build.list(base.shortNameDefault, new Tag(livecycle.get("doc"), "Before"),
				new Tag(projectTargets.get("initDirs"), "Depends"), base.descYetidoc),
				yeti(config, "yetidocTask", dir.get("src"), base.yetiSourceFilters, dir.get("yetidoc"), "compile", true)));
		targets.set("runJava", build.target(config, "run", "run", base.runJavaAttrs, new Fun() {
			public Object apply(Object p) {
				return ((Fun) ((Fun) helpers.get("runJavaTask")).apply(runArgs(config, p),
						((Fun) ((Struct) config.get("runConfig")).get("pathfn")).apply(config))).apply(p);
			}
		}));
		targets.set("runYeti", build.target(config, "run", "runyeti", base.runYetiAttrs, new Fun() {
			public Object apply(Object p) {
				return ((Fun) ((Fun) helpers.get("runYetiTask")).apply(config, runArgs(config, p))).apply(p);
			}
		}));
		targets.set("junit", build.target(config, "test", "junit", build.list(new Tag(livecycle.get("test"), "Before"),
				projectbase.description("runs the junit tests *Test.java of the test dir")), new Fun() {
			public Object apply(Object p) {
				try {
					loader(config, "test").loadClass("junit.framework.Test");
				} catch (Exception e) {
					return build.logInfo(p, "junit", "skipped, no junit on the test path");
				}
				if (!new File((String) dir.get("test")).exists()) return build.logInfo(p, "junit", "skipped, no test dir");
				String reports = dir.get("reports") + "tests";
				projectbase.dirs("mkdir", reports).apply(p);
				return build.antTask("junit", build.attrs("fork", "true", "haltonfailure", "true"), build.list(
						build.el("classpath", null, build.pathElements(path(config, "test"))),
						build.el("formatter", build.attrs("type", "plain"), null),
						build.el("batchtest", build.attrs("todir", reports),
								build.list(build.fileset(dir.get("test"), build.list(new Tag("**/*Test.java", "Include")))))), p);
			}
		}));
		targets.set("simpleTest", build.target(config, "test", "simple-test", build.list(base.shortNameSimpleTest,
				new Tag(livecycle.get("test"), "Before"), base.descSimpleTest), new Fun() {
			public Object apply(Object p) {
				List<Object> names = build.items(((Struct) p).get("args"));
				if (names.isEmpty())
					for (Object f : build.items(build.listFiles(dir.get("test"), base.simpleTestFilters)))
						names.add(((String) f).replace(".yeti", "").replace(File.separatorChar, '.'));
				String reports = dir.get("reports") + "stests/";
				recreate(reports, p);
				for (Object name : names)
					projectbase.runJava(build.attrs("dir", dir.get("target"), "output", reports + name + ".txt"),
							name, null, path(config, "test"), p);
				return null;
			}
		}));
		targets.set("repl", build.target(config, "run", "repl", build.list(base.shortNameDefault,
				projectbase.description("runs the yeti repl on the test runtime path")), new Fun() {
			public Object apply(Object p) {
				build.executeTarget(livecycle.get("initialize"), build.project(((Struct) p).get("antProject"), null, new Hash()));
				try {
					loader(config, "testRuntime").loadClass(projectbase.YETI).getMethod("main", base.stringArrayClass)
							.invoke(null, (Object) build.items(((Struct) p).get("args")).toArray(new String[0]));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		}));
		GenericStruct result = new GenericStruct(base.baseStructKeys, null);
		for (String name : base.projectConfigNames) result.set(name, project.get(name));
		result.set("baseTargets", targets);
		return result;
	}
}
