/*
 * Drives an Android resource build in two separate runs. "prepare" asks Maven for the dependency
 * tree, picks the AAR dependencies, and fetches them through a generated throwaway POM. It then
 * turns each AAR into a classes jar plus an unpacked resource folder, recorded in .build/aars.txt.
 * The default run copies the app's res tree, pins every id from the hand-kept R.java through a
 * generated public.xml, links everything with aapt into resources.ap_, and fails if aapt's R.java
 * disagrees with the hand-kept one. prepare must run first, because res reads the files it leaves
 * in .build.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android build steps that Maven has no plugin for here (see README):
 *   prepare  - installs the AAR artifact handler extension, fetches the AAR dependencies, writes each AAR's
 *              classes as a jar into the local repository, unpacks its res/ into .build/aar, builds the lStar include
 *   res      - links the app's and libraries' resources with Debian's aapt 1, keeping the ids of the hand-kept R.java,
 *              writes the library R classes to .build/gen and Robolectric's test_config.properties
 */
public class AndroidBuild {
    /**
     * The working directory of the process, so the tool must be started from the project root;
     * every other path is resolved from here.
     */
    static final Path ROOT = Paths.get("").toAbsolutePath();
    static final Path BUILD = ROOT.resolve(".build");
    /**
     * Read from this JVM's own system properties, so it has to match the repository the mvn child
     * processes use, or the jars and markers are written where Maven does not look.
     */
    static final Path REPO = Paths.get(System.getProperty("maven.repo.local",
            System.getProperty("user.home") + "/.m2/repository"));
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.tallatro.mockgps";

    public static void main(String[] args) throws Exception {
        Files.createDirectories(BUILD);
        // Any argument other than "prepare", including none, runs the resource step.
        if (args.length > 0 && args[0].equals("prepare")) prepare();
        else res();
    }

    // ---------------------------------------------------------------- prepare

    static void prepare() throws Exception {
        // Runs before the first mvn call, so the aar handler artifact is already in the local
        // repository when Maven starts.
        installExtension();
        Path tree = BUILD.resolve("tree.tgf");
        run(ROOT, "mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree",
                "-DoutputType=tgf", "-DoutputFile=" + tree);
        List<String[]> aars = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Node lines come first, as an id followed by colon-separated coordinates; the lone "#"
        // line starts the edge section, so reading stops there.
        for (String line : Files.readAllLines(tree)) {
            if (line.startsWith("#")) break;
            // After the id is dropped, the parts are group, artifact, type, an optional
            // classifier, version and scope, so the version is always second to last:
            // "g:a:aar:1.2:compile" gives v "1.2". Lines with fewer than five parts are skipped.
            String[] p = line.substring(line.indexOf(' ') + 1).split(":");
            if (p.length < 5) continue;
            String g = p[0], a = p[1], type = p[2], v = p[p.length - 2];
            // Only the first occurrence of each group:artifact is kept, so another version of it
            // further down the tree is ignored.
            if (!seen.add(g + ":" + a)) continue;
            Path pom = dir(g, a, v).resolve(a + "-" + v + ".pom");
            // A dependency counts as an AAR if the tree types it so or if a POM already in the
            // local repository declares aar packaging; when no POM is present, only the type
            // decides.
            boolean aar = type.equals("aar") || (Files.exists(pom)
                    && Files.readString(pom).contains("<packaging>aar</packaging>"));
            if (aar) aars.add(new String[]{g, a, v});
        }
        StringBuilder deps = new StringBuilder();
        for (String[] d : aars) {
            // The wildcard exclusion makes the fetch download just this artifact, without its
            // transitive dependencies.
            deps.append("<dependency><groupId>").append(d[0]).append("</groupId><artifactId>").append(d[1])
                .append("</artifactId><version>").append(d[2]).append("</version><type>aar</type>")
                .append("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
        }
        Path fetch = BUILD.resolve("fetch");
        Files.createDirectories(fetch);
        // A minimal project whose only content is the AAR list, so the resolve goal downloads each
        // .aar into the local repository.
        Files.writeString(fetch.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId>"
                + "<artifactId>fetch-aars</artifactId><version>1</version><dependencies>\n" + deps + "</dependencies></project>\n");
        run(fetch, "mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve");
        StringBuilder list = new StringBuilder();
        for (String[] d : aars) {
            // A null result (no res folder or no package) is left out of aars.txt, so the link
            // step sees only libraries that carry resources.
            String line = unpackAar(d[0], d[1], d[2]);
            if (line != null) list.append(line).append('\n');
        }
        Files.writeString(BUILD.resolve("aars.txt"), list.toString());
        buildLStarInclude();
    }

    static Path dir(String g, String a, String v) {
        // Standard repository layout: group "a.b", artifact "c", version "1" gives REPO/a/b/c/1.
        return REPO.resolve(g.replace('.', '/')).resolve(a).resolve(v);
    }

    static void installExtension() throws IOException {
        Path d = dir("com.tallatro.build", "aar-handler", "1");
        Files.createDirectories(d);
        // A component descriptor mapping type aar to a jar file on the classpath, so Maven uses
        // the jar that unpackAar writes beside each .aar.
        String xml = "<component-set><components><component>"
                + "<role>org.apache.maven.artifact.handler.ArtifactHandler</role><role-hint>aar</role-hint>"
                + "<implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>"
                + "<configuration><type>aar</type><extension>jar</extension><language>java</language>"
                + "<addedToClasspath>true</addedToClasspath></configuration></component></components></component-set>";
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(d.resolve("aar-handler-1.jar")))) {
            z.putNextEntry(new ZipEntry("META-INF/plexus/components.xml"));
            z.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        Files.writeString(d.resolve("aar-handler-1.pom"), "<project><modelVersion>4.0.0</modelVersion>"
                + "<groupId>com.tallatro.build</groupId><artifactId>aar-handler</artifactId><version>1</version></project>\n");
        // Lists each file with nothing after ">=", the same form unpackAar appends for the jars it
        // writes.
        Files.writeString(d.resolve("_remote.repositories"), "aar-handler-1.jar>=\naar-handler-1.pom>=\n");
    }

