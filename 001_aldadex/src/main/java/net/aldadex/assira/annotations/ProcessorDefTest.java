/*
 * Compiles two small source files with the system Java compiler, putting the library's jar or
 * class folder on the class path and passing no -processor flag, then reads the service
 * registration file written into the output folder. Both compiles write into the same output
 * folder, so the services file left by the first is present for the second, and each run must
 * still leave exactly one line, p.Impl.
 */
package net.aldadex.assira.annotations;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.tools.ToolProvider;

import net.aldadex.assira.junit.NewAssert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessorDefTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * javac finds the processor through the library's service file, with no -processor flag.
     */
    @Test
    public void testServiceFile() throws Exception {
        File api = folder.newFile("Api.java");
        File impl = folder.newFile("Impl.java");
        File out = folder.newFolder("out");
        Files.write(api.toPath(), "package p; public interface Api {}".getBytes());
        Files.write(impl.toPath(), "package p; @net.aldadex.assira.annotations.Meta.JavaService public class Impl implements Api {}".getBytes());
        // Resolves where the Meta class was loaded from, a jar or a classes folder, and turns that
        // URL into a file path that javac accepts after -cp.
        String library = Paths.get(Meta.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();

        // the second compile finds the file of the first
        for (int i = 0; i < 2; i++) {
            // run returns 0 on success; the three null streams make the compiler use the standard
            // input, output and error streams.
            NewAssert.assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                    "-cp", library, "-d", out.getPath(), api.getPath(), impl.getPath()));
            NewAssert.assertEquals(Arrays.asList("p.Impl"), Files.readAllLines(out.toPath().resolve("META-INF/services/p.Api")));
        }
    }
}
