/*
 * Prepares Android resources and library classes so a plain javac and Robolectric build can use
 * AAR libraries. main reads the arguments, unpacks every AAR on the test class path and copies its
 * jars into the class output. When the cache key has changed, it cleans each main AAR's res, runs
 * aapt, and regenerates the R sources from aapt's R.txt and the libraries' own R.txt files. The
 * static dir is set by main before any helper runs. publicAttrs and macros are filled once,
 * lazily, by the first cleanRes call and are then shared by cleanRes, cleanValues and
 * replaceMacros.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by Maven (exec-maven-plugin, source-launch mode) before javac. Arguments are key=value:
 * dir (the build directory), manifest, res, pkg, cpMain, cpTest.
 * Unpacks the AARs of the class path files, puts their classes into dir/classes (test-only AARs into
 * dir/test-classes), cleans their res so Debian's aapt 1 accepts it, runs aapt against the framework-res.apk,
 * generates R for the app and for each library package, and writes Robolectric's test_config.properties.
 */
public class AndroidResTool {
    /**
     * Given to aapt both as the include package for linking and as the input for the public
     * attribute dump.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Root of every output path; main assigns it first, and unpack, cleanRes and the rest resolve
     * against it.
     */
    static Path dir;
    /**
     * Framework attribute names without the "android:" prefix. An empty set means not loaded yet,
     * so a dump that matches nothing is retried on each cleanRes.
     */
    static Set<String> publicAttrs = new HashSet<>();
    /**
     * Macro name to trimmed body, collected from every main AAR; a name defined twice keeps the
     * last one read.
     */
    static Map<String, String> macros = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Splits at the first '=', so a value may itself contain '='. A repeated key keeps its
        // last value, and an argument with no '=' throws.
        for (String s : args) a.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        dir = Paths.get(a.get("dir")).toAbsolutePath();
        Path manifest = Paths.get(a.get("manifest")).toAbsolutePath(), res = Paths.get(a.get("res")).toAbsolutePath();
        String pkg = a.get("pkg");
        // Kept as raw text because it also becomes part of the cache key.
        String cpMain = Files.readString(Paths.get(a.get("cpMain"))).trim();
        List<Path> mainAars = aars(cpMain), testAars = aars(Files.readString(Paths.get(a.get("cpTest"))).trim());

        // Only AARs on the test class path are copied here; one that is also on the main path goes
        // to classes, any other to test-classes.
        for (Path aar : testAars) {
            Path out = unpack(aar);
            Path classesDir = dir.resolve(mainAars.contains(aar) ? "classes" : "test-classes");
            // A per-AAR marker in the target directory makes later runs skip AARs that were
            // already copied.
            Path stamp = classesDir.resolve(".aar-" + out.getFileName());
            if (Files.exists(stamp)) continue;
            List<Path> jars = new ArrayList<>(List.of(out.resolve("classes.jar")));
            if (Files.isDirectory(out.resolve("libs"))) try (Stream<Path> s = Files.list(out.resolve("libs"))) { s.forEach(jars::add); }
            // Existing files are never overwritten, so when two jars hold the same entry, the
            // first jar copied wins.
            for (Path jar : jars) if (Files.exists(jar)) unzip(jar, classesDir, true);
            // Needed when no jar existed, so the stamp can still be created.
            Files.createDirectories(classesDir);
            Files.createFile(stamp);
        }

