package dalvirex.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.RuntimeConfigurable;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.UnknownElement;

import yeti.lang.AList;
import yeti.lang.Fun;
import yeti.lang.Fun2;
import yeti.lang.GenericStruct;
import yeti.lang.Hash;
import yeti.lang.LList;
import yeti.lang.Struct;
import yeti.lang.Struct3;
import yeti.lang.Tag;

public class build {
	static final String[] EL_KEYS = {"attributes", "children", "name"};
	static final String[] TARGET_KEYS = {"depends", "description", "fn", "name", "shortName"};
	static final String[] PROJECT_KEYS = {"antProject", "args", "executedTargets"};

	// a curried function of arity arguments
	abstract static class FunN extends Fun {
		private final int arity;

		FunN(int arity) {
			this.arity = arity;
		}

		abstract Object call(Object[] a);

		public Object apply(Object x) {
			return take(new Object[] {x});
		}

		private Object take(final Object[] got) {
			return got.length == arity ? call(got) : new Fun() {
				public Object apply(Object x) {
					Object[] more = Arrays.copyOf(got, got.length + 1);
					more[got.length] = x;
					return take(more);
				}
			};
		}
	}

	public static void init() {
	}

	static AList list(Object... items) {
		AList l = null;
		for (int i = items.length; --i >= 0;) l = new LList(items[i], l);
		return l;
	}

	static List<Object> items(Object l) {
		List<Object> r = new ArrayList<>();
		for (AList c = (AList) l; c != null; c = c.rest()) r.add(c.first());
		return r;
	}

	static Hash attrs(Object... kv) {
		Hash h = new Hash();
		for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
		return h;
	}

	static Struct3 el(Object name, Object attributes, Object children) {
		Struct3 e = new Struct3(EL_KEYS, null);
		e._0 = attributes == null ? new Hash() : attributes;
		e._1 = children;
		e._2 = name;
		return e;
	}

	private static UnknownElement unknown(Struct3 e, Project ant) {
		String name = (String) e._2;
		int space = name.indexOf(' ');
		String uri = space < 0 ? "" : name.substring(0, space), local = name.substring(space + 1);
		UnknownElement ue = new UnknownElement(local);
		ue.setProject(ant);
		ue.setNamespace(uri);
		ue.setQName(local);
		ue.setTaskName(local);
		ue.setTaskType(ProjectHelper.genComponentName(uri, local));
		RuntimeConfigurable rc = new RuntimeConfigurable(ue, local);
		for (Map.Entry<Object, Object> a : ((Hash) e._0).entrySet())
			if (a.getValue() != null) rc.setAttribute((String) a.getKey(), String.valueOf(a.getValue()));
		for (Object child : items(e._1)) {
			if (child instanceof String) {
				rc.addText((String) child);
				continue;
			}
			UnknownElement c = unknown((Struct3) child, ant);
			ue.addChild(c);
			rc.addChild(c.getRuntimeConfigurableWrapper());
		}
		return ue;
	}

	static Object antTask(Object name, Object attributes, Object children, Object project) {
		try {
			UnknownElement ue = unknown(el(name, attributes, children), (Project) ((Struct) project).get("antProject"));
			ue.setOwningTarget(new Target());
			ue.perform();
			return null;
		} catch (Exception e) {
			throw new DalvirexAntException(e.getMessage(), e);
		}
	}

	// {_name, _cls, attributes...}: _cls a struct, a String or a list of them
	private static Object elOf(Object s) {
		if (!(s instanceof Struct)) return s;
		Struct st = (Struct) s;
		Hash attributes = new Hash();
		Object cls = null;
		for (int i = 0; i < st.count(); i++)
			if (st.name(i).equals("_cls")) cls = st.get(i);
			else if (!st.name(i).startsWith("_")) attributes.put(st.name(i), st.get(i));
		List<Object> children = new ArrayList<>();
		for (Object c : cls instanceof AList ? items(cls) : Arrays.asList(cls))
			if (c != null) children.add(elOf(c));
		return el(st.get("_name"), attributes, list(children.toArray()));
	}

	static Struct3 fileset(Object dir, Object patterns) {
		List<Object> children = new ArrayList<>();
		for (Object p : items(patterns))
			children.add(el(((Tag) p).name.toLowerCase(), attrs("name", ((Tag) p).value), null));
		return el("fileset", attrs("dir", dir), list(children.toArray()));
	}

