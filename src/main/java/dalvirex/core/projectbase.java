package dalvirex.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yeti.lang.Fun;
import yeti.lang.Fun2;
import yeti.lang.GenericStruct;
import yeti.lang.Hash;
import yeti.lang.Struct;
import yeti.lang.Struct3;
import yeti.lang.Tag;

public class projectbase {
	static final String VERSION = "0.1";
	static final String YETI = "yeti.lang.compiler.yeti";
	static final String MAVEN = "antlib:org.apache.maven.artifact.ant ";
	static final String USAGE = "dalvirex runs the targets of a build script, from the project's dir:\n"
			+ "  java -cp dalvirex.jar project.java TARGET [ARGS] [, TARGET [ARGS]]...\n"
			+ "no target runs help; help PREFIX lists the targets starting with it; targets shows their depends";
	static final String[] DIR_KEYS = {"javadoc", "lib", "libManaged", "reports", "resources", "resourcesTest", "src",
			"target", "targetArtifacts", "targetClasses", "targetTestClasses", "test", "yetidoc"};
	static final String[] DIR_VALUES = {"target/doc/javadoc/", "lib/unmanaged/", "lib/managed/", "target/reports/",
			"resources/", "test-resources/", "src/", "target/", "target/artifacts/", "target/classes/",
			"target/testclasses/", "test/", "target/doc/yetidoc/"};
	static final String[] REPOSITORY_KEYS = {"layout", "path"};
	static final String[] PATHES_KEYS = {"compile", "runtime", "test", "testRuntime"};
	static final String[] HELPERS_KEYS = {"runJavaTask", "runYetiTask", "yeticTask", "yetidocTask"};
	static final String[] LIVECYCLE_KEYS = {"clean", "cleanAll", "compile", "doc", "initialize", "integrationTest",
			"preparePackage", "processResources", "processTestResources", "test", "testCompile"};
	static final String[] PROJECT_TARGET_KEYS = {"cleanDependencies", "initDirs", "jarArtifacts", "jarOnly",
			"prepareDependencies", "retrieveDependencies"};
	static final String[] SCOPES = {"test", "compile", "system", "provided", "runtime"};
	static final String[] PATH_SCOPES = {"Compile", "Lib", "Provided", "Runtime", "System", "Test"};

	static final Fun nothing = new Fun() {
		public Object apply(Object project) {
			return null;
		}
	};

	public static Object eval() {
		GenericStruct result = new GenericStruct(base.structProvidedNames, null);
		result.set("baseConfig", baseConfig);
		result.set("createProjectBaseConfig", createProjectBaseConfig);
		result.set("dependency", dependency);
		result.set("exclusion", exclusion);
		result.set("helpers", helpers);
		result.set("pathes", pathes);
		result.set("registerProjectBaseTargets", registerProjectBaseTargets);
		result.set("remoteRepository", remoteRepository);
		return result;
	}

	static final Fun baseConfig = new build.FunN(3) {
		Object call(Object[] a) {
			GenericStruct config = new GenericStruct(base.projectNames, null), dir = new GenericStruct(DIR_KEYS, null),
					repository = new GenericStruct(REPOSITORY_KEYS, null);
			for (String name : base.projectNames) config.set(name, "");
			for (int i = 0; i < DIR_KEYS.length; i++) dir.set(DIR_KEYS[i], DIR_VALUES[i]);
			repository.set("layout", "default");
			repository.set("path", System.getProperty("user.home") + "/.m2/repository");
			config.set("groupId", a[0]);
			config.set("artifactId", a[1]);
			config.set("name", a[1]);
			config.set("version", a[2]);
			config.set("dir", dir);
			config.set("localRepository", repository);
			config.set("jarAttributes", new Hash());
			config.set("jarManifest", new Hash());
			return config;
		}
	};

