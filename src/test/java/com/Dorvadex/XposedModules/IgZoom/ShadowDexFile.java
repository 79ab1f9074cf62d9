// Stands in for Android's dalvik.system.DexFile: lists the class names in the folder or archive at its path
package com.Dorvadex.XposedModules.IgZoom;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

@Implements(DexFile.class)
public class ShadowDexFile {
    private final List<String> names = new ArrayList<>();

    @Implementation
    protected void __constructor__(String path) throws IOException {
        Path root = new File(path).toPath();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(file -> add(root.relativize(file).toString()));
            }
        } else {
            try (ZipFile zip = new ZipFile(path)) {
                zip.stream().forEach(entry -> add(entry.getName()));
            }
        }
    }

    private void add(String name) {
        if (name.endsWith(".class")) {
            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
        }
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(names);
    }
}
