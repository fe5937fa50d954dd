package app.lookup;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import a8.f_2;
import names.FqName;
import names.Name;
import o7.e_2;

public class LookupTrackingTest {
    static class Outer {
        static class Inner {
        }
    }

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

    private static e_2 outer(LookupTracker tracker) {
        f_2 provider = new f_2(tracker);
        return provider.a(new FqName("app.lookup")).get(0).J0(new e8.g_2(LookupTrackingTest.class, e8.c0_2.BINARY));
    }

    @Test
    public void classifierLookupsAreReportedWithAPositionOnlyWhenOneIsAskedFor() {
        Recorder positions = new Recorder(true);
        outer(positions).m0().e(new Name("Outer"), at(new Position(3, 7)));
        outer(positions).m0().e(new Name("Missing"), at(null));
        Recorder plain = new Recorder(false);
        outer(plain).m0().e(new Name("Outer"), at(new Position(3, 7)));

        String scope = "|app.lookup.LookupTrackingTest|CLASSIFIER|";
        assertEquals(List.of("src/Main.kt|Position(line=3, column=7)" + scope + "Outer",
                "src/Main.kt|" + Position.NO_POSITION + scope + "Missing"), positions.reports);
        assertEquals(List.of("src/Main.kt|" + Position.NO_POSITION + scope + "Outer"), plain.reports);
    }
}
