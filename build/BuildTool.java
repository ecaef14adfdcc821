import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step of the Maven build: unpacks the AARs that maven-dependency-plugin copied to
 * target/aar/{main,test}, merges their classes.jar and libs/*.jar into target/classes
 * (test AARs into target/test-classes), generates R with aapt from src/main/res and the
 * libraries' res/, and makes the backend stand-in's self-signed certificate for the test run.
 * Usage: java build/BuildTool.java TARGET_DIR AAPT FRAMEWORK_RES_APK
 */
public class BuildTool {
    public static void main(String[] args) throws Exception {
        // Arguments are positional: target directory, aapt executable, framework resource APK.
        // With fewer than three arguments the program fails with an index exception.
        Path target = Paths.get(args[0]);
        String aapt = args[1];
        String framework = args[2];
        List<String> resDirs = new ArrayList<>();
        // A TreeSet keeps the extra packages sorted and without duplicates, so the
        // --extra-packages value is the same on every run.
        Set<String> extraPackages = new TreeSet<>();
        for (String scope : new String[]{"main", "test"}) {
            Path dir = target.resolve("aar").resolve(scope);
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            // Output directories are created before checking for AARs, so classes and test-classes
            // exist even when a scope has no libraries.
            Files.createDirectories(classes);
            if (!Files.isDirectory(dir)) continue;
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path aar : aars) {
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    // A test AAR with the same file name as a main AAR is skipped, so the same
                    // library is not unpacked and merged twice.
                    if (scope.equals("test") && Files.exists(target.resolve("aar/main").resolve(aar.getFileName()))) continue;
                    Path out = target.resolve("aar-unpacked").resolve(name);
                    // With a null suffix every entry is extracted, giving aar-unpacked/NAME with
                    // the manifest, R.txt, res and jars that the later steps read.
                    unzip(aar, out, null);
                    Path jar = out.resolve("classes.jar");
                    // Only .class entries are copied, so manifests and other resources inside the
                    // jars stay out of the class directories.
                    if (Files.exists(jar)) unzip(jar, classes, ".class");
                    Path libs = out.resolve("libs");
                    if (Files.isDirectory(libs)) {
                        try (DirectoryStream<Path> jars = Files.newDirectoryStream(libs, "*.jar")) {
                            for (Path j : jars) unzip(j, classes, ".class");
                        }
                    }
                    // Test AARs and androidx libraries are left out of R generation, so they add
                    // no res directory and no extra R package.
                    if (!scope.equals("main") || isAndroidx(out)) continue;
                    if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res").toString());
                    Path rtxt = out.resolve("R.txt");
                    // An R.txt with content means the library declares resources, so its manifest
                    // package gets its own R class through --extra-packages.
                    if (Files.exists(rtxt) && Files.size(rtxt) > 0) extraPackages.add(packageOf(out.resolve("AndroidManifest.xml")));
                }
            }
        }
        Path rDir = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("app.ap_");
        // Deleting the old archive first means the existence check after aapt proves that this run
        // wrote it.
        Files.deleteIfExists(apk);
        // -m creates package directories under -J, and --auto-add-overlay lets the extra -S
        // directories add resources that src/main/res lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", framework, "-J", rDir.toString(),
                "-F", apk.toString(), "-S", "src/main/res"));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(Arrays.asList("-A", "src/main/assets"));
        // Library res directories come after src/main/res, and aapt gives earlier -S directories
        // precedence, so the app's own resources win on name clashes.
        for (String res : resDirs) cmd.addAll(Arrays.asList("-S", res));
        // Packages are joined with ':', e.g. {a.b, c.d} gives "a.b:c.d".
        if (!extraPackages.isEmpty()) cmd.addAll(Arrays.asList("--extra-packages", String.join(":", extraPackages)));
        run(cmd);
        // A zero exit code alone is not trusted, because the missing archive would otherwise
        // surface only later in the build.
        if (!Files.exists(apk)) throw new IllegalStateException("aapt wrote no " + apk);
        Path keystore = target.resolve("backend.jks");
        // The key pair is created only when backend.jks is missing. Because it is valid for 30
        // days, an old file keeps being reused until it is deleted.
        if (!Files.exists(keystore)) {
            run(Arrays.asList("keytool", "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=backend", "-validity", "30", "-keystore", keystore.toString(),
                    "-storepass", "changeit", "-keypass", "changeit", "-ext",
                    "SAN=dns:localhost,dns:*.example,dns:*.pay-service.example,dns:api.weixin.qq.com,"
                            + "dns:api.mch.weixin.qq.com,dns:p.bokecc.com,ip:127.0.0.1"));
        }
    }

    /**
     * A library without a manifest counts as non-androidx, so its res is still included.
     */
    static boolean isAndroidx(Path out) throws IOException {
        Path manifest = out.resolve("AndroidManifest.xml");
        return Files.exists(manifest) && packageOf(manifest).startsWith("androidx.");
    }

    /**
     * Returns the first package="..." attribute found in the raw XML text, or an empty string when
     * there is none.
     */
    static String packageOf(Path manifest) throws IOException {
        String text = new String(Files.readAllBytes(manifest), "UTF-8");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output to this console. Any nonzero exit code throws with the
        // full command line.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static void unzip(Path zip, Path dest, String suffix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because parent directories are created per file
                // below.
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path f = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dest, such as ../x.class, are dropped
                // rather than written outside the target.
                if (!f.startsWith(dest)) continue;
                Files.createDirectories(f.getParent());
                // REPLACE_EXISTING lets a later jar overwrite a same-named class from an earlier
                // one. Directory listing order decides which copy remains.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