	private static List<Tag> flat(Object patterns, List<Tag> out) {
		for (Object p : items(patterns)) {
			Tag t = (Tag) p;
			if (t.name.equals("PathPatterns")) flat(((Fun) t.value).apply(null), out);
			else out.add(t);
		}
		return out;
	}

	static AList pathElements(Object patterns) {
		List<Object> r = new ArrayList<>();
		for (Tag t : flat(patterns, new ArrayList<>())) {
			if (t.name.equals("Location")) r.add(el("pathelement", attrs("location", t.value), null));
			else for (Map.Entry<Object, Object> f : ((Hash) t.value).entrySet())
				if (new File((String) f.getKey()).exists()) r.add(fileset(f.getKey(), f.getValue()));
		}
		return list(r.toArray());
	}

	static AList listPath(Object patterns) {
		List<Object> r = new ArrayList<>();
		for (Tag t : flat(patterns, new ArrayList<>())) {
			if (t.name.equals("Location")) r.add(t.value);
			else for (Map.Entry<Object, Object> f : ((Hash) t.value).entrySet())
				for (Object name : items(listFiles(f.getKey(), f.getValue())))
					r.add(new File((String) f.getKey(), (String) name).getPath());
		}
		return list(r.toArray());
	}

	static AList listFiles(Object dir, Object patterns) {
		if (!new File((String) dir).isDirectory()) return null;
		List<String> include = new ArrayList<>(), exclude = new ArrayList<>();
		for (Object p : items(patterns))
			(((Tag) p).name.equals("Include") ? include : exclude).add((String) ((Tag) p).value);
		DirectoryScanner ds = new DirectoryScanner();
		ds.setBasedir((String) dir);
		ds.setIncludes(include.isEmpty() ? null : include.toArray(new String[0]));
		ds.setExcludes(exclude.toArray(new String[0]));
		ds.scan();
		return list((Object[]) ds.getIncludedFiles());
	}

	static GenericStruct target(Object config, Object group, Object name, Object options, Object fn) {
		GenericStruct t = new GenericStruct(TARGET_KEYS, null);
		List<Object> depends = new ArrayList<>();
		t.set("name", group + ":" + name);
		t.set("description", "");
		t.set("fn", fn);
		for (Object o : items(options)) {
			Tag option = (Tag) o;
			if (option.name.equals("Depends")) depends.add(option.value);
			else if (option.name.equals("Description")) t.set("description", option.value);
			else if (option.name.equals("ShortName")) t.set("shortName", name);
			else if (option.name.equals("Before")) {
				GenericStruct before = (GenericStruct) option.value;
				List<Object> theirs = items(before.get("depends"));
				theirs.add(t);
				before.set("depends", list(theirs.toArray()));
			}
		}
		t.set("depends", list(depends.toArray()));
		Hash targets = (Hash) ((Struct) config).get("targets");
		for (Object key : new Object[] {t.get("name"), t.get("shortName")})
			if (key != null && targets.putIfAbsent(key, t) != null)
				throw new IllegalArgumentException("target " + key + " is given twice");
		return t;
	}

	static GenericStruct project(Object antProject, Object args, Object executedTargets) {
		GenericStruct p = new GenericStruct(PROJECT_KEYS, null);
		p.set("antProject", antProject);
		p.set("args", args);
		p.set("executedTargets", executedTargets);
		return p;
	}

	static Object executeTarget(Object target, Object project) {
		Struct t = (Struct) target, p = (Struct) project;
		if (((Hash) p.get("executedTargets")).put(t.get("name"), Boolean.TRUE) != null) return null;
		for (Object d : items(t.get("depends")))
			executeTarget(d, project(p.get("antProject"), null, p.get("executedTargets")));
		return ((Fun) t.get("fn")).apply(project);
	}

	static Object logInfo(Object project, Object prefix, Object message) {
		((Project) ((Struct) project).get("antProject")).log("[" + prefix + "] " + message);
		return null;
	}

	// the targets that a name starts with, by group, each once
	static void printTargets(Object config, String prefix, boolean depends) {
		TreeMap<Object, Struct> found = new TreeMap<>();
		for (Map.Entry<Object, Object> e : ((Hash) ((Struct) config).get("targets")).entrySet())
			if (((String) e.getKey()).startsWith(prefix)) found.put(((Struct) e.getValue()).get("name"), (Struct) e.getValue());
		String group = null;
		for (Struct t : found.values()) {
			String name = (String) t.get("name");
			if (!name.startsWith(group + ":")) System.out.println((group = name.substring(0, name.indexOf(':'))) + ":");
			System.out.println("  " + name + (t.get("shortName") == null ? "" : " (" + t.get("shortName") + ")")
					+ "  " + t.get("description"));
			if (depends && t.get("depends") != null) {
				StringBuilder names = new StringBuilder("      depends:");
				for (Object d : items(t.get("depends"))) names.append(' ').append(((Struct) d).get("name"));
				System.out.println(names);
			}
		}
	}