    /** Writes the AAR's classes as the artifact's jar and unpacks its res/; returns "package resdir" or null. */
    static String unpackAar(String g, String a, String v) throws IOException {
        Path d = dir(g, a, v);
        Path aar = d.resolve(a + "-" + v + ".aar");
        Path jar = d.resolve(a + "-" + v + ".jar");
        Path out = BUILD.resolve("aar").resolve(g + "-" + a);
        String pkg = null;
        // Clears the previous unpack so resources dropped from a newer AAR do not linger.
        deleteTree(out);
        Set<String> names = new HashSet<>();
        try (ZipFile zip = new ZipFile(aar.toFile());
             ZipOutputStream jo = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            if (c.isDirectory() || !names.add(c.getName())) continue;
                            jo.putNextEntry(new ZipEntry(c.getName()));
                            in.transferTo(jo);
                        }
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    // Takes the first package attribute of the manifest text; if there is none,
                    // pkg stays null and this AAR is left out of aars.txt.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if ((n.startsWith("res/") || n.startsWith("assets/")) && !e.isDirectory()) {
                    Path f = out.resolve(n);
                    Files.createDirectories(f.getParent());
                    byte[] b = zip.getInputStream(e).readAllBytes();
                    if (n.startsWith("res/values")) {
                        // Rewrites self-closing id declarations, e.g. <id name="foo"/> becomes
                        // <item type="id" name="foo"/>, the form the link step's own id file also
                        // uses.
                        b = new String(b, StandardCharsets.UTF_8).replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(f, b);
                }
            }
            // When no classes were copied, a single directory entry is added, because closing a
            // ZipOutputStream with no entries throws.
            if (names.isEmpty()) {
                jo.putNextEntry(new ZipEntry("META-INF/"));
            }
        }
        // Keeps the lines already in the file and appends the jar's line only once.
        String remote = d.resolve("_remote.repositories").toFile().exists() ? Files.readString(d.resolve("_remote.repositories")) : "";
        if (!remote.contains(a + "-" + v + ".jar>=")) {
            Files.writeString(d.resolve("_remote.repositories"), remote + a + "-" + v + ".jar>=\n");
        }
        // The returned line is "package resdir", e.g. "p.q ROOT/.build/aar/g-a/res".
        return Files.isDirectory(out.resolve("res")) && pkg != null ? pkg + " " + out.resolve("res") : null;
    }

    static void buildLStarInclude() throws Exception {
        Path d = BUILD.resolve("lstar");
        Files.createDirectories(d.resolve("res/values"));
        Files.writeString(d.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(d.resolve("res/values/attrs.xml"), "<resources><attr name=\"lStar\" format=\"float\"/>"
                + "<public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/></resources>\n");
        // Builds a small package declaring lStar with a fixed public id; the link step passes it
        // as an extra -I beside the framework apk.
        run(ROOT, "aapt", "package", "-f", "-x", "-M", d.resolve("AndroidManifest.xml").toString(),
                "-S", d.resolve("res").toString(), "-F", BUILD.resolve("android-attrs-ext.apk").toString());
    }

    // ---------------------------------------------------------------- res

    static void res() throws Exception {
        // The file lock serializes concurrent res runs, and because the up-to-date check is inside
        // the lock, a waiting run sees the output of the one before it.
        try (java.nio.channels.FileChannel ch = java.nio.channels.FileChannel.open(BUILD.resolve("lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE); java.nio.channels.FileLock lock = ch.lock()) {
            if (upToDate()) return;
            try {
                link();
            } catch (Exception e) {
                // Removing a half-written resources.ap_ makes upToDate return false next time
                // instead of accepting a failed link.
                Files.deleteIfExists(BUILD.resolve("resources.ap_"));
                throw e;
            }
        }
    }

    /** The linked resources are newer than the manifest, R.java and every app resource. */
    static boolean upToDate() throws IOException {
        Path ap = BUILD.resolve("resources.ap_");
        // Both the linked apk and the test config must exist, or a relink is forced.
        if (!Files.exists(ap) || !Files.exists(BUILD.resolve("test-config"))) return false;
        long built = Files.getLastModifiedTime(ap).toMillis();
        try (Stream<Path> s = Stream.concat(Files.walk(ROOT.resolve("src/main/res")), Stream.of(
                ROOT.resolve("src/main/AndroidManifest.xml"), ROOT.resolve("src/main/java/com/tallatro/mockgps/R.java"),
                BUILD.resolve("aars.txt")))) {
            // Strictly older is required, so a file with the same millisecond counts as changed.
            // Files.walk also yields directories, so adding or removing a file in res changes a
            // directory time and triggers a rebuild. A listed file that does not exist reports
            // time 0 and counts as older.
            return s.allMatch(f -> f.toFile().lastModified() < built);
        }
    }

    static void link() throws Exception {
        // type -> field name -> id text from the committed R.java; these are the ids the link must
        // reproduce.
        Map<String, Map<String, String>> handR = readR(Files.readString(ROOT.resolve("src/main/java/com/tallatro/mockgps/R.java")));
        Path appRes = BUILD.resolve("appres");
        deleteTree(appRes);
        // Works on a copy so the generated id and public files never land in src.
        copyTree(ROOT.resolve("src/main/res"), appRes);
        // resource names the app defines, by R type, as R.java spells them -> resource name
        Map<String, Map<String, String>> defined = new HashMap<>();
        try (Stream<Path> files = Files.walk(appRes)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Type is the folder name up to its first dash: "drawable-hdpi" gives "drawable",
                // "values-night" gives "values".
                String type = f.getParent().getFileName().toString().split("-")[0];
                String name = f.getFileName().toString();
                if (!type.equals("values")) {
                    // Outside values folders, the resource name is the file name up to its first
                    // dot: "ic_pin.9.png" gives "ic_pin".
                    name = name.substring(0, name.indexOf('.'));
                    defined.computeIfAbsent(type, k -> new HashMap<>()).put(name, name);
                    continue;
                }
                // Only opening tags are matched; a style's <item name="..."> has no type attribute
                // and is skipped below, as is any element without a name.
                Matcher m = Pattern.compile("<(color|string|dimen|style|integer|bool|array|string-array|integer-array|item)\\b([^>]*)>")
                        .matcher(Files.readString(f));
                while (m.find()) {
                    Matcher n = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(2));
                    if (!n.find()) continue;
                    String t = m.group(1);
                    if (t.equals("item")) {
                        Matcher it = Pattern.compile("type=\"([^\"]+)\"").matcher(m.group(2));
                        if (!it.find()) continue;
                        t = it.group(1);
                    }
                    // string-array and integer-array collapse into R's single array type.
                    if (t.endsWith("array")) t = "array";
                    // The key is the Java field spelling, the value the resource name: style
                    // "Theme.App" is stored as Theme_App -> Theme.App.
                    defined.computeIfAbsent(t, k -> new HashMap<>()).put(n.group(1).replace('.', '_'), n.group(1));
                }
            }
        }
        StringBuilder ids = new StringBuilder("<resources>\n");
        StringBuilder pub = new StringBuilder("<resources>\n");
        // Every id in R.java is declared in zz_r_ids.xml, so aapt creates it even when nothing
        // uses it, and it is added to defined so it also gets a public entry.
        for (Map.Entry<String, String> e : handR.getOrDefault("id", Map.of()).entrySet()) {
            ids.append("<item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
            defined.computeIfAbsent("id", k -> new HashMap<>()).put(e.getKey(), e.getKey());
        }
        for (Map.Entry<String, Map<String, String>> t : handR.entrySet()) {
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                // Only resources the app itself defines are pinned; other R.java fields get no
                // public entry.
                String resName = defined.getOrDefault(t.getKey(), Map.of()).get(e.getKey());
                if (resName == null) continue;
                pub.append("<public type=\"").append(t.getKey()).append("\" name=\"").append(resName)
                        .append("\" id=\"0x").append(Integer.toHexString(Integer.parseInt(e.getValue()))).append("\"/>\n");
            }
        }
        Files.createDirectories(appRes.resolve("values"));
        Files.writeString(appRes.resolve("values/zz_r_ids.xml"), ids + "</resources>\n");
        Files.writeString(appRes.resolve("values/public.xml"), pub + "</resources>\n");

        Path gen = BUILD.resolve("gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes package directories under the -J output; the lStar package and the framework
        // apk are both includes, so references to either resolve.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", ROOT.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", BUILD.resolve("android-attrs-ext.apk").toString(), "-I", FRAMEWORK, "-S", appRes.toString()));
        List<String> pkgs = new ArrayList<>();
        // Each library resource folder becomes another -S, and its package goes into
        // --extra-packages, so aapt also writes that library's R class under gen.
        for (String line : Files.readAllLines(BUILD.resolve("aars.txt"))) {
            String[] p = line.split(" ", 2);
            pkgs.add(p[0]);
            cmd.add("-S");
            cmd.add(p[1]);
        }
        // With no AARs, --extra-packages gets an empty string.
        cmd.addAll(List.of("--extra-packages", String.join(":", pkgs), "-J", gen.toString(),
                "-F", BUILD.resolve("resources.ap_").toString()));
        run(ROOT, cmd.toArray(new String[0]));

        Path genR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // aapt writes ids as hex text, hence Integer.decode when comparing.
        Map<String, Map<String, String>> aaptR = readR(Files.readString(genR));
        List<String> wrong = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> t : handR.entrySet()) {
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                String got = aaptR.getOrDefault(t.getKey(), Map.of()).get(e.getKey());
                // A mismatch is reported only for names both aapt and the app define; fields of
                // library resources are not compared.
                if (got != null && defined.getOrDefault(t.getKey(), Map.of()).containsKey(e.getKey())
                        && Integer.decode(got) != Integer.parseInt(e.getValue())) {
                    wrong.add(t.getKey() + "." + e.getKey() + " R.java " + e.getValue() + " aapt " + Integer.decode(got));
                }
            }
        }
        // The reverse check: any app resource missing from R.java is an error, except attr and
        // array entries.
        for (Map.Entry<String, Map<String, String>> t : defined.entrySet()) {
            for (String name : t.getValue().keySet()) {
                if (!handR.getOrDefault(t.getKey(), Map.of()).containsKey(name) && !t.getKey().equals("attr")
                        && !t.getKey().equals("array")) {
                    wrong.add(t.getKey() + "." + name + " is not in R.java (aapt gave it "
                            + aaptR.getOrDefault(t.getKey(), Map.of()).get(name) + ")");
                }
            }
        }
        if (!wrong.isEmpty()) {
            throw new IllegalStateException("R.java and aapt disagree:\n  " + String.join("\n  ", wrong));
        }
        // Only the app's generated R.java is removed, so the hand-kept one is the copy that
        // compiles, while the library R classes stay in gen.
        Files.delete(genR);

        Path conf = BUILD.resolve("test-config/com/android/tools");
        Files.createDirectories(conf);
        // All three values are absolute paths or the package name, written for Robolectric to
        // locate the manifest and linked resources.
        Files.writeString(conf.resolve("test_config.properties"),
                "android_merged_manifest=" + ROOT.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + BUILD.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** type -> name -> id (decimal or hex text) of an R.java source. */
    static Map<String, Map<String, String>> readR(String src) {
        Map<String, Map<String, String>> r = new HashMap<>();
        String type = null;
        // Works line by line: a class header and each field must sit on one line, and fields
        // belong to the last class header seen. Ints inside styleable are skipped.
        for (String line : src.split("\n")) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+);").matcher(line);
            if (f.find() && type != null && !type.equals("styleable")) {
                r.computeIfAbsent(type, k -> new HashMap<>()).put(f.group(1), f.group(2));
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- helpers

    static void run(Path dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // Output, with stderr merged in, is read to the end before waitFor, so the child never
        // blocks on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // Blank lines and lines mentioning libandroidfw or "entry index" are dropped from what is
        // printed; the exit code still decides failure.
        String shown = Arrays.stream(out.split("\n"))
                .filter(l -> !l.contains("libandroidfw") && !l.contains("entry index") && !l.isBlank())
                .collect(Collectors.joining("\n"));
        if (!shown.isEmpty()) System.out.println(shown);
        // The message names only the first two words of the command, e.g. "aapt package".
        if (rc != 0) throw new IllegalStateException(cmd[0] + " " + cmd[1] + " failed (" + rc + ")");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parent, so each directory is already empty
            // when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                // The target keeps the same relative path; walk yields a directory before its
                // contents, so folders exist before files are copied into them.
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
