package de.teldatix.android.eyeguidecf;

import android.os.Environment;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Base of the app's tests under Robolectric: storage is mounted, and after each test the app's
 * singletons are let go, since Robolectric makes a new Application for the next test while
 * EyeGuideCFApp keeps its first instance. It also runs the stand-in server of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The port the shipped urlconfig.plist points at. */
    protected static final int PORT = 8765;

    /**
     * Set only by startServer; null in tests that start none.
     */
    private Process server;

    @Before
    public void mountStorage() {
        // Superclass @Before methods run first, so storage is mounted before a subclass's setup
        // starts the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void releaseApp() throws InterruptedException {
        if (server != null) {
            server.destroy();
            // Waits for the process to end, so the port is free for the next test's server.
            server.waitFor();
        }
        DatabaseManager.INSTANCE.close();
        // The helper is cleared so the next test's Application opens its own, not one tied to this
        // test's context.
        ReflectionHelpers.setField(DatabaseManager.INSTANCE, "dbHelper", null);
        ContentDatabaseManager.INSTANCE.close();
        // Cleared last, after the databases are closed, so the next test gets a new app instance.
        ReflectionHelpers.setStaticField(EyeGuideCFApp.class, "instance", null);
    }

    /** Starts the stand-in server on the folder, at the port the app is configured for. */
    protected void startServer(File folder) throws IOException {
        // The server source file is run with the JVM running the tests; its path is relative to
        // the working directory, so tests must run from the project root.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/StandInServer.java", folder.getPath(), Integer.toString(PORT))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.startsWith("stand-in server on")) {
            throw new IOException("stand-in server did not start (port " + PORT + " in use?): " + line);
        }
    }

    /** Writes a zip of name/content pairs. */
    protected static File zip(File file, String... entries) throws IOException {
        // Parent folders are created, so deep paths need no setup.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // entries alternate name and content; an odd count throws on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    protected static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
