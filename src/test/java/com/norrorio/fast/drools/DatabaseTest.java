/*
 * Integration test for database storage in multi mode: before all tests it recreates rule_info,
 * inserts four rules spread over scenes 1, 2 and 3, and starts the application with auto-loading
 * on. Every inserted rule's condition is eval(true), so fire(sceneId) returns the number of rules
 * loaded for that scene. All tests share one RuleService and one table, and no test order is set,
 * so a change one test makes to either can be seen by later ones.
 */
package com.norrorio.fast.drools;

import static com.norrorio.fast.drools.TestApplication.DATASOURCE;
import static com.norrorio.fast.drools.TestApplication.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrorio.fast.drools.core.common.Constant;
import com.norrorio.fast.drools.model.RuleInfo;
import com.norrorio.fast.drools.service.RuleService;
import com.norrorio.fast.drools.utils.DataUtil;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/**
 * database + multi against the MariaDB that .ci/run starts; the table comes from rule_info.sql.
 */
class DatabaseTest {

    /**
     * Set once in createTableAndStart and shared by every test.
     */
    static RuleService ruleService;

    @BeforeAll
    static void createTableAndStart() throws Exception {
        try (Connection conn = connect()) {
            // Dropping first lets the schema script run even when a table is left over from an
            // earlier run.
            conn.createStatement().execute("DROP TABLE IF EXISTS rule_info");
            conn.createStatement().execute(StreamUtils.copyToString(
                    new ClassPathResource("rule_info.sql").getInputStream(), StandardCharsets.UTF_8));
        }
        // Scene 1 gets two rules and scenes 2 and 3 one each, which gives the expected counts of 2
        // and 1 below.
        insert("1", "11");
        insert("1", "12");
        insert("2", "21");
        insert("3", "31");
        // auto=true comes after the auto=false that start adds, so it wins and the rules load
        // while the context starts.
        ruleService = start("fast.drools.way=database", "fast.drools.mode=multi", "fast.drools.path=/",
                "fast.drools.auto=true").run().getBean(RuleService.class);
    }

    static Connection connect() throws Exception {
        // DATASOURCE[1] is the url property; splitting at '=' and taking the second part yields
        // the JDBC URL, which holds only while the URL has no '=' of its own.
        return DriverManager.getConnection(DATASOURCE[1].split("=")[1], "fast", "fast");
    }

    static void insert(String sceneId, String id) throws Exception {
        try (Connection conn = connect();
             PreparedStatement ps = conn.prepareStatement("INSERT INTO rule_info (id, scene_id, content) VALUES (?, ?, ?)")) {
            ps.setString(1, id);
            ps.setString(2, sceneId);
            // Builds package rules.scene_<sceneId> and rule rule_<id>; for example, scene 1 with
            // id 11 gives package rules.scene_1 and rule rule_11, and eval(true) fires without any
            // fact.
            ps.setString(3, "package rules.scene_" + sceneId + ";\nrule \"rule_" + id + "\" when eval(true) then end\n");
            ps.executeUpdate();
        }
    }

    @Test
    void reloadAllBuildsEachScene() throws Exception {
        assertEquals("所有规则加载成功！", ruleService.reloadAll().getMsg());
        // Scene 1 holds rules 11 and 12, and scene 2 holds only 21.
        assertEquals(2, ruleService.fire("1"));
        assertEquals(1, ruleService.fire("2"));
    }

    @Test
    void reloadBuildsOneSceneFromItsRowsOrAList() throws Exception {
        insert("3", "32");
        // Row 32 now sits beside 31 in scene 3, and a null list makes reload read the scene's rows
        // from the table, so 2 rules fire.
        ruleService.reload("3", null);
        assertEquals(2, ruleService.fire("3"));
        try (Connection conn = connect()) {
            conn.createStatement().execute("DELETE FROM rule_info WHERE id = '32'");
        }
        // With row 32 deleted, reloading from the table leaves rule 31 alone.
        ruleService.reload("3", null);
        assertEquals(1, ruleService.fire("3"));

        // Scene 60000 has no rows in the table, so its single rule comes only from the list passed
        // in.
        ruleService.reload("60000", Collections.singletonList(new RuleInfo("60001", "60000", Constant.test_rule2)));
        assertEquals(1, ruleService.fire("60000"));
    }

    @Test
    void deleteRemovesARuleThenTheScene() throws Exception {
        ruleService.reloadAll();
        // Removing rule 11 leaves 12 in scene 1; deleting the whole scene then leaves nothing to
        // fire.
        ruleService.delete("1", "11");
        assertEquals(1, ruleService.fire("1"));
        ruleService.delete("1");
        assertEquals(0, ruleService.fire("1"));
    }

    @Test
    void dataUtilReadsTheTable() throws Exception {
        // Looks a row up by rule id: 21 belongs to scene 2, and id 99 has no row, so null comes
        // back.
        assertEquals("2", DataUtil.getRuleInfo("21").getSceneId());
        assertNull(DataUtil.getRuleInfo("99"));
        assertEquals(2, DataUtil.getRuleInfoList("1").size());
        // getRuleInfoListMap groups all rows by scene id, and the test expects scene 1 to hold two
        // of them.
        assertEquals(2, DataUtil.getRuleInfoListMap(DataUtil.getRuleInfoList()).get("1").size());
    }
}
