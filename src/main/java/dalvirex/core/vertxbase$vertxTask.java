package dalvirex.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yeti.lang.Fun;
import yeti.lang.Hash;
import yeti.lang.Struct;
import yeti.lang.Tag;

// config fork dir args sysProps project: vert.x 2's Starter with args on the provided scope
final class vertxbase$vertxTask extends build.FunN {
	public static final Fun __ = new vertxbase$vertxTask();

	private vertxbase$vertxTask() {
		super(6);
	}

	Object call(Object[] a) {
		Struct config = (Struct) a[0];
		List<Object> path = new ArrayList<>(), children = new ArrayList<>();
		path.add(new Tag(new ProvidedPathScope(config), "PathPatterns"));
		if (new File((String) config.get("vertxConfDir")).exists()) path.add(new Tag(config.get("vertxConfDir"), "Location"));
		children.add(build.el("classpath", null, build.pathElements(build.list(path.toArray()))));
		Hash sysProps = new Hash();
		sysProps.putAll((Hash) config.get("vertxSysProps"));
		sysProps.putAll((Hash) a[4]);
		for (Map.Entry<Object, Object> e : sysProps.entrySet()) children.add(SysPropertyElement.__.apply(e.getKey(), e.getValue()));
		StringBuilder command = new StringBuilder("command: vertx");
		for (Object arg : build.items(a[3])) {
			children.add(ArgElement.__.apply(arg));
			command.append(' ').append(arg);
		}
		build.logInfo(a[5], "vertx", command);
		return build.antTask("java", build.attrs("classname", "org.vertx.java.platform.impl.cli.Starter", "fork", a[1],
				"dir", a[2], "failonerror", "true", "taskname", "vertx"), build.list(children.toArray()), a[5]);
	}
}
