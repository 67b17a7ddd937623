/*
 * Takes the classes the package scanner finds under net.aldadex whose names end in Tester and
 * creates an instance of each one that can be instantiated. It appends those instances to one
 * shared runner that reports to System.err. runner() hands callers a new runner built on that
 * shared one.
 */
package net.aldadex.test;

import java.io.IOException;
import java.util.function.Function;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.junit.TestContractRunner;
import net.aldadex.assira.reflection.util.ClassLoaderUtils;
import net.aldadex.assira.reflection.util.PackageScanner;
import net.aldadex.assira.trace.ExceptionUtils;

@UtilityClass
public final class ContractTesters {
    
    public static TestContractRunner runner() {
        return new TestContractRunner(Li.RUNNER);
    }

    /**
     * Holder class: its static block runs on first use of Li, which is the first runner() call,
     * and JVM class initialization makes that scan happen once even under concurrent calls.
     */
    private static final class Li {

        private static final TestContractRunner RUNNER;
        
        static {
            try {
                RUNNER = new TestContractRunner(System.err);
                PackageScanner.scanner()
                        .scope("net.aldadex")
                        .names()
                        .map(newTester())
                        .filter(o -> o != null)
                        .forEach(RUNNER::append);
            } catch (IOException cause) {
                // The throw lets the compiler see that the catch never completes normally, which
                // the final RUNNER field requires.
                throw ExceptionUtils.rethrow(cause);
            }
        }
        
        private static Function<String, Object> newTester() {
            ClassLoader loader = ClassLoaderUtils.getDefault();
            return name -> {
                try {
                    // Names not ending in Tester are never loaded, and passing false to
                    // Class.forName defers static initialization until newInstance runs.
                    return name.endsWith("Tester") ? Class.forName(name, false, loader).newInstance() : null;
                } catch (ReflectiveOperationException cause) {
                    return null; // not an instantiable test class
                }
            };
        }

    }
}
