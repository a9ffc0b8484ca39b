import dalvirex.core.base;
import dalvirex.core.build;
import dalvirex.core.vertxbase;
import yeti.lang.Fun;
import yeti.lang.LList;
import yeti.lang.Struct;
import yeti.lang.Tag;
import yeti.lang.WithStruct;

// the example's build script: java -cp ../target/dalvirex.jar project.java TARGET [ARGS] [, TARGET [ARGS]]...
public class project {
	public static void main(String[] args) {
		Fun dependency = base.dependency();
		Struct config = (Struct) base.createBaseConfig().apply(((Fun) base.baseConfig().apply("org.example", "example")).apply("0.1"),
				new LList(((Fun) dependency.apply("io.vertx", "vertx-platform")).apply("2.1.6", new LList(new Tag(null, "ProvidedScope"), null)),
				new LList(((Fun) dependency.apply("junit", "junit")).apply("4.13.2", new LList(new Tag(null, "TestScope"), null)), null)));
		config = new WithStruct(config, (Struct) vertxbase.createVertxConfig().apply(null));
		config = new WithStruct(config, (Struct) base.registerBaseTargets().apply(config));
		config = new WithStruct(config, (Struct) vertxbase.registerVertxTargets().apply(config));
		build.run().apply(config, args);
	}
}
