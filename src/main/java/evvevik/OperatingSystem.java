/*
 * Collects operating-system, user, Java and JVM details from the running JVM's system properties
 * into nested records and returns them as a list holding exactly one SystemInfo. getSystemInfos
 * reads each value through System.getProperty, derives a coarse OS type from substrings of
 * os.name, splits the three path-list properties with parsePathList and copies every string
 * property into a sorted map. The user details are built twice: an inner UserInfo whose link is
 * null, and an outer one carrying the same values plus a link to the inner. main calls
 * getSystemInfos and prints every record field, the path lists, the full map and a sample path
 * under the home directory. Nothing is cached, so each call reflects the properties at that
 * moment.
 */
package evvevik;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Eine simple Factory zur Ermittlung von Betriebssystem-, Benutzer- und JVM-Informationen.
 * <p>
 * - SystemInfo: Enthält die Kerndaten des OS, eine Zuordnung des OS-Typs (Windows, Linux, macOS)
 * und die Informationen des Benutzers, der die Software ausführt.
 */
public class OperatingSystem {

    /**
     * The userInfo component links to another UserInfo. getSystemInfos sets it to an inner record
     * with identical values whose own link is null, so the chain is exactly one step deep and the
     * generated equals, hashCode and toString stop there.
     */
    public record UserInfo(
            String name,
            String home,
            String dir,
            String language,
            String country,
            UserInfo userInfo
    ) {}

    /**
     * A short summary of the Java runtime; classPath holds the raw property, while classPathList
     * holds the same value split by parsePathList.
     */
    public record JavaInfo(
            String UserDir,
            String javaVersion,
            String javaVendor,
            String javaHome,
            String vmName,
            String vmVersion,
            String classPath,
            List<String> classPathList,
            String runtimeName
    ) {}

    /**
     * One component per system property, in the order getSystemInfos passes them. Every String
     * component is null when the running JVM does not define that property, while the three path
     * properties also come as split lists, which are never null.
     */
    public  record JVMInfo(
            String consoleEncoding,
            String fileEncoding,
            String fileSeparator,

            String javaClassPath,
            List<String> javaClassPathList,
            String javaClassVersion,

            String javaHome,
            String javaIoTmpdir,
            String javaLibraryPath,
            List<String> javaLibraryPathList,

            String javaRuntimeName,
            String javaRuntimeVersion,
            String javaSpecificationName,
            String javaSpecificationVendor,
            String javaSpecificationVersion,

            String javaVendor,
            String javaVendorUrl,
            String javaVendorUrlBug,
            String javaVersion,
            String javaVersionDate,

            // --- Java VM Details ---
            String javaVmCompressedOopsMode,
            String javaVmInfo,
            String javaVmName,
            String javaVmSpecificationName,
            String javaVmSpecificationVendor,
            String javaVmSpecificationVersion,
            String javaVmVendor,
            String javaVmVersion,

            // --- Allgemeine Systemebene & JDK Sonderwerte ---
            String jdkDebug,
            String lineSeparator,
            String nativeEncoding,
            String pathSeparator,
            String sunArchDataModel,

            String sunBootLibraryPath,
            List<String> sunBootLibraryPathList,

            String sunCpuEndian,
            String sunCpuIsalist,
            String sunIoUnicodeEncoding,
            String sunJavaCommand,
            String sunJavaLauncher,
            String sunJnuEncoding,
            String sunManagementCompiler,
            String sunOsPatchLevel,
            String sunStderrEncoding,
            String sunStdoutEncoding
    ) {}


    /**
     * Top-level result. fileSeparator and jvmInfo.fileSeparator are both read from file.separator,
     * and all_JVM_SystemInfos holds every string property, including those already placed in the
     * typed records.
     */
    public record SystemInfo(
            String osTyp,
            String osName,
            String osVersion,
            String osArch,
            String fileSeparator,
            UserInfo userContainer,
            JavaInfo javaInfo,
            JVMInfo jvmInfo,
            Map<String, String> all_JVM_SystemInfos
    ) {}

    /**
     * Hilfsmethode zum sauberen Aufsplitten von Java Property Listen
     * anhand des systemspezifischen Path-Separators (: oder ;).
     */
    private static List<String> parsePathList(String rawPath) {
        // Null, empty or whitespace-only input gives an immutable empty list rather than a list
        // with one empty string.
        if (rawPath == null || rawPath.isBlank()) {
            return List.of();
        }
        // File.pathSeparator is ":" or ";", neither of which is special in a regular expression,
        // so split cuts at each occurrence. Empty segments in the middle stay and trailing ones
        // are dropped: "a::b" gives ["a", "", "b"], and "a;b;" on Windows gives ["a", "b"].
        // Arrays.asList returns a fixed-size list backed by the split array, so callers cannot add
        // or remove entries.
        return Arrays.asList(rawPath.split(File.pathSeparator));
    }

