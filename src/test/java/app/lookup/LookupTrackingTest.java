/*
 * Checks that classifier lookups through a Java class's inner-class scope are reported to a
 * LookupTracker, and that a position is passed only to trackers that ask for one. The test class
 * itself is resolved from the app.lookup package fragment, so its nested Outer class is what gets
 * looked up.
 */
package app.lookup;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import descriptors.JavaPackageFragmentProvider;
import names.FqName;
import names.Name;
import descriptors.ClassDescriptorImpl;

public class LookupTrackingTest {
    static class Outer {
        static class Inner {
        }
    }

    /**
     * Flattens each report into one string joined by |, so a whole report can be compared as text.
     */
    private static class Recorder implements LookupTracker {
        final List<String> reports = new ArrayList<>();
        final boolean wantsPosition;

        Recorder(boolean wantsPosition) {
            this.wantsPosition = wantsPosition;
        }

        @Override
        public boolean requiresPosition() {
            return wantsPosition;
        }

        @Override
        public void report(String filePath, Position position, String scopeFqName, ScopeKind scopeKind, String name) {
            reports.add(filePath + "|" + position + "|" + scopeFqName + "|" + scopeKind + "|" + name);
        }
    }

    /**
     * Builds a location with a fixed file path and the given position, which may be null.
     */
    private static LookupLocation at(Position position) {
        return new LookupLocation() {
            public String getFilePath() {
                return "src/Main.kt";
            }

            public Position getPosition() {
                return position;
            }
        };
    }

    /**
     * Each call builds a new provider bound to the given tracker and finds this test class, as a
     * binary class, in the first fragment of app.lookup.
     */
    private static ClassDescriptorImpl outer(LookupTracker tracker) {
        JavaPackageFragmentProvider provider = new JavaPackageFragmentProvider(tracker);
        return provider.fragments(new FqName("app.lookup")).get(0).findClassifierByJavaClass(new javastructure.JavaClass(LookupTrackingTest.class, javastructure.JavaClassOrigin.BINARY));
    }

    @Test
    public void classifierLookupsAreReportedWithAPositionOnlyWhenOneIsAskedFor() {
        Recorder positions = new Recorder(true);
        outer(positions).getUnsubstitutedInnerClassesScope().getContributedClassifier(new Name("Outer"), at(new Position(3, 7)));
        // A name that does not resolve is still reported, and a null position is reported as
        // NO_POSITION.
        outer(positions).getUnsubstitutedInnerClassesScope().getContributedClassifier(new Name("Missing"), at(null));
        Recorder plain = new Recorder(false);
        // This tracker does not want positions, so the given (3,7) is reported as NO_POSITION.
        outer(plain).getUnsubstitutedInnerClassesScope().getContributedClassifier(new Name("Outer"), at(new Position(3, 7)));

        String scope = "|app.lookup.LookupTrackingTest|CLASSIFIER|";
        assertEquals(List.of("src/Main.kt|Position(line=3, column=7)" + scope + "Outer",
                "src/Main.kt|" + Position.NO_POSITION + scope + "Missing"), positions.reports);
        assertEquals(List.of("src/Main.kt|" + Position.NO_POSITION + scope + "Outer"), plain.reports);
    }
}