	static final Fun createProjectBaseConfig = new Fun2() {
		public Object apply(Object c, Object dependencies) {
			Struct config = (Struct) c, dir = (Struct) config.get("dir");
			GenericStruct result = new GenericStruct(base.projectNames, null);
			for (String name : base.projectNames) result.set(name, config.get(name));
			Hash scopes = new Hash();
			for (String scope : PATH_SCOPES) {
				List<Object> path = new ArrayList<>();
				path.add(new Tag(scope.equals("Lib") ? build.attrs(dir.get("lib"), build.list(new Tag("**/*.jar", "Include")))
						: build.attrs(dir.get("libManaged") + scope.toLowerCase() + "/", build.list(new Tag("*.jar", "Include"))),
						"Fileset"));
				if (scope.equals("Compile")) path.add(new Tag(dir.get("targetClasses"), "Location"));
				if (scope.equals("Test")) path.add(new Tag(dir.get("targetTestClasses"), "Location"));
				scopes.put(scope, path);
			}
			List<Object> artifacts = new ArrayList<>(), repositories = new ArrayList<>();
			for (Object d : build.items(dependencies)) {
				Tag tag = (Tag) d;
				if (tag.name.equals("Dependency")) artifacts.add(tag.value);
				else if (tag.name.equals("RemoteRepository")) repositories.add(tag.value);
				else ((List<Object>) scopes.get(tag.name)).add(tag.value);
			}
			for (String scope : PATH_SCOPES)
				result.set("pathScope" + scope, build.list(((List<Object>) scopes.get(scope)).toArray()));
			result.set("artifactDependencies", build.list(artifacts.toArray()));
			result.set("remoteRepositories", build.list(repositories.toArray()));
			result.set("targets", new Hash());
			result.set("jarFileset", build.attrs(dir.get("targetClasses"), build.list(new Tag("**", "Include"))));
			return result;
		}
	};

	// opts: CompileScope, ProvidedScope, RuntimeScope, SystemScope, TestScope, Type t, Classifier c, Exclusion
	static final Fun dependency = new build.FunN(4) {
		Object call(Object[] a) {
			Hash attributes = build.attrs("groupId", a[0], "artifactId", a[1], "version", a[2], "scope", "compile");
			List<Object> exclusions = new ArrayList<>();
			for (Object o : build.items(a[3])) {
				Tag option = (Tag) o;
				if (option.name.equals("Exclusion")) exclusions.add(build.el("exclusion", option.value, null));
				else if (option.name.endsWith("Scope")) attributes.put("scope", option.name.replace("Scope", "").toLowerCase());
				else attributes.put(option.name.toLowerCase(), option.value);
			}
			return new Tag(build.el("dependency", attributes, build.list(exclusions.toArray())), "Dependency");
		}
	};

	static final Fun exclusion = new Fun2() {
		public Object apply(Object groupId, Object artifactId) {
			return new Tag(build.attrs("groupId", groupId, "artifactId", artifactId), "Exclusion");
		}
	};

	static final Fun remoteRepository = new Fun2() {
		public Object apply(Object id, Object url) {
			return new Tag(build.attrs("id", id, "url", url), "RemoteRepository");
		}
	};

	// config -> the path patterns of the scopes
	static Fun scopes(final String... names) {
		return new Fun() {
			public Object apply(Object config) {
				List<Object> path = new ArrayList<>();
				for (String name : names) path.addAll(build.items(((Struct) config).get("pathScope" + name)));
				return build.list(path.toArray());
			}
		};
	}

	static final GenericStruct pathes = new GenericStruct(PATHES_KEYS, null);
	static {
		pathes.set("compile", scopes("Compile", "Provided", "System", "Lib"));
		pathes.set("runtime", scopes("Compile", "Runtime", "System", "Lib"));
		pathes.set("test", scopes(PATH_SCOPES));
		pathes.set("testRuntime", pathes.get("test"));
	}

