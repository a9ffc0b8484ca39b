package dalvirex.core;

import java.util.List;

import yeti.lang.Fun;
import yeti.lang.Struct;
import yeti.lang.Tag;

final class vertxbase$vertxTestPath extends Fun {
	public static final Fun __ = new vertxbase$vertxTestPath();

	private vertxbase$vertxTestPath() {
	}

	public Object apply(Object project) {
		Struct dir = (Struct) ((Struct) project).get("dir");
		List<Object> path = build.items(projectbase.scopes("Compile", "Test").apply(project));
		path.add(new Tag(dir.get("targetClasses"), "Location"));
		path.add(new Tag(dir.get("targetTestClasses"), "Location"));
		return build.listPath(build.list(path.toArray()));
	}
}
