/*
 * Compiles four annotated sources in memory with the system javac, letting it find the annotation
 * processors on the classpath, then checks the registrar sources they generate. Each registrar is
 * named after the annotated class plus the annotation. Only annotations a class carries get one.
 * The generated classes are then loaded and their static register methods called, so that
 * ClassRegistry resolves the route key and the simple class name.
 */
package app.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Test;

import app.registry.ClassRegistry;

public class StitchProcessorTest {
    private static JavaFileObject source(String name, String code) {
        // The URI names the file after its public class, as javac requires for public types.
        return new SimpleJavaFileObject(URI.create("string:///demo/" + name + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return code;
            }
        };
    }

    @Test
    public void javacFindsTheProcessorsAndTheGeneratedRegistrarsRegisterTheClasses() throws Exception {
        Path out = Files.createTempDirectory("stitch");
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<JavaFileObject> sources = List.of(
                source("Router", "package demo; public @interface Router { String value(); }"),
                source("Service", "package demo; public @interface Service {}"),
                source("Target", "package demo; @Router(\"demo/route\") public class Target {}"),
                source("Impl", "package demo; @Service public class Impl {}"));
        // Both the class output (-d) and generated sources (-s) go to one temp folder, so one
        // class loader later sees the compiled and generated classes together.
        boolean compiled = javac.getTask(null, null, null,
                List.of("-d", out.toString(), "-s", out.toString()), null, sources).call();
        assertTrue(compiled);

        String router = Files.readString(out.resolve("demo/TargetRouterRegistrar.java"));
        assertTrue(router, router.contains("registerClass(\"demo/route\", demo.Target.class)"));
        assertTrue(Files.exists(out.resolve("demo/ImplServiceRegistrar.java")));
        assertFalse(Files.exists(out.resolve("demo/TargetActionRegistrar.java")));
        assertFalse(Files.exists(out.resolve("demo/TargetServiceRegistrar.java")));

        // The loader delegates to the test's own loader, so the registrars write into the same
        // ClassRegistry the assertions read.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {out.toUri().toURL()}, getClass().getClassLoader())) {
            loader.loadClass("demo.TargetRouterRegistrar").getMethod("register").invoke(null);
            loader.loadClass("demo.ImplServiceRegistrar").getMethod("register").invoke(null);
            assertEquals(loader.loadClass("demo.Target"), ClassRegistry.findClass("demo/route"));
            // @Service has no value, so the service is registered under the class's simple name.
            assertEquals(loader.loadClass("demo.Impl"), ClassRegistry.findClass("Impl"));
        }
    }
}
