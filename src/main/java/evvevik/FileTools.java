/*
 * Stores string settings as key=value lines in a text file, by default EvveVik.evvevik in the
 * working directory, and adds small copy and write helpers. Every GetTag, SetTag and DeleteTag
 * call picks the file through resolvePath and parses the whole file into a sorted TreeMap with
 * readAllToMap. Setters and DeleteTag change that map and hand it to writeMapToFile, which
 * rewrites the file completely. No state is kept between calls, so each read sees the file as it
 * is on disk and each write replaces it. The typed overloads convert to and from strings on top of
 * the String versions.
 */
package evvevik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * Hilfsklasse fuer Dateioperationen.
 */
public class FileTools {


    /**
     * Resolves the empty path against the JVM's current working directory, so every relative
     * settings and archive path depends on where the program was started.
     */
    protected static String getAppDirectory() {
        return Paths.get("").toAbsolutePath().toString();
    }

    /**
     * Returns the Archiv folder below the working directory and creates it and any missing parents
     * first. If creation fails, the error is only printed and the path is still returned, so a
     * caller may get a folder that does not exist.
     */
    protected static String getAppArchiveDirectory() {
        
	Path archivePath = Paths.get(getAppDirectory(), "Archiv");

        try {
            if (!Files.exists(archivePath)) {
                
		Files.createDirectories(archivePath);
	    }
        } catch (IOException e) {
            
	    System.err.println("Fehler beim Erstellen des Archiv-Ordners: " + e.getMessage());
        }
        
	return archivePath.toAbsolutePath().toString();
    }

    /**
     * A null or blank path checks the default settings file, and a relative path is looked up
     * under the working directory (see resolvePath).
     */
    protected static boolean FileExists(String filePath) {
        
	Path path = resolvePath(filePath);
        
	return Files.exists(path);
    }

  
    /**
     * Returns false without touching the disk when either file is null or the source is missing.
     * An existing target is overwritten, and an IOException during the copy is printed and
     * reported as false.
     */
    protected static boolean copyFile(File sourceFile, File targetFile) {
        
	if (sourceFile == null || targetFile == null || !sourceFile.exists()) {
        
	    System.err.println("Fehler beim Kopieren: Quell- oder Zieldatei ungültig.");
            return false;
        }

        try {
            // Stelle sicher, dass das Verzeichnis des Ziels existiert
            File parentDir = targetFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            // Kopiere die Datei (überschreibt bestehende)
            Files.copy(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);


            return true;
        } catch (IOException e) {
            System.err.println("Fehler beim Kopieren der Datei: " + e.getMessage());
            return false;
        }
    }


    protected static void copyAppDataToArchive(String filename) {
        if (filename == null || filename.isBlank()) {
            System.err.println("Fehler beim Kopieren: Ungültiger Dateiname.");
            return;
        }
        
	// Only the last path element is kept, so a name such as sub/data.txt copies data.txt from the
	// working directory, and the copy lands directly in the Archiv folder.
	String safeFileName = Paths.get(filename).getFileName().toString();
        
	Path sourcePath = Paths.get(getAppDirectory(), safeFileName);
        // getAppArchiveDirectory also creates the Archiv folder when it is missing, before the
        // copy needs it.
        Path targetPath = Paths.get(getAppArchiveDirectory(), safeFileName);

        // Directories and missing sources are rejected with a message; there is no return value,
        // so callers learn of failures only through System.err.
        if (Files.exists(sourcePath) && Files.isRegularFile(sourcePath)) {
            try {
                Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                System.err.println("Fehler beim Kopieren der Datei '" + safeFileName + "': " + e.getMessage());
            }
        } else {
            System.err.println("Fehler beim Kopieren: Quelldatei existiert nicht oder ist keine reguläre Datei.");
        }
    }

   
    protected static String GetTag(String key, String defaultValue) {
        return GetTag(key, defaultValue, "EvveVik.evvevik");
    }