    /**
     * Hauptmethode zum Auslesen der Systeminformationen.
     *
     * @return Eine Liste mit dem einzigen Eintrag [0] der allgemeinen Systeminformationen,
     * der JVMInfo-Struktur mit aufgeschlüsselten Pfadlisten und der Gesamt-Map.
     */
    public static List<SystemInfo> getSystemInfos() {

        // Ends up with exactly one element, added at the end of the method.
        List<SystemInfo> infoList = new ArrayList<>();

        // ---------------------------------------------------------
        // 1. Betriebssystem-Informationen (Allgemein)
        // ---------------------------------------------------------
        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        String osArch = System.getProperty("os.arch");
        // "/" on Unix-like systems and "\" on Windows.
        String fileSeparator = System.getProperty("file.separator");

        // Logik zur Bestimmung des Betriebssystem-Typs
        String osTyp = "Unbekannt";
        // A null os.name keeps "Unbekannt", and so does any name that matches none of the
        // substrings below.
        if (osName != null) {
            String osLower = osName.toLowerCase();
            // The checks run in order and the first hit wins. "Windows 11" contains "win" and
            // becomes "Windows", "Linux" contains "nux" and becomes "Linux", and "Mac OS X"
            // matches only "mac" and becomes "macOS". A name containing "aix" is also labelled
            // "Linux".
            if (osLower.contains("win")) {
                osTyp = "Windows";
            } else if (osLower.contains("nix") || osLower.contains("nux") || osLower.contains("aix")) {
                osTyp = "Linux";
            } else if (osLower.contains("mac")) {
                osTyp = "macOS";
            }
        }

        // ---------------------------------------------------------
        // 2. Benutzer-Informationen (Linking & Speicherung)
        // ---------------------------------------------------------
        // Zuerst den temporären Record ohne Link aufbauen
        UserInfo temporaer = new UserInfo(
                System.getProperty("user.name"),
                System.getProperty("user.home"),
                System.getProperty("user.dir"),
                System.getProperty("user.language"),
                System.getProperty("user.country"),
                null // Der rekursive Link bleibt zunächst auf null
        );

        // Den finalen UserInfo-Record erstellen, der in der Property "userInfo"
        // auf den temporären Record referenziert
        UserInfo finalUserInfo = new UserInfo(
                temporaer.name(),
                temporaer.home(),
                temporaer.dir(),
                temporaer.language(),
                temporaer.country(),
                temporaer
        );

        // ---------------------------------------------------------
        // 3. JVM & Pfad-Informationen (Zerlegung der OS-Pfade in Listen)
        // ---------------------------------------------------------
        String rawClassPath = System.getProperty("java.class.path");
        // Kept raw so each record can store both the unsplit string and the list from
        // parsePathList. sun.boot.library.path is JDK-specific; if it is absent, getProperty
        // returns null and parsePathList turns that into an empty list.
        String rawLibraryPath = System.getProperty("java.library.path");
        String rawBootLibraryPath = System.getProperty("sun.boot.library.path");

        // The first component takes user.dir, the same property that fills UserInfo.dir.
        JavaInfo javaInfo = new JavaInfo(
                System.getProperty("user.dir"),
                System.getProperty("java.version"),
                System.getProperty("java.vendor"),
                System.getProperty("java.home"),
                System.getProperty("java.vm.name"),
                System.getProperty("java.vm.version"),
                rawClassPath,
                parsePathList(rawClassPath),
                System.getProperty("java.runtime.name"));

        // Arguments are matched to components purely by position. Almost all are String, so
        // swapping two getProperty calls still compiles and silently mislabels the values; keep
        // this list in the same order as the JVMInfo declaration.
        JVMInfo jvmInfo = new JVMInfo(
                // --- Kodierung & Trennzeichen ---
                System.getProperty("console.encoding"),
                System.getProperty("file.encoding"),
                System.getProperty("file.separator"),

                // --- Klassenpfad (Striktes Parsen mit Path-Separator) ---
                rawClassPath,
                parsePathList(rawClassPath),
                System.getProperty("java.class.version"),

                // --- JVM-Laufzeitumgebung & Runtime ---
                System.getProperty("java.home"),
                System.getProperty("java.io.tmpdir"),
                rawLibraryPath,
                parsePathList(rawLibraryPath),

                System.getProperty("java.runtime.name"),
                System.getProperty("java.runtime.version"),
                System.getProperty("java.specification.name"),
                System.getProperty("java.specification.vendor"),
                System.getProperty("java.specification.version"),

                System.getProperty("java.vendor"),
                System.getProperty("java.vendor.url"),
                System.getProperty("java.vendor.url.bug"),
                System.getProperty("java.version"),
                System.getProperty("java.version.date"),

                // --- Java VM Details ---
                System.getProperty("java.vm.compressedOopsMode"),
                System.getProperty("java.vm.info"),
                System.getProperty("java.vm.name"),
                System.getProperty("java.vm.specification.name"),
                System.getProperty("java.vm.specification.vendor"),
                System.getProperty("java.vm.specification.version"),
                System.getProperty("java.vm.vendor"),
                System.getProperty("java.vm.version"),

                // --- Allgemeine Systemebene & Sun-Spezifikationen ---
                System.getProperty("jdk.debug"),
                System.getProperty("line.separator"),
                System.getProperty("native.encoding"),
                System.getProperty("path.separator"),
                System.getProperty("sun.arch.data.model"),

                // --- Sun Boot-Bibliothekspfade (Parsen eingebettet) ---
                rawBootLibraryPath,
                parsePathList(rawBootLibraryPath),

                System.getProperty("sun.cpu.endian"),
                System.getProperty("sun.cpu.isalist"),
                System.getProperty("sun.io.unicode.encoding"),
                System.getProperty("sun.java.command"),
                System.getProperty("sun.java.launcher"),
                System.getProperty("sun.jnu.encoding"),
                System.getProperty("sun.management.compiler"),
                System.getProperty("sun.os.patch.level"),
                System.getProperty("sun.stderr.encoding"),
                System.getProperty("sun.stdout.encoding")
        );

        // ---------------------------------------------------------
        // 4. Restliche Systeminfos sammeln
        // ---------------------------------------------------------
        // TreeMap sorgt dafür, dass die System-Eigenschaften beim Anzeigen alphabetisch sortiert sind
        Map<String, String> alleEigenschaften = new TreeMap<>();
        // System.getProperties returns the live property set. stringPropertyNames takes a snapshot
        // of the keys whose key and value are both Strings, so entries with other types are left
        // out of the map.
        Properties properties = System.getProperties();

        for (String key : properties.stringPropertyNames()) {
            // TreeMap orders keys by String.compareTo, that is by character code. Uppercase keys
            // therefore sort before lowercase ones, and "java.home" comes before "java.version".
            alleEigenschaften.put(key, properties.getProperty(key));
        }

        // ---------------------------------------------------------
        // 5. Alles in das SystemInfos-Record verpacken
        // ---------------------------------------------------------
        SystemInfo details = new SystemInfo(
                osTyp,
                osName,
                osVersion,
                osArch,
                fileSeparator,
                finalUserInfo,
                javaInfo,
                jvmInfo,
                alleEigenschaften
        );

        // Als erster und einziger Eintrag [0] der Liste zurückgeben
        infoList.add(details);

        // A mutable ArrayList; callers read the data through get(0), as main does.
        return infoList;
    }

