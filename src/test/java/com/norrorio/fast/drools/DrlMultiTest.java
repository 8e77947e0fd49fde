/*
 * Checks drl storage in multi mode: each .drl file written to a temporary directory becomes its
 * own scene, named after the file, so order and price can be fired separately. Firing a scene
 * returns the number of its eval(true) rules. A file that fails to build makes a full reload throw
 * until it is removed.
 */
package com.norrorio.fast.drools;

import static com.norrorio.fast.drools.TestApplication.start;
import static com.norrorio.fast.drools.TestApplication.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norrorio.fast.drools.core.common.FastRulesException;
import com.norrorio.fast.drools.service.RuleService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * drl + multi: one container per .drl file, keyed and packaged by its name.
 */
class DrlMultiTest {

    @Test
    void fireRunsOneFilesRules(@TempDir Path dir) throws Exception {
        write(dir, "order.drl", "package order;\nrule \"one\" when eval(true) then end\n");
        write(dir, "price.drl", "package price;\n"
                + "rule \"one\" when eval(true) then end\nrule \"two\" when eval(true) then end\n");
        // auto stays false from start, so nothing is loaded until reloadAll runs, and fire depends
        // on that call.
        RuleService ruleService = start("fast.drools.way=drl", "fast.drools.mode=multi", "fast.drools.path=" + dir + "/")
                .run().getBean(RuleService.class);
        ruleService.reloadAll();
        assertEquals(1, ruleService.fire("order"));
        assertEquals(2, ruleService.fire("price"));

        // Nothing is not a known type, so bad.drl fails to build and reloadAll throws; deleting
        // the file lets the next full reload report success again.
        write(dir, "bad.drl", "package bad;\nrule \"one\" when Nothing() then end\n");
        assertThrows(FastRulesException.class, ruleService::reloadAll);
        Files.delete(dir.resolve("bad.drl"));
        assertEquals("所有规则加载成功！", ruleService.reloadAll().getMsg());
    }
}