    protected static String GetTag(String key, String defaultValue, String filePath) {
        // 1. Verhindert NullPointerException beim Lesen von HashMap/TreeMap (TreeMap toleriert keine null-Keys)
        if (key == null || key.trim().isEmpty()) {
            return defaultValue;
        }

        Path path = resolvePath(filePath);
        
	// The whole file is parsed again on every lookup, with no cache, so changes made outside the
	// program are seen at once.
	TreeMap<String, String> dataMap = readAllToMap(path);
        
	// The key is compared as given, while readAllToMap trims stored keys, so a key with
	// surrounding spaces finds nothing and returns defaultValue.
	if (dataMap.containsKey(key)) {
        
	    String value = dataMap.get(key);
            
            // Stored values are already trimmed while reading, so an entry written as key= or with
            // only spaces counts as unset and returns defaultValue.
            if (value != null && !value.trim().isEmpty()) {
            
	        return value;
            }
        }
        
	return defaultValue;
    }


    protected static double GetTag(String key, double defaultValue) {
        return GetTag(key, defaultValue, "EvveVik.evvevik");
    }

    protected static double GetTag(String key, double defaultValue, String filePath) {
        // The default is passed down in its string form, so a missing key parses back to
        // defaultValue. A stored value that is not a Java double literal, such as 1,5 with a
        // comma, also falls back to defaultValue.
        String rawValue = GetTag(key, String.valueOf(defaultValue), filePath);
        
	try {
	    
            return Double.parseDouble(rawValue);
        
	} catch (NumberFormatException e) {
        
	    return defaultValue;
        }
    }

 
    protected static boolean GetTag(String key, boolean defaultValue) {
        return GetTag(key, defaultValue, "EvveVik.evvevik");
    }

    protected static boolean GetTag(String key, boolean defaultValue, String filePath) {
        String rawValue = GetTag(key, String.valueOf(defaultValue), filePath);
        // parseBoolean gives true only for true in any letter case. Any other stored text, such as
        // yes or 1, gives false even when defaultValue is true, while a missing or empty entry
        // gives defaultValue through its string form.
        return Boolean.parseBoolean(rawValue);
    }


    protected static boolean SetTag(String key, String value) {
        return SetTag(key, value, "EvveVik.evvevik");
    }

    protected static boolean SetTag(String key, String value, String filePath) {
        
	// 1. Verhindert NullPointerException (TreeMap toleriert keinen null Key)
	if (key == null || key.trim().isEmpty()) {
        
	    return false;
        }

        // 2. Ein null-Value wird als leerer String gespeichert
        Path path = resolvePath(filePath);
        // Read-modify-write of the whole file: comment lines, blank lines and repeated keys of the
        // old file are not in the map, so they are gone after the rewrite, and the entries come
        // out sorted by key.
        TreeMap<String, String> dataMap = readAllToMap(path);
        dataMap.put(key, value != null ? value : "");
        
	return writeMapToFile(path, dataMap);
    }


    protected static boolean SetTag(String key, double value) {
        return SetTag(key, String.valueOf(value), "EvveVik.evvevik");
    }

    /**
     * String.valueOf writes 2.0 as 2.0 and the int 3 as 3, and the double GetTag reads either form
     * back.
     */
    protected static boolean SetTag(String key, double value, String filePath) {
        
	return SetTag(key, String.valueOf(value), filePath);
    }


    protected static boolean SetTag(String key, int value) {
        
	return SetTag(key, String.valueOf(value), "EvveVik.evvevik");
    }

    protected static boolean SetTag(String key, int value, String filePath) {
        
	return SetTag(key, String.valueOf(value), filePath);
    }


    protected static boolean SetTag(String key, boolean value) {
        
	return SetTag(key, String.valueOf(value), "EvveVik.evvevik");
    }

    protected static boolean SetTag(String key, boolean value, String filePath) {
        
	return SetTag(key, String.valueOf(value), filePath);
    }


    protected static boolean DeleteTag(String key) {
        
	return DeleteTag(key, "EvveVik.evvevik");
    }

    /**
     * Returns false for a blank key or a missing file. Returns true without writing when the key
     * is absent, and otherwise returns the result of rewriting the file without the key.
     */
    protected static boolean DeleteTag(String key, String filePath) {
        
	if (key == null || key.trim().isEmpty()) {
        
	    return false;
        }

        Path path = resolvePath(filePath);
        
	if (!Files.exists(path)) {
        
	    return false;
        }

        TreeMap<String, String> dataMap = readAllToMap(path);
        
	if (dataMap.containsKey(key)) {
        
	    dataMap.remove(key);
            
	    return writeMapToFile(path, dataMap);
        }
        
	return true;
    }