    /**
     * Eine kleine interne Hilfsmethode für die formatierte Konsolenausgabe der Listen.
     */
    private static void printFormattedPathList(String label, List<String> pathList) {
        // Prints the label and the entry count first, e.g. "... (2 Einträge):", then one "  -> "
        // line per entry, or a single placeholder line for an empty list. The list must not be
        // null, which holds for every list built by parsePathList.
        System.out.println(label + " (" + pathList.size() + " Einträge):");
        if (pathList.isEmpty()) {
            System.out.println("  -> [Keine Einträge]");
        } else {
            for (String path : pathList) {
                System.out.println("  -> " + path);
            }
        }
    }

    /**
     * Console entry point that prints every field of the single SystemInfo in sections. It relies
     * on getSystemInfos returning a non-empty list, since get(0) would otherwise throw.
     */
    public static void main(String[] args) {
        // Die Informationen laden
        List<SystemInfo> infos = getSystemInfos();
        // Den Eintrag an [0] holen
        SystemInfo sys = infos.get(0);

        // ---------------------------------------------------------
        // 1. HAUPT-RECORD: SystemInfo
        // ---------------------------------------------------------
        System.out.println("=========================================================");
        System.out.println("1. SYSTEMINFO RECORD (BASIS OS)");
        System.out.println("=========================================================");
        System.out.println("osTyp()         : " + sys.osTyp());
        System.out.println("osName()        : " + sys.osName());
        System.out.println("osVersion()     : " + sys.osVersion());
        System.out.println("osArch()        : " + sys.osArch());
        System.out.println("fileSeparator() : " + sys.fileSeparator());

        // ---------------------------------------------------------
        // 2. USERINFO (Über die Variable 'userInfo' ansteuerbar)
        // ---------------------------------------------------------
        System.out.println("\n=========================================================");
        System.out.println("2. USERINFO RECORD (ÜBER VERSCHOBENE VARIABLE 'userInfo')");
        System.out.println("=========================================================");

        // Zugriff auf das verlinkte UserInfo-Objekt innerhalb des UserInfo-Records
        UserInfo user = sys.userContainer().userInfo();

        // user is the inner record reached through userContainer().userInfo(). Its five values
        // equal the outer ones, but its own userInfo() is null, so going one link further would
        // throw a NullPointerException.
        System.out.println("name()          : " + user.name());
        System.out.println("home()          : " + user.home());
        System.out.println("dir()           : " + user.dir());
        System.out.println("language()      : " + user.language());
        System.out.println("country()       : " + user.country());


        // ---------------------------------------------------------
        // 3. JAVAINFO RECORD
        // ---------------------------------------------------------
        System.out.println("\n=========================================================");
        System.out.println("3. JAVAINFO RECORD");
        System.out.println("=========================================================");
        JavaInfo java = sys.javaInfo();
        // Same user.dir value as UserInfo.dir.
        System.out.println("UserDir()            : " + java.UserDir());
        System.out.println("javaVersion()        : " + java.javaVersion());
        System.out.println("javaVendor()         : " + java.javaVendor());
        System.out.println("javaHome()           : " + java.javaHome());
        System.out.println("vmName()             : " + java.vmName());
        System.out.println("vmVersion()          : " + java.vmVersion());
        // Labels are padded to the width of the other labels in this section so the output lines
        // up.
        printFormattedPathList("classPathList()      ", java.classPathList());
        System.out.println("runtimeName()        : " + java.runtimeName());


        // ---------------------------------------------------------
        // 4. JVMINFO RECORD (Die zerlegte Master-Liste)
        // ---------------------------------------------------------
        System.out.println("\n=========================================================");
        System.out.println("4. JVMINFO RECORD (ALLE DETAILLIERTEN FELDER)");
        System.out.println("=========================================================");
        // Printed in the same groups as the JVMInfo declaration. Lists go through
        // printFormattedPathList, and every other component prints as is, with an undefined
        // property appearing as "null".
        JVMInfo jvm = sys.jvmInfo();

        // --- Kodierung & Trennzeichen ---
        System.out.println("consoleEncoding()           : " + jvm.consoleEncoding());
        System.out.println("fileEncoding()              : " + jvm.fileEncoding());
        System.out.println("fileSeparator()             : " + jvm.fileSeparator());

        // --- Klassenpfad (Java Class Path geparst) ---
        // Wir verwenden unsere Hilfsmethode, um die zerlegten Pfade aufzuspleißen
        printFormattedPathList("javaClassPathList()         ", jvm.javaClassPathList());
        System.out.println("javaClassVersion()          : " + jvm.javaClassVersion());

        // --- JVM-Laufzeitumgebung & Runtime ---
        System.out.println("javaHome()                  : " + jvm.javaHome());
        System.out.println("javaIoTmpdir()              : " + jvm.javaIoTmpdir());
        printFormattedPathList("javaLibraryPathList()       ", jvm.javaLibraryPathList());

        System.out.println("javaRuntimeName()           : " + jvm.javaRuntimeName());
        System.out.println("javaRuntimeVersion()        : " + jvm.javaRuntimeVersion());
        System.out.println("javaSpecificationName()     : " + jvm.javaSpecificationName());
        System.out.println("javaSpecificationVendor()   : " + jvm.javaSpecificationVendor());
        System.out.println("javaSpecificationVersion()  : " + jvm.javaSpecificationVersion());

        System.out.println("javaVendor()                : " + jvm.javaVendor());
        System.out.println("javaVendorUrl()             : " + jvm.javaVendorUrl());
        System.out.println("javaVendorUrlBug()          : " + jvm.javaVendorUrlBug());
        System.out.println("javaVersion()               : " + jvm.javaVersion());
        System.out.println("javaVersionDate()           : " + jvm.javaVersionDate());

        // --- Java VM Details ---
        System.out.println("javaVmCompressedOopsMode()  : " + jvm.javaVmCompressedOopsMode());
        System.out.println("javaVmInfo()                : " + jvm.javaVmInfo());
        System.out.println("javaVmName()                : " + jvm.javaVmName());
        System.out.println("javaVmSpecificationName()   : " + jvm.javaVmSpecificationName());
        System.out.println("javaVmSpecificationVendor() : " + jvm.javaVmSpecificationVendor());
        System.out.println("javaVmSpecificationVersion(): " + jvm.javaVmSpecificationVersion());
        System.out.println("javaVmVendor()              : " + jvm.javaVmVendor());
        System.out.println("javaVmVersion()             : " + jvm.javaVmVersion());

        // --- Allgemeine Systemebene & JDK Sonderwerte ---
        System.out.println("jdkDebug()                  : " + jvm.jdkDebug());

        // Schutzmechanismus: Verhindert den 'null'-Absturz und macht Zeilenumbrüche sichtbar
        String rawLineSep = jvm.lineSeparator();
        // Escapes the separator so it shows as visible text. On Windows, "\r\n" first becomes a
        // carriage return followed by backslash-n, then the carriage return becomes backslash-r,
        // printing the four characters \r\n; on Linux and macOS it prints \n.
        String formattedLineSep = (rawLineSep != null) ? rawLineSep.replace("\n", "\\n").replace("\r", "\\r") : "null";
        System.out.println("lineSeparator()             : " + formattedLineSep);

        System.out.println("nativeEncoding()            : " + jvm.nativeEncoding());
        System.out.println("pathSeparator()             : " + jvm.pathSeparator());
        System.out.println("sunArchDataModel()          : " + jvm.sunArchDataModel());

        // Printed through the same helper as the class and library paths, so a missing property
        // shows as zero entries rather than null.
        printFormattedPathList("sunBootLibraryPathList()    ", jvm.sunBootLibraryPathList());
        System.out.println("sunCpuEndian()              : " + jvm.sunCpuEndian());
        System.out.println("sunCpuIsalist()             : " + jvm.sunCpuIsalist());
        System.out.println("sunIoUnicodeEncoding()      : " + jvm.sunIoUnicodeEncoding());
        System.out.println("sunJavaCommand()            : " + jvm.sunJavaCommand());
        System.out.println("sunJavaLauncher()           : " + jvm.sunJavaLauncher());
        System.out.println("sunJnuEncoding()            : " + jvm.sunJnuEncoding());
        System.out.println("sunManagementCompiler()     : " + jvm.sunManagementCompiler());
        System.out.println("sunOsPatchLevel()           : " + jvm.sunOsPatchLevel());
        System.out.println("sunStderrEncoding()         : " + jvm.sunStderrEncoding());
        System.out.println("sunStdoutEncoding()         : " + jvm.sunStdoutEncoding());


        // ---------------------------------------------------------
        // 5. ALLE VERFÜGBAREN SYSTEM-EIGENSCHAFTEN (GESAMT-MAP)
        // ---------------------------------------------------------
        System.out.println("\n=========================================================");
        // Entries print in key order as "key = value". Values containing line breaks, such as
        // line.separator, print as real line breaks here, unlike the escaped form above.
        System.out.println("5. ALLE VERFÜGBAREN SYSTEM-EIGENSCHAFTEN (GESAMT-MAP)");
        System.out.println("=========================================================");
        // TreeMap sortiert automatisch alphabetisch, was das Lesen erleichtert
        sys.all_JVM_SystemInfos().forEach((schluessel, wert) ->
                System.out.println(schluessel + " = " + wert)
        );

        // UserInfo __________________________________________________________________________
        Path dateiPfad = Paths.get(sys.userContainer().userInfo().home(), "Test.txt");
        // Paths.get joins the home directory and the file name with the platform separator, e.g.
        // "/home/u" gives "/home/u/Test.txt". The path is only printed; no file is created or
        // opened, and a null user.home would make Paths.get throw a NullPointerException.
        System.out.println("\n-> HomeVerzeichnis: " + dateiPfad);
    }
}
