package dalvirex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import yeti.lang.AList;
import yeti.lang.Fun;
import yeti.lang.Hash;
import yeti.lang.Struct;
import yeti.lang.Tag;

// runs the example's build script as a user does, in a copy of example/
public class ExampleTest {
	static final String JAR = new File("target/dalvirex.jar").getAbsolutePath(), GREETING = "Hello from the example";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;

	@Before
	public void copyExample() throws Exception {
		dir = tmp.newFolder("example");
		copy(new File("example").toPath(), dir.toPath());
	}

	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (Files.isRegularFile(p)) {
					Files.createDirectories(to.resolve(from.relativize(p)).getParent());
					Files.copy(p, to.resolve(from.relativize(p)));
				}
		}
	}

	String run(int status, String args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", JAR, "project.java"));
		if (!args.isEmpty()) command.addAll(Arrays.asList(args.split(" ")));
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, status, p.waitFor());
		return out;
	}

	File f(String path) {
		return new File(dir, path);
	}

	void write(String path, String text) throws Exception {
		f(path).getParentFile().mkdirs();
		Files.writeString(f(path).toPath(), text);
	}

	boolean zipHas(String zip, String entry) throws Exception {
		try (ZipFile z = new ZipFile(f(zip))) {
			return z.getEntry(entry) != null;
		}
	}

	void yetiCompilerAndSource() throws Exception {
		write("src/hello.yeti", "println 'hello'");
		f("lib/unmanaged").mkdirs();
		Files.copy(new File(JAR).toPath(), f("lib/unmanaged/dalvirex.jar").toPath());
	}

	@Test
	public void runsTargetsSeparatedByCommas() throws Exception {
		String out = run(0, "help vertx: , version");
		assertTrue(out, out.contains("vertx:zip-module") && out.contains("dalvirex 0.1") && !out.contains("livecycle:compile"));
	}

	@Test
	public void unknownNameListsTheTargetsStartingWithIt() throws Exception {
		String out = run(1, "vertx:");
		assertTrue(out, out.contains("vertx:main") && out.contains("Build Failed: vertx: is no target") && !out.contains("livecycle:"));
	}

	@Test
	public void failingTaskFailsTheBuildWithItsMessage() throws Exception {
		write("src/Broken.java", "class Broken {");
		String out = run(1, "compile");
		assertTrue(out, out.contains("reached end of file while parsing") && out.contains("Build Failed: Compile failed"));
	}

	@Test
	public void sharedDependencyRunsOnceAndBeforeTargetRunsFirst() throws Exception {
		yetiCompilerAndSource();
		String out = run(0, "livecycle:test-compile");
		int yetic = out.indexOf("yeti -d target/classes/ src/hello.yeti");
		assertTrue(out, yetic > 0 && yetic == out.lastIndexOf("yeti -d target/classes/"));
		out = run(0, "clean");
		assertTrue(out, out.indexOf("cleaninng") < out.indexOf("Deleting directory " + f("target")));
		assertFalse(f("target").exists());
	}

	@Test
	public void dependenciesFillManagedLibsAndTheModuleLib() throws Exception {
		write("lib/unmanaged/extra.jar", "");
		run(0, "dependencies");
		for (String jar : "managed/provided/vertx-platform-2.1.6.jar managed/provided/vertx-core-2.1.6.jar managed/test/junit-4.13.2.jar".split(" "))
			assertTrue(jar, f("lib/" + jar).exists());
		assertTrue(f("mods/main~main~1/lib/extra.jar").exists());
	}

	@Test
	public void jarOnlyThenCleanAll() throws Exception {
		run(0, "compile , package:jar-only");
		assertTrue(zipHas("target/example-0.1.jar", "org/example/Greeting.class"));
		run(0, "clean-all");
		assertFalse(f("target").exists() || f("lib/managed").exists());
	}

	@Test
	public void jarArtifacts() throws Exception {
		run(0, "package:jar-artifacts");
		assertTrue(zipHas("target/artifacts/example-0.1-sources.jar", "org/example/Greeting.java"));
		assertTrue(zipHas("target/artifacts/example-0.1-javadoc.jar", "index.html"));
	}

	@Test
	public void retrieveAndDeleteBuildlibs() throws Exception {
		run(0, "retrieve-buildlibs junit:junit:4.13.2");
		assertTrue(f("lib/dalvirex/junit-4.13.2.jar").exists() && f("lib/dalvirex/hamcrest-core-1.3.jar").exists());
		run(0, "delete-buildlibs");
		assertFalse(f("lib/dalvirex").exists());
	}

	@Test
	public void helpAndTargets() throws Exception {
		String out = run(0, "");
		assertTrue(out, out.contains("project.java TARGET") && out.contains("livecycle:clean-all (clean-all)") && out.contains("vertx:main"));
		out = run(0, "targets");
		assertTrue(out, out.contains("depends: livecycle:clean-all livecycle:test"));
	}

	@Test
	public void compileCopiesResourcesButNoSources() throws Exception {
		write("resources/r.txt", "r");
		write("src/org/example/s.properties", "s");
		run(0, "compile");
		for (String file : "org/example/Greeting.class r.txt org/example/s.properties".split(" "))
			assertTrue(file, f("target/classes/" + file).exists());
		assertFalse(f("target/classes/org/example/Greeting.java").exists());
	}

	@Test
	public void junitRunsTheTestsHaltsOnFailureAndSkipsWithoutJunit() throws Exception {
		String test = "package org.example; public class GreetingTest extends junit.framework.TestCase {"
				+ " public void testText() { assertEquals(\"" + GREETING + "\", Greeting.text()); } }";
		write("test/org/example/GreetingTest.java", test);
		run(0, "test");
		assertTrue(new String(Files.readAllBytes(f("target/reports/tests/TEST-org.example.GreetingTest.txt").toPath()))
				.contains("Tests run: 1, Failures: 0"));
		write("test/org/example/OtherTest.java", test.replace("GreetingTest", "OtherTest").replace("the example", "elsewhere"));
		assertTrue(run(1, "test").contains("Build Failed: Test org.example.OtherTest failed"));
		f("lib/managed/test/junit-4.13.2.jar").delete();
		assertTrue(run(0, "test").contains("[junit] skipped"));
	}

	@Test
	public void javadoc() throws Exception {
		run(0, "doc");
		assertTrue(f("target/doc/javadoc/index.html").exists());
	}

	@Test
	public void runsAJavaMainClass() throws Exception {
		assertTrue(run(0, "compile , run org.example.Greeting").contains("[java] " + GREETING));
	}

	@Test
	public void yetiTargetsHandTheCompilerTheirFiles() throws Exception {
		yetiCompilerAndSource();
		String out = run(0, "compile , yetidoc , runyeti hello a b , repl x y");
		assertTrue(out, out.contains("[java] yeti -d target/classes/ src/hello.yeti"));
		assertTrue(out, out.contains("[java] yeti -doc target/doc/yetidoc/ src/hello.yeti"));
		assertTrue(out, out.contains("[java] yeti src/hello.yeti a b"));
		assertTrue(out, out.contains("\nyeti x y"));
	}

	@Test
	public void simpleTestWritesTheProgramsOutput() throws Exception {
		write("test/fooSTest.yeti", "");
		write("src/fooSTest.java", "public class fooSTest { public static void main(String[] a) { System.out.println(\"foo ran\"); } }");
		run(0, "compile , simple-test");
		assertEquals("foo ran", Files.readString(f("target/reports/stests/fooSTest.txt").toPath()).trim());
	}

	@Test
	public void vertxCompileAndMain() throws Exception {
		String out = run(0, "vertx:compile , vertx:main");
		assertTrue(f("mods/main~main~1/lib/example-0.1.jar").exists());
		assertTrue(out, out.contains("[vertx] command: vertx runmod main~main~1") && out.contains("[vertx] " + GREETING));
		assertTrue(run(0, "vertx:main nosuch~mod~1").contains("[vertx] no module with name nosuch~mod~1"));
	}

	@Test
	public void vertxReplRunsInThisJvm() throws Exception {
		assertTrue(run(0, "vertx:compile , vertx:repl").contains("\n" + GREETING));
	}

	@Test
	public void vertxCmdRunsVertxWhereDirSays() throws Exception {
		run(0, "vertx:compile");
		assertTrue(run(0, "vertx:cmd version").contains("2.1.6 (built"));
		copy(f("mods/main~main~1").toPath(), f("elsewhere/mods/other~mod~1").toPath());
		assertTrue(run(0, "vertx:cmd runmod other~mod~1 -dir elsewhere").contains(GREETING));
	}

	@Test
	public void vertxTestModules() throws Exception {
		assertTrue(run(0, "vertx:compile , vertx:test main~main~1").contains("[vertx] " + GREETING));
		assertTrue(run(0, "vertx:integration-test").contains("no module with name test~integration~1"));
	}

	@Test
	public void cleanModsKeepsConfAndTheProjectsModules() throws Exception {
		write("mods/some~downloaded~1/mod.json", "{}");
		write("mods/conf/c.json", "{}");
		run(0, "vertx:clean-mods");
		assertFalse(f("mods/some~downloaded~1").exists());
		assertTrue(f("mods/conf/c.json").exists() && f("mods/main~main~1/mod.json").exists());
	}

	@Test
	public void zipModuleAndVertxJarArtifacts() throws Exception {
		run(0, "vertx:jar-artifacts");
		assertTrue(zipHas("target/org.example~example~0.1.zip", "lib/example-0.1.jar"));
		assertTrue(zipHas("target/artifacts/example-0.1-noclassifier.zip", "mod.json"));
	}

	@Test
	public void vertxPathsListTheirScopes() throws Exception {
		write("compile/a.jar", "");
		write("test/b.jar", "");
		Hash missing = build.attrs(f("missing").getPath(), build.list(new Tag("*.jar", "Include")));
		Object config = base.createBaseConfig().apply(((Fun) base.baseConfig().apply("g", "a")).apply("1"), build.list(
				new Tag(new Tag(build.attrs(f("compile").getPath(), build.list(new Tag("b*", "Exclude"))), "Fileset"), "Compile"),
				new Tag(new Tag(f("test/b.jar").getPath(), "Location"), "Test"), new Tag(new Tag(missing, "Fileset"), "Test")));
		List<Object> run = build.items(((Fun) vertxbase.vertxHelpers().get("vertxRunPath")).apply(config));
		List<Object> test = build.items(((Fun) vertxbase.vertxHelpers().get("vertxTestPath")).apply(config));
		assertEquals(Arrays.asList("target/classes/", f("compile/a.jar").getPath(), "target/classes/"), run);
		assertEquals(Arrays.asList("target/classes/", f("compile/a.jar").getPath(), "target/testclasses/",
				f("test/b.jar").getPath(), "target/classes/", "target/testclasses/"), test);
	}

	@Test
	public void targetNamesAndShortNamesAreGivenOnce() throws Exception {
		Struct config = (Struct) base.createBaseConfig().apply(((Fun) base.baseConfig().apply("g", "a")).apply("1"), null);
		AList shortName = build.list(base.shortNameDefault);
		build.target(config, "a", "t", shortName, null);
		for (String group : new String[] {"a", "b"})
			try {
				build.target(config, group, "t", shortName, null);
				throw new AssertionError(group);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage().contains(" is given twice"));
			}
	}
}