	static Object runJava(Hash attributes, Object name, Object args, Object path, Object project) {
		attributes.put("classname", name);
		attributes.put("fork", "true");
		attributes.put("failonerror", "true");
		List<Object> children = new ArrayList<>();
		children.add(build.el("classpath", null, build.pathElements(path)));
		for (Object arg : build.items(args)) children.add(build.el("arg", build.attrs("value", arg), null));
		return build.antTask("java", attributes, build.list(children.toArray()), project);
	}

	// path dir files project: the Yeti compiler with flag dir and the files
	static Fun yetiTask(final String flag) {
		return new build.FunN(4) {
			Object call(Object[] a) {
				List<Object> args = build.items(a[2]);
				args.add(0, flag);
				args.add(1, a[1]);
				return runJava(new Hash(), YETI, build.list(args.toArray()), a[0], a[3]);
			}
		};
	}

	static final GenericStruct helpers = new GenericStruct(HELPERS_KEYS, null);
	static {
		// {args, name} path project
		helpers.set("runJavaTask", new build.FunN(3) {
			Object call(Object[] a) {
				Struct run = (Struct) a[0];
				return runJava(new Hash(), run.get("name"), run.get("args"), a[1], a[2]);
			}
		});
		// config {args, name} project: the module's .yeti in the first source dir that has it
		helpers.set("runYetiTask", new build.FunN(3) {
			Object call(Object[] a) {
				Struct config = (Struct) a[0], run = (Struct) a[1], runConfig = (Struct) config.get("runConfig");
				String file = ((String) run.get("name")).replace('.', '/') + ".yeti";
				for (Object dir : build.items(runConfig.get("yetiSrcDirs")))
					if (new File((String) dir, file).exists()) {
						List<Object> args = build.items(run.get("args"));
						args.add(0, new File((String) dir, file).getPath());
						return runJava(new Hash(), YETI, build.list(args.toArray()),
								((Fun) runConfig.get("pathfn")).apply(config), a[2]);
					}
				throw new IllegalArgumentException("no yeti module " + run.get("name"));
			}
		});
		helpers.set("yeticTask", yetiTask("-d"));
		helpers.set("yetidocTask", yetiTask("-doc"));
	}

	// a target that runs task (mkdir or delete) on each dir
	static Fun dirs(final String task, final Object... dirs) {
		return new Fun() {
			public Object apply(Object project) {
				for (Object dir : dirs) build.antTask(task, build.attrs("dir", dir), null, project);
				return null;
			}
		};
	}

	// the artifacts with their dependencies of the scopes into todir
	static void retrieve(Struct config, List<Object> artifacts, String scopes, Object todir, Object project) {
		if (artifacts.isEmpty()) return;
		Struct local = (Struct) config.get("localRepository");
		artifacts.add(build.el("localRepository", build.attrs("path", local.get("path"), "layout", local.get("layout")), null));
		for (Object r : build.items(config.get("remoteRepositories"))) artifacts.add(build.el("remoteRepository", r, null));
		build.antTask(MAVEN + "dependencies", build.attrs("filesetId", "dalvirex.dependencies", "scopes", scopes),
				build.list(artifacts.toArray()), project);
		build.antTask("copy", build.attrs("todir", todir, "flatten", "true"),
				build.list(build.el("fileset", build.attrs("refid", "dalvirex.dependencies"), null)), project);
	}

	static Tag description(String text) {
		return new Tag(text, "Description");
	}

