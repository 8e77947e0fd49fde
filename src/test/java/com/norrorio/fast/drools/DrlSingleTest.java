/*
 * Checks drl storage in single mode, where every .drl file below the path, subdirectories
 * included, is built into one container and the facts are Integers matched by the rule conditions.
 * Each test starts with adult.drl and sub/named.drl freshly written and builds its own application
 * through drlSingle. Each expected count is the number of conditions the fired Integer satisfies.
 * For example, 70 passes this >= 18, this >= 65 and the bare Integer() pattern, so it gives 3.
 */
package com.norrorio.fast.drools;

import static com.norrorio.fast.drools.TestApplication.DATASOURCE;
import static com.norrorio.fast.drools.TestApplication.start;
import static com.norrorio.fast.drools.TestApplication.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrorio.fast.drools.core.common.ErrorEnum;
import com.norrorio.fast.drools.core.common.FastRulesException;
import com.norrorio.fast.drools.service.RuleService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * drl + single: every .drl below the path in one container; the facts are Integers.
 */
class DrlSingleTest {

    /**
     * JUnit makes a new directory for each test, so files a test writes or deletes never reach
     * another test.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void writeRules() throws Exception {
        write(dir, "adult.drl", "package people;\n"
                + "rule \"adult\" when Integer(this >= 18) then end\n"
                + "rule \"senior\" when Integer(this >= 65) then end\n");
        // Placed in a subdirectory to check that the load also finds files below the top of the
        // path.
        write(dir, "sub/named.drl", "package other;\nrule \"any\" when Integer() then end\n");
    }

    /**
     * Extra properties are added after the base ones, so a caller can override mode or auto.
     */
    private RuleService drlSingle(String... properties) {
        return start("fast.drools.way=drl", "fast.drools.mode=single", "fast.drools.path=" + dir + "/")
                .properties(properties).run().getBean(RuleService.class);
    }

    @Test
    void reloadAllFollowsTheFilesBelowThePath() throws Exception {
        RuleService ruleService = drlSingle();
        assertEquals("所有规则加载成功！", ruleService.reloadAll().getMsg());
        assertEquals(3, ruleService.fire(70));
        // 20 passes adult and any but not senior, giving 2.
        assertEquals(2, ruleService.fire(20));

        // Once named.drl is gone and child.drl added, 70 matches adult and senior only, and 10
        // matches child only, so a full reload drops the rules of deleted files.
        Files.delete(dir.resolve("sub/named.drl"));
        write(dir, "child.drl", "package people;\nrule \"child\" when Integer(this < 18) then end\n");
        ruleService.reloadAll();
        assertEquals(2, ruleService.fire(70));
        assertEquals(1, ruleService.fire(10));
    }

    @Test
    void deleteTakesRulesAndPackagesAway() throws Exception {
        RuleService ruleService = drlSingle();
        ruleService.reloadAll();
        // Deleting rule senior leaves adult and any for 70; deleting package people then leaves
        // only any.
        assertTrue(ruleService.delete("people", "senior"));
        assertEquals(2, ruleService.fire(70));
        assertTrue(ruleService.delete("people"));
        assertEquals(1, ruleService.fire(70));
    }

    @Test
    void autoLoadsAtStart() throws Exception {
        // With auto=true the rules load while the context starts, and 7 matches seven and any,
        // giving 2 without any reloadAll.
        write(dir, "auto.drl", "package boot;\nrule \"seven\" when Integer(this == 7) then end\n");
        assertEquals(2, drlSingle("fast.drools.auto=true").fire(7));
    }

    @Test
    void errorsCarryTheirCodes() throws Exception {
        RuleService ruleService = drlSingle();
        // Written after the application is built, so the error appears only when reloadAll builds
        // this file.
        write(dir, "broken.drl", "package broken;\nrule \"broken\" when Nothing() then end\n");
        assertEquals(ErrorEnum.ERR_DRL.getErrorCode(), code(ruleService));
        assertEquals(ErrorEnum.ERR_ENV.getErrorCode(), code(drlSingle("fast.drools.mode=double")));

        // The tests expect 101 when fast.drools.path is left out, and also for a datasource given
        // without its password entry DATASOURCE[3].
        assertEquals(101, code(start("fast.drools.way=drl", "fast.drools.mode=single").run().getBean(RuleService.class)));
        assertEquals(101, code(new SpringApplicationBuilder(TestApplication.class)
                .properties("fast.drools.way=drl", "fast.drools.mode=single", "fast.drools.path=" + dir + "/",
                        "fast.drools.auto=false", DATASOURCE[0], DATASOURCE[1], DATASOURCE[2])
                .run().getBean(RuleService.class)));
    }

    /**
     * Returns the code of the FastRulesException that reloadAll must throw; the test fails if it
     * throws nothing or another type.
     */
    private static int code(RuleService ruleService) {
        return assertThrows(FastRulesException.class, ruleService::reloadAll).getCode();
    }
}
