/*
 * Checks that Hooks.describe sums the injection counts recorded per handler (1 and 2 make 3 call
 * sites) and reports a handler with 0 sites as not armed. It also checks that handlers outside its
 * own names are left out and that runs are counted through called. Hooks state is static, so the
 * test starts from resetForTest.
 */
package dev.selradex.mcacorpses.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class HooksTest {

    @Test
    void describeReportsArmedStateCallSitesTargetAndRuns() {
        Hooks.resetForTest();
        try {
            Hooks.recordInjections("mcacorpses$renderMcaCorpse", "CorpseRenderer", 1);
            Hooks.recordInjections("mcacorpses$renderMcaCorpse", "CorpseRenderer", 2);
            Hooks.recordInjections("mcacorpses$suppressRecruitCorpse", "RecruitCorpseSpawner", 0);
            Hooks.recordInjections("somebodyElse$handler", "Other", 4);
            // One call gives "run 1 time(s)"; the spawner hook is never called and reports 0.
            Hooks.called(Hooks.CORPSE_RENDERER);
            assertEquals(List.of(
                    "corpse.renderer: armed (3 call site(s) in CorpseRenderer, run 1 time(s))",
                    "recruits.corpse_spawner: not armed (0 call site(s), run 0 time(s))"), Hooks.describe());
        } finally {
            // Put back what the host's Mixin boot recorded, for the other tests in this JVM.
            Hooks.resetForTest();
            Hooks.recordInjections("mcacorpses$renderMcaCorpse", "CorpseRenderer", 1);
            Hooks.recordInjections("mcacorpses$suppressRecruitCorpse", "RecruitCorpseSpawner", 1);
        }
    }
}