	static final Fun registerProjectBaseTargets = new Fun() {
		public Object apply(Object c) {
			final Struct config = (Struct) c, dir = (Struct) config.get("dir");
			final Tag shortName = base.shortNameDefault;
			GenericStruct result = new GenericStruct(base.projectConfigNames, null);
			result.set("help", build.target(config, "help", "help", build.list(shortName,
					description("how to run dalvirex and its targets, or those starting with each arg")), new Fun() {
				public Object apply(Object project) {
					System.out.println(USAGE);
					List<Object> prefixes = build.items(((Struct) project).get("args"));
					if (prefixes.isEmpty()) prefixes.add("");
					for (Object prefix : prefixes) build.printTargets(config, (String) prefix, false);
					return null;
				}
			}));
			result.set("cmdTargets", build.target(config, "help", "targets", build.list(shortName,
					description("lists the targets by group with their depends")), new Fun() {
				public Object apply(Object project) {
					build.printTargets(config, "", true);
					return null;
				}
			}));
			result.set("cmdDalvirexVersion", build.target(config, "help", "version", build.list(shortName,
					description("prints the dalvirex version")), new Fun() {
				public Object apply(Object project) {
					System.out.println("dalvirex " + VERSION);
					return null;
				}
			}));
			Object dependencies = build.target(config, "dependencies", "dependencies", build.list(shortName,
					description("retrieves the dependencies")), nothing);
			result.set("dependencies", dependencies);
			result.set("buildlibsDelete", build.target(config, "buildlibs", "delete-buildlibs", build.list(shortName,
					description("deletes lib/dalvirex/")), dirs("delete", "lib/dalvirex/")));
			result.set("buildlibsRetrieve", build.target(config, "buildlibs", "retrieve-buildlibs", build.list(shortName,
					description("retrieves the artifacts group:artifact:version into lib/dalvirex/")), new Fun() {
				public Object apply(Object project) {
					List<Object> artifacts = new ArrayList<>();
					for (Object arg : build.items(((Struct) project).get("args"))) {
						String[] gav = ((String) arg).split(":");
						artifacts.add(build.el("dependency", build.attrs("groupId", gav[0], "artifactId", gav[1], "version", gav[2]), null));
					}
					retrieve(config, artifacts, "compile,runtime", "lib/dalvirex/", project);
					return null;
				}
			}));

			final GenericStruct livecycle = new GenericStruct(LIVECYCLE_KEYS, null), targets = new GenericStruct(PROJECT_TARGET_KEYS, null);
			targets.set("cleanDependencies", build.target(config, "dependencies", "clean-dependencies",
					build.list(description("deletes the managed libs")), dirs("delete", dir.get("libManaged"))));
			livecycle.set("clean", build.target(config, "livecycle", "clean", build.list(shortName,
					description("deletes the target dir")), dirs("delete", dir.get("target"))));
			livecycle.set("cleanAll", build.target(config, "livecycle", "clean-all", build.list(shortName,
					new Tag(targets.get("cleanDependencies"), "Depends"), new Tag(livecycle.get("clean"), "Depends")), nothing));
			livecycle.set("initialize", build.target(config, "livecycle", "initialize", null, dirs("mkdir", dir.get("target"))));
			livecycle.set("processResources", build.target(config, "livecycle", "process-resources",
					build.list(new Tag(livecycle.get("initialize"), "Depends")), nothing));
			livecycle.set("compile", build.target(config, "livecycle", "compile", build.list(shortName,
					new Tag(livecycle.get("processResources"), "Depends")), nothing));
			livecycle.set("processTestResources", build.target(config, "livecycle", "process-test-resources",
					build.list(new Tag(livecycle.get("compile"), "Depends")), nothing));
			livecycle.set("testCompile", build.target(config, "livecycle", "test-compile",
					build.list(new Tag(livecycle.get("processTestResources"), "Depends")), nothing));
			livecycle.set("test", build.target(config, "livecycle", "test", build.list(shortName,
					new Tag(livecycle.get("testCompile"), "Depends")), nothing));
			livecycle.set("preparePackage", build.target(config, "livecycle", "prepare-package", build.list(
					new Tag(livecycle.get("cleanAll"), "Depends"), new Tag(livecycle.get("test"), "Depends")), nothing));
			livecycle.set("integrationTest", build.target(config, "livecycle", "integration-test", build.list(shortName,
					new Tag(livecycle.get("preparePackage"), "Depends")), nothing));
			livecycle.set("doc", build.target(config, "livecycle", "doc", build.list(shortName,
					new Tag(livecycle.get("initialize"), "Depends")), nothing));

			final Struct prepare = build.target(config, "dependencies", "prepare-dependencies", build.list(
					new Tag(livecycle.get("initialize"), "Before"), description("retrieves the dependencies when lib/managed is missing")), new Fun() {
				public Object apply(Object project) {
					boolean missing = !new File((String) dir.get("libManaged")).exists();
					build.antTask("mkdir", build.attrs("dir", dir.get("lib")), null, project);
					for (String scope : SCOPES) {
						String todir = dir.get("libManaged") + scope + "/";
						build.antTask("mkdir", build.attrs("dir", todir), null, project);
						List<Object> artifacts = new ArrayList<>();
						for (Object a : build.items(config.get("artifactDependencies")))
							if (scope.equals(((Map<?, ?>) ((Struct3) a)._0).get("scope"))) artifacts.add(a);
						if (missing) retrieve(config, artifacts, scope, todir, project);
					}
					return null;
				}
			});
			targets.set("prepareDependencies", prepare);
			targets.set("retrieveDependencies", build.target(config, "dependencies", "retrieve-dependencies", build.list(
					new Tag(dependencies, "Before"), description("retrieves the dependencies again")), new Fun() {
				public Object apply(Object project) {
					build.antTask("delete", build.attrs("dir", dir.get("libManaged")), null, project);
					return ((Fun) prepare.get("fn")).apply(project);
				}
			}));
			targets.set("initDirs", build.target(config, "init", "init-dirs", build.list(new Tag(livecycle.get("initialize"), "Before"),
					new Tag(prepare, "Depends")), dirs("mkdir", dir.get("targetClasses"), dir.get("targetTestClasses"))));
			targets.set("jarOnly", build.target(config, "package", "jar-only", build.list(
					description("jars the classes to target/")), new Fun() {
				public Object apply(Object project) {
					build.antTask("mkdir", build.attrs("dir", dir.get("targetArtifacts")), null, project);
					List<Object> children = new ArrayList<>(), manifest = new ArrayList<>();
					for (Map.Entry<Object, Object> e : ((Hash) config.get("jarManifest")).entrySet())
						manifest.add(build.el("attribute", build.attrs("name", e.getKey(), "value", e.getValue()), null));
					children.add(build.el("manifest", null, build.list(manifest.toArray())));
					children.addAll(build.items(build.pathElements(build.list(new Tag(config.get("jarFileset"), "Fileset")))));
					Hash attributes = new Hash();
					attributes.putAll((Hash) config.get("jarAttributes"));
					attributes.put("destfile", dir.get("target") + jarName(config, ".jar"));
					return build.antTask("jar", attributes, build.list(children.toArray()), project);
				}
			}));
			targets.set("jarArtifacts", build.target(config, "package", "jar-artifacts", build.list(
					new Tag(livecycle.get("preparePackage"), "Depends"), new Tag(livecycle.get("doc"), "Depends"),
					description("jars the docs and sources to target/artifacts/")), new Fun() {
				public Object apply(Object project) {
					String[] kinds = {"javadoc", "yetidoc", "src"}, classifiers = {"-javadoc.jar", "-yetidoc.jar", "-sources.jar"};
					for (int i = 0; i < kinds.length; i++)
						if (new File((String) dir.get(kinds[i])).exists())
							build.antTask("jar", build.attrs("basedir", dir.get(kinds[i]),
									"destfile", dir.get("targetArtifacts") + jarName(config, classifiers[i])), null, project);
					return null;
				}
			}));
			result.set("livecycleTargets", livecycle);
			result.set("projectBaseTargets", targets);
			return result;
		}
	};

	static String jarName(Struct config, String suffix) {
		return config.get("artifactId") + "-" + config.get("version") + suffix;
	}
}
