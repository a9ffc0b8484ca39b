package dalvirex.core;

import yeti.lang.Fun;
import yeti.lang.Fun2;
import yeti.lang.GenericStruct;
import yeti.lang.Struct;
import yeti.lang.Tag;

final class base$createBaseConfig extends Fun2 {
	public static final Fun __ = new base$createBaseConfig();

	private base$createBaseConfig() {
	}

	public Object apply(Object config, Object dependencies) {
		Struct project = (Struct) base.createProjectBaseConfig().apply(config, dependencies), dir = (Struct) project.get("dir");
		GenericStruct result = new GenericStruct(base.allNames, null), run = new GenericStruct(base.yetiArgNames, base.yetiArgFlags);
		for (String name : base.projectNames) result.set(name, project.get(name));
		result.set("javacAttributes", build.attrs("srcdir", dir.get("src"), "destdir", dir.get("targetClasses"),
				"includes", "**/*.java", "debug", "on", "includeAntRuntime", "false"));
		result.set("javacCompilerarg", "");
		result.set("javacTestAttributes", build.attrs("srcdir", dir.get("test"), "destdir", dir.get("targetTestClasses"),
				"includes", "**/*.java", "debug", "on", "includeAntRuntime", "false"));
		result.set("javacTestCompilerarg", "");
		result.set("javadocAttributes", build.attrs("sourcepath", dir.get("src"), "destdir", dir.get("javadoc")));
		result.set("resourcesPatterns", base.resourceFilters);
		result.set("yeticIncludes", base.yetiInclude);
		result.set("yeticSourceReaderCode", new Tag(null, "None"));
		run.set("args", new Tag(null, "None"));
		run.set("mainModule", "main");
		run.set("pathfn", base.pathes().get("test"));
		run.set("yetiSrcDirs", build.list(dir.get("src"), dir.get("test")));
		result.set("runConfig", run);
		return result;
	}
}
