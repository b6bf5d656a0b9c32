/*
 * Loads every jar in a library directory found relative to this class's own location, then runs
 * the `main` method of `com.ixrotor.cacheManager.TEST2` through that loader with the same
 * arguments. `getClassLocationPath` turns the code-source location into a decoded directory path.
 * `getJarsUrl` resolves the library directory from that path, falling back to a path relative to
 * the working directory, and collects the jar URLs. `loadJars` builds the loader from them, and
 * any exception there is printed rather than thrown.
 */
package com.ixrotor.cacheManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class Main {
    public static void main(String[] args) {
        loadJars(args);
    }

    public static void loadJars(String[] args) {
        try {
            URLClassLoader classLoader = URLClassLoader.newInstance(getJarsUrl());
            // Making the new loader the thread's context loader lets code inside the jars that
            // looks classes up through the context loader find them as well.
            Thread.currentThread().setContextClassLoader(classLoader);
            Class<?> c = classLoader.loadClass("com.ixrotor.cacheManager.TEST2");
            Method m = c.getMethod("main", String[].class);
            m.invoke(c.newInstance(), new Object[]{args});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static URL[] getJarsUrl() throws Exception {
        // Example: location "D:/app/WEB-INF/classes/" gives
        // "D:/app/WEB-INF/classes/../../WEB-INF/lib", which resolves to "D:/app/WEB-INF/lib".
        String path = getClassLocationPath() + "../../WEB-INF/lib";
        File file = new File(path);
        if (!file.exists()) {
            // The fallback is resolved against the current working directory, not the class
            // location.
            path = "../../tools-dependency";
            file = new File(path);
        }
        if (!file.exists()) {
            throw new Exception("没有对应的外部jar包路径！");
        }
        File[] files = file.listFiles();
        List<URL> jarUrlList = new ArrayList<URL>();
        for (File f : files) {
            // The match is on the name ending "jar", so the name does not have to end in ".jar".
            if (f.getName().endsWith("jar")) {
                jarUrlList.add(f.toURI().toURL());
            }
        }
        URL[] urls = new URL[jarUrlList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = jarUrlList.get(i);
            System.out.println(urls[i]);
        }
        return urls;
    }

    private static String getClassLocationPath() throws Exception {
        String path = Main.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // Example: "/D:/app/WEB-INF/classes/" becomes "D:/app/WEB-INF/classes/"; a path without a
        // drive letter, such as "/opt/app/WEB-INF/classes/", keeps its leading slash. For a jar
        // location, the jar's file name is dropped as well.
        int firstIndex = path.matches("/[A-Za-z]:/.*") ? 1 : 0;
        int lastIndex = path.lastIndexOf("/") + 1;
        path = path.substring(firstIndex, lastIndex);
        // Decoding turns URL escapes such as "%20" in the location into the real characters before
        // the path is used as a file name.
        path = URLDecoder.decode(path, "UTF-8");
        return path;
    }
}
