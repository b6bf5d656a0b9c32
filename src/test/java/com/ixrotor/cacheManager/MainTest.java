/*
 * Runs the launcher in a child JVM over a deployment tree built under target/j1, then checks what
 * it printed and which files it left behind. A second test checks that the jar search returns a
 * WEB-INF/lib placed two levels above the class folder.
 */
package com.ixrotor.cacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.h2.tools.RunScript;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Lays out a deployment in target/j1 as the README's start has it: the project's jar and its
 * libraries in target/tools-dependency, Main alone (with the settings of the stand-ins) on the class
 * path of target/tools/bin, the working directory, and an H2 url with a port in the settings under
 * the application root.
 */
public class MainTest {

	@Test
	public void mainLoadsTheJarsBesideTheDeploymentAndRunsTest2() throws Exception {
		Path root = Paths.get("target", "j1").toAbsolutePath();
		// Old output is deleted deepest-first, since reverse order puts children before parents
		// and Files.delete fails on a non-empty directory.
		if (Files.exists(root)) {
			try (Stream<Path> old = Files.walk(root)) {
				for (Path p : old.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
					Files.delete(p);
				}
			}
		}
		Path deps = Files.createDirectories(root.resolve("target/tools-dependency"));
		jar(Paths.get("target", "classes"), deps.resolve("cachemanager.jar"));
		// Only the h2, json and jdom jars from the test class path are copied, chosen by file-name
		// prefix.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String name = Paths.get(entry).getFileName().toString();
			if (name.matches("(h2|json|jdom)-.*\\.jar")) {
				Files.copy(Paths.get(entry), deps.resolve(name));
			}
		}
		Path workDir = root.resolve("target/tools/bin");
		// Main.class is copied on its own, so the child JVM has to find every other class through
		// the jars it loads.
		Files.copy(Paths.get("target/classes/com/ixrotor/cacheManager/Main.class"),
				Files.createDirectories(workDir.resolve("com/ixrotor/cacheManager")).resolve("Main.class"));
		String sysUrl = "jdbc:h2:" + root.resolve("sys");
		write(workDir.resolve("mis2.properties"), "sys_datasourceName=sys\ndatasource.sys.url=" + sysUrl
				+ "\ndatasource.sys.user=sa\ndatasource.sys.password=\n");
		int port;
		// Port 0 asks the OS for a free port; the socket is closed before the child starts, so the
		// port is free but not reserved.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The cache url goes over TCP on that port, so the cache file appears only if the child
		// really started the H2 server.
		write(Files.createDirectories(root.resolve("mis2/custom/dataSetCache")).resolve("H2DataSetCacheConfig.xml"),
				"<config><username>sa</username><password></password><url>jdbc:h2:tcp://localhost:" + port + "/"
						+ root.resolve("cache") + "</url></config>");
		try (Connection conn = DriverManager.getConnection(sysUrl, "sa", ""); Statement st = conn.createStatement()) {
			RunScript.execute(conn, new FileReader("sql/gez_DataSetCache.sql"));
			st.execute("CREATE TABLE src (order_id INT, amount INT)");
			st.execute("INSERT INTO src VALUES (1, 10), (2, 20)");
			// The broken row holds cut-off JSON, so the run must log a JSON error and still cache
			// orders, whose two fields match the two-row source table.
			st.execute("INSERT INTO gez_DataSetCacheDefine (CacheDataSetName, CacheDataSetDefine, RefreshStrategy) VALUES"
					+ " ('broken', '{\"datasetName\":', '{}'),"
					+ " ('orders', '{\"dataSourceName\":\"mis2datasource\",\"datasetName\":\"orders\",\"cacheClass\":"
					+ "\"com.ixrotor.cache.h2.H2CacheDataSetClass\",\"sql\":\"SELECT * FROM src\",\"cacheRowNum\":0,"
					+ "\"fieldNum\":2,\"fields\":\"[ORDER_ID,AMOUNT]\",\"cacheType\":0}', '{\"refreshTime\":600000}')");
		}

		// Errors are merged into standard output, so one stream carries both the printed lines and
		// the logged exception.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", workDir.toString(), "com.ixrotor.cacheManager.Main")
				.directory(workDir.toFile()).redirectErrorStream(true).start();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[4096];
			// The stream is drained before waitFor, so a full pipe buffer cannot block the child.
			for (int n; (n = in.read(buffer)) > 0;) {
				printed.write(buffer, 0, n);
			}
		}
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String out = printed.toString("UTF-8");
		assertTrue(out, out.contains("/tools-dependency/cachemanager.jar"));
		// orders must print with a 32-hex-digit hash and rows=2, one per source row.
		assertTrue(out, out.matches("(?s).*\norders [0-9a-f]{32} rows=2\\s.*"));
		assertTrue("the malformed definition is logged: " + out, out.contains("JSONException"));
		// cache.mv.db is the H2 file for the cache path named in the config.
		assertTrue("created through the TCP server", Files.exists(root.resolve("cache.mv.db")));
	}

	@Test
	public void aWebInfLibTwoLevelsAboveTheClassFolderComesFirst() throws Exception {
		// target/classes/../../WEB-INF/lib is the repository's WEB-INF/lib
		Path lib = Files.createDirectories(Paths.get("WEB-INF", "lib"));
		// An empty file is enough, because the test checks only the returned URL.
		Path jar = Files.createFile(lib.resolve("x.jar"));
		try {
			URL[] urls = Main.getJarsUrl();
			// Exactly one URL is expected, so the directory must hold nothing besides x.jar.
			assertEquals(1, urls.length);
			assertTrue(urls[0].toString(), urls[0].toString().endsWith("/WEB-INF/lib/x.jar"));
		} finally {
			Files.delete(jar);
			Files.delete(lib);
			// The parent is WEB-INF, deleted after lib so that each delete hits an empty
			// directory.
			Files.delete(lib.getParent());
		}
	}

	private static void write(Path file, String text) throws Exception {
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Packs every regular file under the class folder into a jar whose entries keep their package
	 * paths.
	 */
	private static void jar(Path classes, Path jarFile) throws Exception {
		try (OutputStream out = Files.newOutputStream(jarFile); JarOutputStream jar = new JarOutputStream(out);
				Stream<Path> walk = Files.walk(classes)) {
			List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			for (Path file : files) {
				// Entry names are made relative to the class folder and use forward slashes, as
				// jar paths require, even on Windows.
				jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				jar.write(Files.readAllBytes(file));
				jar.closeEntry();
			}
		}
	}
}