	static Object run(Object config, String[] args) {
		List<List<String>> groups = new ArrayList<>();
		List<String> group = null;
		for (String arg : args) {
			if (group == null || arg.equals(",")) groups.add(group = new ArrayList<>());
			if (!arg.equals(",")) group.add(arg);
		}
		if (groups.isEmpty()) groups.add(Arrays.asList("help"));
		try {
			for (List<String> g : groups) {
				Object t = ((Hash) ((Struct) config).get("targets")).get(g.get(0));
				if (t == null) {
					printTargets(config, g.get(0), false);
					throw new IllegalArgumentException(g.get(0) + " is no target");
				}
				Project ant = new Project();
				DefaultLogger logger = new DefaultLogger();
				logger.setOutputPrintStream(System.out);
				logger.setErrorPrintStream(System.err);
				logger.setMessageOutputLevel(Project.MSG_INFO);
				ant.addBuildListener(logger);
				ant.init();
				executeTarget(t, project(ant, list(g.subList(1, g.size()).toArray()), new Hash()));
			}
		} catch (RuntimeException e) {
			System.out.println("Build Failed: " + e.getMessage());
			System.exit(1);
		}
		System.out.println("Build successful");
		System.exit(0);
		return null;
	}

	public static Fun el() {
		return new FunN(3) {
			Object call(Object[] a) {
				return el(a[0], a[1], a[2]);
			}
		};
	}

	public static Fun antTask() {
		return new FunN(4) {
			Object call(Object[] a) {
				return antTask(a[0], a[1], a[2], a[3]);
			}
		};
	}

	public static Fun antTaskS() {
		return new Fun2() {
			public Object apply(Object struct, Object project) {
				Struct3 e = (Struct3) elOf(struct);
				return antTask(e._2, e._0, e._1, project);
			}
		};
	}

	public static Fun antFilesetElement() {
		return new Fun2() {
			public Object apply(Object dir, Object patterns) {
				return fileset(dir, patterns);
			}
		};
	}

	public static Fun antPathElements() {
		return new Fun() {
			public Object apply(Object patterns) {
				return pathElements(patterns);
			}
		};
	}

	public static Fun listPath() {
		return new Fun() {
			public Object apply(Object patterns) {
				return listPath(patterns);
			}
		};
	}

	public static Fun listFiles() {
		return new Fun2() {
			public Object apply(Object dir, Object patterns) {
				return listFiles(dir, patterns);
			}
		};
	}

	public static Fun file() {
		return new Fun() {
			public Object apply(Object name) {
				return new File((String) name);
			}
		};
	}

	public static Fun readArg() {
		return new FunN(3) {
			Object call(Object[] a) {
				for (AList c = (AList) a[2]; c != null && c.rest() != null; c = c.rest())
					if (a[0].equals(c.first())) return c.rest().first();
				return a[1];
			}
		};
	}

	public static Fun target() {
		return new FunN(5) {
			Object call(Object[] a) {
				return target(a[0], a[1], a[2], a[3], a[4]);
			}
		};
	}

	public static Fun doAfterTarget() {
		return new Fun2() {
			public Object apply(Object target, final Object fn) {
				final GenericStruct t = (GenericStruct) target;
				final Fun own = (Fun) t.get("fn");
				t.set("fn", new Fun() {
					public Object apply(Object project) {
						own.apply(project);
						return ((Fun) fn).apply(project);
					}
				});
				return null;
			}
		};
	}

	public static Fun executeTarget() {
		return new Fun2() {
			public Object apply(Object target, Object project) {
				return executeTarget(target, project);
			}
		};
	}

	public static Fun logInfo() {
		return new FunN(3) {
			Object call(Object[] a) {
				return logInfo(a[0], a[1], a[2]);
			}
		};
	}

	public static Fun run() {
		return new Fun2() {
			public Object apply(Object config, Object args) {
				return run(config, (String[]) args);
			}
		};
	}
}