    protected static boolean DeleteAllTags() {
        
	return DeleteAllTags("EvveVik.evvevik");
    }

    /**
     * Empties the file instead of deleting it, creating the file and its parent folders when
     * missing, so later reads see an existing file with no entries.
     */
    protected static boolean DeleteAllTags(String filePath) {
        
	Path path = resolvePath(filePath);
        try {
            
	    if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }

            Files.writeString(path, "",
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
            return true;
        
	} catch (IOException e) {
            
		System.err.println("Fehler beim Löschen aller Tags: " + e.getMessage());
        		return false;
        }
    }


    /**
     * Null or blank picks the default EvveVik.evvevik file, a relative path is resolved against
     * getAppDirectory, and an absolute path is used unchanged; for example, conf/a.txt becomes the
     * working directory plus conf/a.txt.
     */
    private static Path resolvePath(String filePath) {
    	if (filePath == null || filePath.trim().isEmpty()) {
    		return Paths.get(getAppDirectory(), "EvveVik.evvevik");
    	}

        Path path = Paths.get(filePath);
    	
	if (!path.isAbsolute()) {
    		return Paths.get(getAppDirectory(), filePath);
    	}
    	
	return path;
    }

 
    /**
     * A missing file gives an empty map. A read error is logged and also gives an empty map,
     * because readAllBytes fails before any line is stored.
     */
    private static TreeMap<String, String> readAllToMap(Path path) {
    	TreeMap<String, String> dataMap = new TreeMap<>();
    	
	if (!Files.exists(path)) {
    		return dataMap;
    	}

        try {
    		
	    // Bytes that are not valid UTF-8 are read as U+FFFD instead of failing, so the other
	    // entries are kept when the map is written back.
	    List<String> lines = new String(Files.readAllBytes(path), StandardCharsets.UTF_8).lines().toList();
    		
	    for (String line : lines) {
    		
	        String trimmed = line.trim();
    			
	        // A line whose trimmed form is empty or starts with # is skipped and is therefore not
	        // written back by later setters.
	        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
    				continue;
    			}
    			
	        // The line is split at the first = only, so a = b = c gives key a and value b = c, and
	        // a line without = becomes a key with an empty value.
	        String[] parts = line.split("=", 2);
    			
	        if (parts.length == 2) {
    				// A key that appears on several lines keeps the value from its last line,
    				// because put overwrites.
    				dataMap.put(parts[0].trim(), parts[1].trim());
    			} else if (parts.length == 1) {
    				dataMap.put(parts[0].trim(), "");
    			}
    		}
    	} catch (IOException e) {
    	
	    System.err.println("Fehler beim Einlesen der Datei: " + e.getMessage());
    	}
        
	return dataMap;
    }


    /**
     * Writes every entry as a key=value line ending in \n, in the TreeMap's sorted key order, in
     * UTF-8, and replaces the previous content. Missing parent folders are created first.
     */
    private static boolean writeMapToFile(Path path, TreeMap<String, String> dataMap) {
    	try {
    		
	    if (path.getParent() != null) {
    		
	        Files.createDirectories(path.getParent());
    		}

	    StringBuilder sb = new StringBuilder();
    		
	    for (Map.Entry<String, String> entry : dataMap.entrySet()) {
    		
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
    		}

            Files.writeString(path, sb.toString(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
            return true;
    	
	} catch (IOException e) {
    	
	    System.err.println("Fehler beim Schreiben der Datei: " + e.getMessage());
    		return false;
    	}
    }


    /**
     * Overwrites the target file.
     */
    protected static boolean writeTextToFile(String text, String filePath) {
    	
	return writeTextToFile(text, filePath, false);
    }

    protected static boolean writeTextToFile(String text, String filePath, boolean append) {
    	
	// A null text or path gives false at once.
	if (text == null || filePath == null) {
    		
	    return false;
    		}

    	try {
    		
	    // The path is used as given, so the JVM resolves a relative one against the working
	    // directory. Missing parent folders are not created, and the text is written in UTF-8, the
	    // default of Files.writeString.
	    if (append) {
    			
	        Files.writeString(Paths.get(filePath), text,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
    		} else {
    		
	        Files.writeString(Paths.get(filePath), text,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING);
    		}
    		return true;

	} catch (IOException | IllegalArgumentException e) {
    		return false;
    	}
    }
}
