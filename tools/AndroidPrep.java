import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin as a single-file Java program (java AndroidPrep.java ...).
 *
 * mode main:
 *   1. every AAR in --aar-dir: classes.jar (+ libs/*.jar) unpacked into --classes-out,
 *      res/ copied to --work/libs/NAME/res (with the API-29 filter below), package + R.txt noted
 *   2. aapt package: app res first, then every library res dir as overlay, against framework-res.apk
 *      -> --apk-out (binary resources for Robolectric) + --work/R.txt (final ids)
 *   3. one R.java per library package (symbols from that AAR's R.txt, values from the final R.txt)
 *      into --r-out; the app's own R is NOT generated (the hand-kept R.java stays the app's R)
 *   4. check: every int in the app's R.java (--app-r) equals the id aapt gave (fails the build if not)
 *   5. --extra-r p1,p2: an R class with every symbol of the table for each of those packages
 * mode test: only step 1 for the test-only AARs.
 */
public class AndroidPrep {
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        long t0 = System.currentTimeMillis();
        Path aarDir = Paths.get(opt.get("aar-dir"));
        Path classesOut = Paths.get(opt.get("classes-out"));
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(aarDir)) try (Stream<Path> s = Files.list(aarDir)) {
            s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }
        Files.createDirectories(classesOut);
        // the same class can be in two AARs (androidx.core 1.13 and support-compat 28 both carry
        // android.support.v4.os.ResultReceiver, androidx.core...IconCompatParcelizer): first one wins,
        // legacy (support library) AARs go last
        List<String> legacyPrefixes = Arrays.asList(opt.getOrDefault("legacy-libs", "").split(","));
        aars.sort(Comparator.comparing((Path x) -> legacyPrefixes.stream().anyMatch(pre -> !pre.isEmpty() && x.getFileName().toString().startsWith(pre))).thenComparing(Path::toString));
        Set<String> written = new HashSet<>();
        for (Path aar : aars) extractClasses(aar, classesOut, written);
        System.out.println("[android-prep] " + aars.size() + " AARs unpacked into " + classesOut);
        if (!"main".equals(opt.get("mode"))) return;

        Path work = Paths.get(opt.get("work"));
        Path libsDir = work.resolve("libs");
        deleteTree(libsDir);
        Files.createDirectories(libsDir);
        List<Lib> libs = new ArrayList<>();
        for (Path aar : aars) {
            Lib lib = readLib(aar, libsDir);
            if (lib != null) libs.add(lib);
        }
        if (opt.containsKey("legacy-libs")) namespaceLegacy(libs);
        runAapt(libs, work);
        Map<String, String[]> finalSyms = readRtxt(work.resolve("R.txt"));
        writeLibraryRs(libs, finalSyms, Paths.get(opt.get("r-out")));
        for (String pkg : opt.getOrDefault("extra-r", "").split(",")) if (!pkg.isEmpty()) writeFullR(pkg, finalSyms, Paths.get(opt.get("r-out")));
        if (opt.containsKey("app-r")) checkAppR(Paths.get(opt.get("app-r")), finalSyms);
        System.out.println("[android-prep] done in " + (System.currentTimeMillis() - t0) + " ms");
    }

    static class Lib {
        String name, pkg;
        Path res;
        List<String[]> rtxt = new ArrayList<>();
        boolean legacy;
    }

    static void extractClasses(Path aar, Path out, Set<String> written) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(z.getInputStream(e))) {
                        ZipEntry je;
                        while ((je = jar.getNextEntry()) != null) {
                            String jn = je.getName();
                            if (je.isDirectory() || jn.startsWith("META-INF/MANIFEST") || jn.endsWith(".SF")
                                    || jn.endsWith(".RSA") || jn.endsWith(".DSA") || jn.equals("module-info.class")
                                    || jn.endsWith("/module-info.class")) continue;
                            Path dst = out.resolve(jn).normalize();
                            if (!dst.startsWith(out) || !written.add(jn)) continue;
                            Files.createDirectories(dst.getParent());
                            Files.copy(jar, dst, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    static Lib readLib(Path aar, Path libsDir) throws IOException {
        Lib lib = new Lib();
        lib.name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path res = libsDir.resolve(lib.name).resolve("res");
        boolean hasRes = false;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (n.equals("AndroidManifest.xml")) {
                    String m = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher mm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(m);
                    if (mm.find()) lib.pkg = mm.group(1);
                } else if (n.equals("R.txt")) {
                    for (String line : new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] p = line.trim().split(" ", 4);
                        if (p.length >= 3) lib.rtxt.add(p);
                    }
                } else if (n.startsWith("res/") && !e.isDirectory()) {
                    Path dst = res.resolve(n.substring(4)).normalize();
                    Files.createDirectories(dst.getParent());
                    Files.write(dst, z.getInputStream(e).readAllBytes());
                    hasRes = true;
                }
            }
        }
        if (hasRes) { lib.res = res; filterRes(lib.name, res); }
        if (lib.pkg == null) { System.out.println("[android-prep] WARN no package in " + aar); return null; }
        return lib;
    }

    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>\\s*");
    static final Pattern FW_ATTR_WITH_FORMAT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
    static final Pattern FW_ATTR_WITH_FORMAT2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");

    /**
     * Resource filter so that Debian's aapt (v1) can compile AAR res/ (written by aapt2-era AGP)
     * against the API-29 framework-res.apk:
     *  - <id name="x"/>                       -> <item type="id" name="x"/>   (aapt1 lacks the short form)
     *  - <macro name="m">v</macro> (aapt2)     -> removed, every @macro/m replaced by v
     *  - <attr format=".." name="android:x"/>  -> <attr name="android:x"/>   (aapt1: "already defined")
     *  - android:lStar (API 31)                -> dropped from declare-styleable; app:lStar in color files
     */
    static void filterRes(String lib, Path res) throws IOException {
        // res/*-v30 ... *-v36: reference framework resources that API 29's framework-res.apk lacks
        // (android:color/system_neutral1_*, android:attr/lStar ...): dropped; SDK 35 falls back to the unversioned ones
        int maxApi = Integer.parseInt(opt.getOrDefault("max-api", "29"));
        try (Stream<Path> s = Files.list(res)) {
            for (Path d : s.collect(Collectors.toList())) {
                Matcher m = Pattern.compile("-v(\\d+)(?:-|$)").matcher(d.getFileName().toString());
                if (m.find() && Integer.parseInt(m.group(1)) > maxApi) { deleteTree(d); System.out.println("[android-prep] dropped " + lib + "/res/" + d.getFileName()); }
            }
        }
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        for (Path x : xmls) {
            if (!x.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(Files.readString(x));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (int i = 0; i < 5; i++) for (var e : macros.entrySet()) if (e.getValue().startsWith("@macro/")) e.setValue(macros.getOrDefault(e.getValue().substring(7), e.getValue()));
        int changed = 0;
        for (Path x : xmls) {
            String s = Files.readString(x), orig = s;
            if (!macros.isEmpty()) {
                s = MACRO.matcher(s).replaceAll("");
                if (s.contains("@macro/")) {
                    Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
                    m.appendTail(sb);
                    s = sb.toString();
                }
            }
            s = s.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
            s = FW_ATTR_WITH_FORMAT.matcher(s).replaceAll("<attr name=\"$1\"");
            s = FW_ATTR_WITH_FORMAT2.matcher(s).replaceAll("<attr name=\"$1\"");
            s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            if (s.contains("android:lStar=")) {
                s = s.replace("android:lStar=", "app:lStar=");
                if (!s.contains("xmlns:app=")) s = s.replaceFirst("xmlns:android=", "xmlns:app=\"http://schemas.android.com/apk/res-auto\" xmlns:android=");
            }
            if (!s.equals(orig)) { Files.writeString(x, s); changed++; }
        }
        if (changed > 0) System.out.println("[android-prep] filtered " + changed + " xml files of " + lib + (macros.isEmpty() ? "" : " (" + macros.size() + " macros inlined)"));
    }

    // ---------------------------------------------------------------------------------------------
    // Old support library (com.android.support 28) beside androidx: both define the same resource
    // names (abc_screen_toolbar, Theme.AppCompat, appbar_scrolling_view_behavior ...) but their layouts
    // and strings name different classes (android.support.v7.widget.* vs androidx.appcompat.widget.*).
    // One resource table can hold only one of each, so every resource the legacy libraries define
    // (except attr, id, styleable) is renamed with a prefix, references inside them follow, and their
    // generated R classes map the old field names to the renamed ids. Attrs stay shared: a legacy
    // definition of an attr that androidx also has becomes a plain reference (androidx's format wins).
    // ---------------------------------------------------------------------------------------------
    static String LEGACY_PREFIX = "sup_";
    static final Map<String, Set<String>> LEGACY_NAMES = new HashMap<>();
    static final Map<String, String> VALUE_TAG_TYPE = Map.ofEntries(Map.entry("style", "style"), Map.entry("string", "string"),
            Map.entry("dimen", "dimen"), Map.entry("color", "color"), Map.entry("bool", "bool"), Map.entry("integer", "integer"),
            Map.entry("drawable", "drawable"), Map.entry("array", "array"), Map.entry("string-array", "array"),
            Map.entry("integer-array", "array"), Map.entry("plurals", "plurals"), Map.entry("fraction", "fraction"));

    static void namespaceLegacy(List<Lib> libs) throws IOException {
        LEGACY_PREFIX = opt.getOrDefault("legacy-prefix", "sup_");
        List<String> prefixes = Arrays.asList(opt.get("legacy-libs").split(","));
        Set<String> modernAttrs = new HashSet<>();
        List<Path> modernValues = new ArrayList<>();
        for (Lib l : libs) {
            l.legacy = prefixes.stream().anyMatch(l.name::startsWith);
            if (l.res == null) continue;
            if (l.legacy) {
                for (Path f : listFiles(l.res)) {
                    String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0];
                    String fname = f.getFileName().toString();
                    if (type.equals("values")) {
                        Matcher m = Pattern.compile("<(style|string|dimen|color|bool|integer|drawable|array|string-array|integer-array|plurals|fraction)\\s+name=\"([^\"]+)\"").matcher(Files.readString(f));
                        while (m.find()) LEGACY_NAMES.computeIfAbsent(VALUE_TAG_TYPE.get(m.group(1)), k -> new HashSet<>()).add(m.group(2));
                        Matcher it = Pattern.compile("<item\\s+(?:type=\"([a-z]+)\"\\s+name=\"([^\"]+)\"|name=\"([^\"]+)\"\\s+type=\"([a-z]+)\")").matcher(Files.readString(f));
                        while (it.find()) {
                            String t = it.group(1) != null ? it.group(1) : it.group(4), n = it.group(1) != null ? it.group(2) : it.group(3);
                            if (!t.equals("id")) LEGACY_NAMES.computeIfAbsent(t, k -> new HashSet<>()).add(n);
                        }
                    } else LEGACY_NAMES.computeIfAbsent(type, k -> new HashSet<>()).add(fname.substring(0, fname.indexOf('.')));
                }
            } else for (Path f : listFiles(l.res)) if (f.getParent().getFileName().toString().startsWith("values")) modernValues.add(f);
        }
        modernValues.addAll(listFiles(Paths.get(opt.get("res"))).stream().filter(f -> f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList()));
        for (Path f : modernValues) {
            Matcher m = Pattern.compile("<attr\\s[^>]*?name=\"([^\"]+)\"").matcher(Files.readString(f));
            while (m.find()) modernAttrs.add(m.group(1));
        }
        String types = String.join("|", LEGACY_NAMES.keySet());
        Pattern ref = Pattern.compile("@(\\+?)(" + types + ")/([A-Za-z0-9_.]+)");
        Pattern def = Pattern.compile("<(style|string|dimen|color|bool|integer|drawable|array|string-array|integer-array|plurals|fraction)(\\s+)name=\"([^\"]+)\"");
        Pattern itemDef = Pattern.compile("<item(\\s+)type=\"([a-z]+)\"(\\s+)name=\"([^\"]+)\"");
        Pattern itemDef2 = Pattern.compile("<item(\\s+)name=\"([^\"]+)\"(\\s+)type=\"([a-z]+)\"");
        Pattern parent = Pattern.compile("parent=\"(?:@style/)?([^\"@:][^\"]*)\"");
        int files = 0;
        for (Lib l : libs) {
            if (!l.legacy || l.res == null) continue;
            for (Path f : listFiles(l.res)) {
                String dir = f.getParent().getFileName().toString();
                if (f.toString().endsWith(".xml")) {
                    String s = Files.readString(f);
                    s = replaceAll(ref, s, m -> LEGACY_NAMES.get(m.group(2)).contains(m.group(3)) ? "@" + m.group(1) + m.group(2) + "/" + LEGACY_PREFIX + m.group(3) : m.group(0));
                    if (dir.startsWith("values")) {
                        s = replaceAll(def, s, m -> "<" + m.group(1) + m.group(2) + "name=\"" + LEGACY_PREFIX + m.group(3) + "\"");
                        s = replaceAll(itemDef, s, m -> m.group(2).equals("id") ? m.group(0) : "<item" + m.group(1) + "type=\"" + m.group(2) + "\"" + m.group(3) + "name=\"" + LEGACY_PREFIX + m.group(4) + "\"");
                        s = replaceAll(itemDef2, s, m -> m.group(4).equals("id") ? m.group(0) : "<item" + m.group(1) + "name=\"" + LEGACY_PREFIX + m.group(2) + "\"" + m.group(3) + "type=\"" + m.group(4) + "\"");
                        s = replaceAll(parent, s, m -> LEGACY_NAMES.getOrDefault("style", Set.of()).contains(m.group(1)) ? "parent=\"" + LEGACY_PREFIX + m.group(1) + "\"" : m.group(0));
                        s = shareAttrs(s, modernAttrs);
                    }
                    Files.writeString(f, s);
                }
                if (!dir.startsWith("values")) Files.move(f, f.resolveSibling(LEGACY_PREFIX + f.getFileName()));
                files++;
            }
        }
        System.out.println("[android-prep] legacy libraries: " + LEGACY_NAMES.values().stream().mapToInt(Set::size).sum() + " resources renamed with prefix " + LEGACY_PREFIX + " in " + files + " files");
    }

    /** attr definitions that androidx also has become references (in declare-styleable) or go away (top level). */
    static String shareAttrs(String s, Set<String> modernAttrs) {
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("<(/?)(declare-styleable|attr)\\b([^>]*?)(/?)>").matcher(s);
        int pos = 0, depth = 0;
        while (m.find(pos)) {
            boolean close = !m.group(1).isEmpty(), selfClose = !m.group(4).isEmpty();
            if (m.group(2).equals("declare-styleable")) {
                if (!close && !selfClose) depth++; else if (close) depth--;
                out.append(s, pos, m.end()); pos = m.end(); continue;
            }
            if (close) { out.append(s, pos, m.end()); pos = m.end(); continue; }
            Matcher n = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(3));
            String name = n.find() ? n.group(1) : "";
            if (name.startsWith("android:") || !modernAttrs.contains(name)) { out.append(s, pos, m.end()); pos = m.end(); continue; }
            out.append(s, pos, m.start());
            int end = m.end();
            if (!selfClose) end = s.indexOf("</attr>", m.end()) + "</attr>".length();
            if (depth > 0) out.append("<attr name=\"").append(name).append("\"/>");
            pos = end;
        }
        out.append(s.substring(pos));
        return out.toString();
    }

    static String replaceAll(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    static List<Path> listFiles(Path root) throws IOException {
        if (root == null || !Files.isDirectory(root)) return List.of();
        try (Stream<Path> s = Files.walk(root)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    /**
     * aapt2 (Debian package "aapt" ships /usr/bin/aapt2 2.19): aapt v1 cannot give attr a type id other
     * than 0x01 ("First type is not attr!"), and the app's R.java has attr = 0x7f04.
     * compile every res dir to a .flata, then link: libraries as overlays (-R) in order, the app's last
     * (last conflicting resource wins); ids pinned with --stable-ids made from the app's R.java.
     */
    static void runAapt(List<Lib> libs, Path work) throws Exception {
        String aapt2 = opt.get("aapt");
        Path apk = Paths.get(opt.get("apk-out"));
        Path compiled = work.resolve("compiled"), appRDir = work.resolve("app-r");
        deleteTree(compiled); deleteTree(appRDir);
        Files.createDirectories(compiled); Files.createDirectories(appRDir); Files.createDirectories(apk.getParent());
        List<String> overlays = new ArrayList<>();
        List<java.util.concurrent.Future<?>> jobs = new ArrayList<>();
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        List<String[]> units = new ArrayList<>();
        for (Lib l : libs) if (l.res != null) units.add(new String[]{l.res.toString(), compiled.resolve(l.name + ".flata").toString()});
        units.add(new String[]{opt.get("res"), compiled.resolve("app.flata").toString()});
        for (String[] u : units) {
            overlays.add(u[1]);
            jobs.add(pool.submit(() -> { run(work, List.of(aapt2, "compile", "--dir", u[0], "-o", u[1])); return null; }));
        }
        pool.shutdown();
        for (var j : jobs) j.get();
        Path stable = work.resolve("stable-ids.txt");
        writeStableIds(stable);
        List<String> cmd = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(), "-I", opt.get("framework"),
                "--manifest", opt.get("manifest"), "--auto-add-overlay", "--no-version-vectors",
                "--java", appRDir.toString(), "--output-text-symbols", work.resolve("R.txt").toString()));
        if (Files.size(stable) > 0) { cmd.add("--stable-ids"); cmd.add(stable.toString()); }
        for (String o : overlays) { cmd.add("-R"); cmd.add(o); }
        Files.write(work.resolve("aapt-cmd.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        System.out.println("[android-prep] aapt2 link: " + (overlays.size() - 1) + " library res dirs + app (command in " + work.resolve("aapt-cmd.txt") + ")");
        run(work, cmd);
    }

    static void run(Path work, List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        String shown = out.lines().filter(l -> !l.contains("has no default translation") && !l.contains("is not localized")).limit(60).collect(Collectors.joining("\n"));
        if (!shown.isBlank()) System.out.println(shown);
        if (rc != 0) throw new RuntimeException("failed (" + rc + "): " + String.join(" ", cmd).substring(0, Math.min(300, String.join(" ", cmd).length())));
    }

    /** "pkg:type/name = 0x7f......" for every int of the app's R.java (the ids the code was compiled with). */
    static void writeStableIds(Path out) throws IOException {
        StringBuilder sb = new StringBuilder();
        // R field names turn the dots of style names into '_': "style/Theme_x" is written as the
        // style the app's res defines, "Theme.x"
        Map<String, String> styleNames = new HashMap<>();
        for (Path f : listFiles(Paths.get(opt.get("res")))) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = Pattern.compile("<style\\s+name=\"([^\"]+)\"").matcher(Files.readString(f));
            while (m.find()) styleNames.put("style/" + m.group(1).replace('.', '_'), m.group(1));
        }
        Path appR = opt.containsKey("app-r") ? Paths.get(opt.get("app-r")) : null;
        if (appR != null && Files.exists(appR)) {
            String type = null;
            Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
            Pattern fld = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
            for (String line : Files.readAllLines(appR)) {
                Matcher c = cls.matcher(line);
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                Matcher f = fld.matcher(line);
                if (f.find() && type != null && !type.equals("styleable"))
                    sb.append(opt.get("app-package")).append(':').append(type).append('/').append(styleNames.getOrDefault(type + "/" + f.group(1), f.group(1))).append(" = 0x").append(Long.toHexString(Long.decode(f.group(2)))).append('\n');
            }
        }
        Files.writeString(out, sb.toString());
    }

    /** R.txt lines: "int type name 0x7f..." or "int[] styleable Name { 0x.., 0x.. }" -> key "type/name" -> {javaType, value}. */
    static Map<String, String[]> readRtxt(Path f) throws IOException {
        Map<String, String[]> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(f)) {
            String[] p = line.trim().split(" ", 4);
            if (p.length == 4) m.put(p[1] + "/" + p[2], new String[]{p[0], p[3]});
        }
        return m;
    }

    static void writeLibraryRs(List<Lib> libs, Map<String, String[]> fin, Path rOut) throws IOException {
        deleteTree(rOut);
        Map<String, TreeMap<String, TreeMap<String, String[]>>> byPkg = new TreeMap<>();
        String appPkg = opt.get("app-package");
        int missing = 0;
        for (Lib l : libs) {
            if (l.pkg.equals(appPkg) || l.rtxt.isEmpty()) continue;
            TreeMap<String, TreeMap<String, String[]>> types = byPkg.computeIfAbsent(l.pkg, k -> new TreeMap<>());
            for (String[] s : l.rtxt) {
                String type = s[1], name = s[2];
                String[] v = fin.get(type + "/" + (l.legacy && LEGACY_NAMES.getOrDefault(type, Set.of()).stream().anyMatch(n -> n.replace('.', '_').equals(name)) ? LEGACY_PREFIX + name : name));
                if (v == null) v = alias(fin, type, name);
                if (v == null) { missing++; continue; } // symbols of older dependency versions (e.g. transition 1.4.1 lists appcompat 1.0 ids): not used
                types.computeIfAbsent(type, k -> new TreeMap<>()).put(name, v);
            }
        }
        for (var e : byPkg.entrySet()) {
            StringBuilder sb = new StringBuilder("/* generated by tools/AndroidPrep.java from aapt's R.txt */\npackage ")
                    .append(e.getKey()).append(";\n\npublic final class R {\n");
            for (var t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (var f : t.getValue().entrySet()) {
                    String jt = f.getValue()[0], val = f.getValue()[1];
                    if (jt.equals("int[]")) sb.append("    public static final int[] ").append(f.getKey()).append(" = ").append(val).append(";\n");
                    else sb.append("    public static final int ").append(f.getKey()).append(" = ").append(val).append(";\n");
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path f = rOut.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[android-prep] " + byPkg.size() + " library R classes written to " + rOut + (missing > 0 ? " (" + missing + " symbols missing)" : ""));
    }

    /** An R class holding every symbol of the table, for a package of the app's own code that has no R.java of its own. */
    static void writeFullR(String pkg, Map<String, String[]> fin, Path rOut) throws IOException {
        TreeMap<String, TreeMap<String, String[]>> types = new TreeMap<>();
        for (var e : fin.entrySet()) {
            String[] tn = e.getKey().split("/", 2);
            types.computeIfAbsent(tn[0], k -> new TreeMap<>()).put(tn[1], e.getValue());
        }
        StringBuilder sb = new StringBuilder("/* generated by tools/AndroidPrep.java from aapt's R.txt */\npackage ").append(pkg).append(";\n\npublic final class R {\n");
        for (var t : types.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (var f : t.getValue().entrySet())
                sb.append("    public static final ").append(f.getValue()[0]).append(' ').append(f.getKey()).append(" = ").append(f.getValue()[1]).append(";\n");
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("[android-prep] R class of " + pkg + " written (" + fin.size() + " symbols)");
    }

    /** styleable X_android_foo whose framework attr API 29 lacks -> X_foo (the library's own attr of that name). */
    static String[] alias(Map<String, String[]> fin, String type, String name) {
        if (type.equals("styleable") && name.contains("_android_")) return fin.get(type + "/" + name.replace("_android_", "_"));
        return null;
    }

    /** Every int constant of the kept app R.java must equal the id aapt gave that resource. */
    static void checkAppR(Path appR, Map<String, String[]> fin) throws IOException {
        if (!Files.exists(appR)) return;
        String type = null;
        int ok = 0, bad = 0, absent = 0;
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern fld = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        StringBuilder report = new StringBuilder();
        for (String line : Files.readAllLines(appR)) {
            Matcher c = cls.matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = fld.matcher(line);
            if (f.find() && type != null && !type.equals("styleable")) {
                long want = Long.decode(f.group(2));
                String[] got = fin.get(type + "/" + f.group(1));
                if (got == null) absent++; // not written yet: only ids that exist are checked
                else if (Long.decode(got[1]) != want) { bad++; report.append("  mismatch: ").append(type).append('/').append(f.group(1)).append(" R.java=").append(f.group(2)).append(" aapt=").append(got[1]).append('\n'); }
                else ok++;
            }
        }
        System.out.println("[android-prep] app R.java check: " + ok + " ids match, " + bad + " differ, " + absent + " have no resource");
        if (report.length() > 0) System.out.print(report.length() > 4000 ? report.substring(0, 4000) + "...\n" : report);
        if (bad > 0 && !"false".equals(opt.getOrDefault("strict-ids", "true"))) throw new RuntimeException(bad + " ids in " + appR + " differ from the resource table: fix res/values/public.xml");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