        Path out = dir.resolve("robolectric"), gen = dir.resolve("generated-sources/r");
        Path stampFile = out.resolve(".stamp");
        // Besides the class path, the key holds the newest modification time under res, the
        // manifest and the "tool" argument's path. Touching any layout raises newest(res) and
        // forces a rebuild.
        String key = cpMain + "|" + Math.max(newest(res), Math.max(newest(manifest), newest(Paths.get(a.get("tool")))));
        // Rebuilds when the stamp is missing or differs, or when the generated R directory was
        // removed.
        if (!(Files.exists(stampFile) && Files.readString(stampFile).equals(key) && Files.isDirectory(gen))) {
            // --output-text-symbols makes aapt write R.txt into out, which writeRClasses reads
            // back. --auto-add-overlay lets the later -S directories add resources, not only
            // override them.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--no-crunch", "--auto-add-overlay",
                    "-M", manifest.toString(), "-I", FRAMEWORK, "-F", out.resolve("resources.apk").toString(),
                    "-J", out.resolve("aapt-gen").toString(), "--output-text-symbols", out.toString()));
            // The app's res is listed before the libraries' res; aapt lets the leftmost directory
            // win on a clash.
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
            for (Path aar : mainAars) {
                Path r = cleanRes(aar, mainAars);
                if (r != null) cmd.addAll(List.of("-S", r.toString()));
            }
            // aapt does not create the -J directory itself.
            Files.createDirectories(out.resolve("aapt-gen"));
            // inheritIO sends aapt's messages straight to the build output.
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
            // Clearing gen first drops R files of library packages that are no longer on the class
            // path.
            deleteTree(gen);
            writeRClasses(out.resolve("R.txt"), pkg, mainAars, gen);
            // The key is written last, so a failed aapt or R step leaves the old key and the next
            // run retries.
            Files.writeString(stampFile, key);
        }
        // Written on every run, outside the cache check.
        Path config = dir.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk="
                + out.resolve("resources.apk") + "\nandroid_custom_package=" + pkg + "\n");
    }

    /**
     * An empty class path yields [""], which the .aar filter removes, giving an empty list.
     */
    static List<Path> aars(String cp) {
        return Arrays.stream(cp.split(File.pathSeparator)).filter(s -> s.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
    }

    static Path unpack(Path aar) throws IOException {
        // The folder is named from the file name alone, minus its .aar suffix.
        Path out = dir.resolve("aar").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        // The .done marker comes only after a full unzip; a partly unpacked folder is deleted and
        // unpacked again.
        if (!Files.exists(out.resolve(".done"))) {
            deleteTree(out);
            unzip(aar, out, false);
            Files.createFile(out.resolve(".done"));
        }
        return out;
    }

    static void unzip(Path zip, Path to, boolean classes) throws IOException {
        try (ZipFile z = new ZipFile(zip.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                // For class copies, module-info.class and jar signature files such as
                // META-INF/CERT.RSA are skipped.
                if (e.isDirectory() || classes && (n.endsWith("module-info.class") || n.matches("META-INF/.*\\.(SF|RSA|DSA)"))) continue;
                Path t = to.resolve(n).normalize();
                // An entry whose normalized path leaves the target (for example "../x") is
                // skipped, and so is one already on disk.
                if (!t.startsWith(to) || Files.exists(t)) continue;
                Files.createDirectories(t.getParent());
                try (InputStream in = z.getInputStream(e)) { Files.copy(in, t); }
            }
        }
    }

    /**
     * Returns 0 for a missing path. Otherwise it returns the largest modification time of the path
     * and everything under it.
     */
    static long newest(Path p) throws IOException {
        if (!Files.exists(p)) return 0;
        try (Stream<Path> s = Files.walk(p)) {
            return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order visits children before their parent, so each directory is empty
            // when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /** Copies an AAR's res into dir/aar-res/NAME with the fixes aapt 1 needs; null when it has none. */
    static Path cleanRes(Path aar, List<Path> all) throws Exception {
        Path src = unpack(aar).resolve("res");
        if (!Files.isDirectory(src)) return null;
        // Named after the unpacked AAR folder. Once .done exists, the copy is reused even if the
        // macros would now differ.
        Path out = dir.resolve("aar-res").resolve(src.getParent().getFileName());
        if (Files.exists(out.resolve(".done"))) return out;
        if (publicAttrs.isEmpty()) loadPublicAttrsAndMacros(all);
        deleteTree(out);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The first path segment is the resource folder, for example "layout" or
                // "values-v31".
                String folder = src.relativize(f).getName(0).toString();
                Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
                // Example: values-v31 gives 31, which is more than 29, so its files are not copied
                // at all.
                if (m.find() && Integer.parseInt(m.group(1)) > 29) continue;
                Path t = out.resolve(src.relativize(f));
                Files.createDirectories(t.getParent());
                // Non-XML files such as images are copied unchanged.
                if (!f.toString().endsWith(".xml")) { Files.copy(f, t); continue; }
                String text = replaceMacros(Files.readString(f));
                if (folder.startsWith("values")) text = cleanValues(text);
                else {
                    // Turns every id reference in layouts and similar files into an id
                    // declaration.
                    text = text.replace("\"@id/", "\"@+id/");
                    // Removes each android:name="..." attribute, with its leading whitespace,
                    // unless the name is in publicAttrs. The "$0" replacement keeps a public one
                    // exactly as matched.
                    Matcher am = Pattern.compile("\\s+android:([^=\\s]+)\\s*=\\s*\"[^\"]*\"").matcher(text);
                    StringBuilder sb = new StringBuilder();
                    while (am.find()) am.appendReplacement(sb, publicAttrs.contains(am.group(1)) ? "$0" : "");
                    text = am.appendTail(sb).toString();
                }
                Files.writeString(t, text);
            }
        }
        Files.createFile(out.resolve(".done"));
        return out;
    }

    static void loadPublicAttrsAndMacros(List<Path> all) throws Exception {
        // Error output is merged into the stream read below.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Only dump lines with this id prefix and exactly this flags value add a name.
        Pattern attr = Pattern.compile("spec resource 0x0101\\p{XDigit}{4} android:attr/([^:]+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = attr.matcher(l);
                if (m.find()) publicAttrs.add(m.group(1));
            }
        }
        // Waited for only after the stream is read to its end; the exit code is not checked.
        p.waitFor();
        for (Path aar : all) {
            Path res = unpack(aar).resolve("res");
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                // Takes only files whose parent folder name starts with "values".
                for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                    String text = Files.readString(f);
                    // A plain text check avoids parsing files that have no macros.
                    if (!text.contains("<macro")) continue;
                    NodeList l = parse(text).getElementsByTagName("macro");
                    for (int i = 0; i < l.getLength(); i++) {
                        Element e = (Element) l.item(i);
                        macros.put(e.getAttribute("name"), e.getTextContent().trim());
                    }
                }
            }
        }
    }

    static String replaceMacros(String text) {
        // Repeats until no "@macro/" is left, so a macro whose body uses another macro is expanded
        // too. Unknown names become "@null".
        while (text.contains("@macro/")) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            text = m.appendTail(sb).toString();
        }
        return text;
    }

    static Document parse(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Rewrites only the direct children of the root element. The list is copied by children(), so
     * removing nodes during the loop is allowed.
     */
    static String cleanValues(String text) throws Exception {
        Document d = parse(text);
        for (Element e : children(d.getDocumentElement())) {
            String tag = e.getTagName();
            // Macro definitions are dropped because every use was already inlined by
            // replaceMacros.
            if (tag.equals("macro")) e.getParentNode().removeChild(e);
            else if (tag.equals("id")) ((Element) d.renameNode(e, null, "item")).setAttribute("type", "id");
            else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                Element item = (Element) d.renameNode(e, null, "item");
                item.setAttribute("type", "dimen");
                item.setAttribute("format", "fraction");
            } else if (tag.equals("declare-styleable")) {
                // Within one styleable, a repeated attr name is dropped, and so is a non-public
                // android: attr. A kept android: attr loses its format and children, leaving just
                // a reference to the framework attr.
                Set<String> seen = new HashSet<>();
                for (Element at : children(e)) {
                    String n = at.getAttribute("name");
                    if (!seen.add(n) || n.startsWith("android:") && !publicAttrs.contains(n.substring(8))) e.removeChild(at);
                    else if (n.startsWith("android:")) {
                        at.removeAttribute("format");
                        while (at.hasChildNodes()) at.removeChild(at.getFirstChild());
                    }
                }
            } else if (tag.equals("style")) {
                // Style items that set a non-public android: attribute are removed.
                for (Element it : children(e)) {
                    String n = it.getAttribute("name");
                    if (n.startsWith("android:") && !publicAttrs.contains(n.substring(8))) e.removeChild(it);
                }
            }
        }
        StringWriter w = new StringWriter();
        // A default identity transformer serializes the edited document back to text.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
        return w.toString();
    }

    static List<Element> children(Node n) {
        List<Element> l = new ArrayList<>();
        // Keeps only element children; text and comment nodes are skipped.
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
        return l;
    }

    /** R.txt as type -> name -> value; styleables as name -> ordered [attr, id] pairs. */
    static class Symbols {
        Map<String, Map<String, String>> ints = new TreeMap<>();
        Map<String, List<String[]>> styleables = new TreeMap<>();

        /**
         * Reads lines of the form "int type name value" and "int[] styleable Name { ids }". The
         * split limit of 4 keeps a braced id list together as one part.
         */
        Symbols(Path rTxt) throws IOException {
            String array = null;
            List<String> ids = null;
            for (String l : Files.readAllLines(rTxt)) {
                String[] p = l.split(" ", 4);
                if (p.length < 4) continue;
                if (p[0].equals("int[]")) {
                    array = p[2];
                    // Braces are removed, so "{ }" gives an empty id list.
                    ids = Arrays.stream(p[3].replaceAll("[{}]", "").split(",")).map(String::trim)
                            .filter(s -> !s.isEmpty()).collect(Collectors.toList());
                    styleables.put(array, new ArrayList<>());
                } else if (p[1].equals("styleable")) {
                    if (array == null || !p[2].startsWith(array + "_")) continue;
                    int i = Integer.parseInt(p[3].trim());
                    List<String[]> l2 = styleables.get(array);
                    while (l2.size() <= i) l2.add(null);
                    l2.set(i, new String[] {p[2].substring(array.length() + 1), ids.get(i)});
                } else ints.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], p[3].trim());
            }
        }
    }

    static void writeRClasses(Path rTxt, String pkg, List<Path> aars, Path gen) throws Exception {
        Symbols app = new Symbols(rTxt);
        Map<String, List<Symbols>> libs = new TreeMap<>();
        for (Path aar : aars) {
            // An AAR whose R.txt is missing or empty adds nothing.
            Path d = unpack(aar), lr = d.resolve("R.txt");
            if (!Files.exists(lr) || Files.size(lr) == 0) continue;
            // The first package="..." in the library manifest names its R. AARs with the same
            // package share one list, and an AAR with no match is skipped.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(d.resolve("AndroidManifest.xml")));
            if (m.find()) libs.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(new Symbols(lr));
        }
        // Put back the android attrs stripped from styleables (their ids come from the libraries' own R.txt).
        for (List<Symbols> ls : libs.values()) for (Symbols lib : ls) lib.styleables.forEach((name, pairs) -> {
            // Only styleables that the app's R.txt also has are merged.
            List<String[]> own = app.styleables.get(name);
            if (own == null) return;
            Set<String> have = own.stream().map(x -> x[0]).collect(Collectors.toSet());
            boolean added = false;
            for (String[] pr : pairs) if (pr != null && pr[0].startsWith("android_") && have.add(pr[0])) { own.add(pr); added = true; }
            // Long.decode parses hex ids. Example: app pairs [bar 0x7f010002] plus library
            // [android_text 0x01010001] sort as android_text, then bar, which shifts the indices
            // that writeR computes.
            if (added) own.sort(Comparator.comparingLong(x -> Long.decode(x[1])));
        });
        // The app's R gets every symbol; each library R comes after it, all sharing the app's
        // values.
        writeR(gen, pkg, app, null);
        for (Map.Entry<String, List<Symbols>> e : libs.entrySet()) writeR(gen, e.getKey(), app, e.getValue());
    }

    /**
     * With only null, writes every app symbol. Otherwise names come from the given libraries but
     * values come from the app's R.txt, and a name the app lacks gets 0.
     */
    static void writeR(Path gen, String pkg, Symbols app, List<Symbols> only) throws IOException {
        StringBuilder b = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        Set<String> types = new TreeSet<>(app.ints.keySet());
        // A library R lists only the resource types its own R.txt uses.
        if (only != null) { types.clear(); for (Symbols s : only) types.addAll(s.ints.keySet()); }
        for (String type : types) {
            Set<String> names = new TreeSet<>();
            if (only == null) names.addAll(app.ints.get(type).keySet());
            else for (Symbols s : only) names.addAll(s.ints.getOrDefault(type, Map.of()).keySet());
            b.append("  public static final class ").append(type).append(" {\n");
            for (String n : names)
                b.append("    public static final int ").append(n).append(" = ").append(app.ints.getOrDefault(type, Map.of()).getOrDefault(n, "0")).append(";\n");
            b.append("  }\n");
        }
        Map<String, Set<String>> wanted = new TreeMap<>();
        // For a library, the attrs wanted per styleable are the union across all AARs with that
        // package, with padding nulls skipped.
        if (only == null) app.styleables.forEach((n, l) -> wanted.put(n, l.stream().map(x -> x[0]).collect(Collectors.toSet())));
        else for (Symbols s : only) s.styleables.forEach((n, l) -> wanted.computeIfAbsent(n, k -> new TreeSet<>())
                .addAll(l.stream().filter(Objects::nonNull).map(x -> x[0]).collect(Collectors.toList())));
        if (!wanted.isEmpty()) {
            b.append("  public static final class styleable {\n");
            StringBuilder init = new StringBuilder();
            int method = 0, size = 0;
            for (Map.Entry<String, Set<String>> e : wanted.entrySet()) {
                List<String[]> pairs = app.styleables.getOrDefault(e.getKey(), List.of());
                b.append("    public static int[] ").append(e.getKey()).append(";\n");
                for (String attr : e.getValue()) {
                    int i = 0;
                    while (i < pairs.size() && !pairs.get(i)[0].equals(attr)) i++;
                    b.append("    public static final int ").append(e.getKey()).append('_').append(attr).append(" = ")
                            .append(i < pairs.size() ? i : -1).append(";\n");
                }
                // Starts a new init method once more than 3000 entries have accumulated. Example:
                // arrays of 1000, 1500 and 600 ids bring size to 1002, 2503 and 3104; the next
                // array opens init1.
                if (size == 0 || size > 3000) {
                    // Closes the previous method before opening the next one.
                    init.append(method == 0 ? "" : "    }\n").append("    private static void init").append(method++).append("() {\n");
                    size = 1;
                }
                size += pairs.size() + 1;
                // A styleable the app lacks gets an empty array.
                init.append("      ").append(e.getKey()).append(" = new int[] {")
                        .append(pairs.stream().map(x -> x[1]).collect(Collectors.joining(", "))).append("};\n");
            }
            // The static block calls init0, init1 and so on in order, filling every array once.
            b.append("    static {");
            for (int i = 0; i < method; i++) b.append(" init").append(i).append("();");
            // The final "    }" closes the last init method and "  }" closes the styleable class.
            b.append(" }\n").append(init).append("    }\n  }\n");
        }
        // The output path mirrors the package, for example a.b gives a/b/R.java under gen.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        // The last brace closes the R class.
        Files.writeString(f, b.append("}\n").toString());
    }
}
