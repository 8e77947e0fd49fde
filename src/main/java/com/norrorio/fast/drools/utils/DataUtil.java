/*
 * Reads rows of the rule_info table into RuleInfo objects and can group them by scene id. Each
 * query method opens its own connection through DBUtil and maps rows through resultSetHandle or
 * inline. It closes the connection in a finally block, so it is released on both return and
 * failure. SQL errors from the queries reach the caller as SQLException.
 */
package com.norrorio.fast.drools.utils;

import com.norrorio.fast.drools.model.RuleInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUtil {

    static Logger logger = LoggerFactory.getLogger(DataUtil.class);

    /**
     * Groups rules by scene id. Within each list, rules keep
     * their input order. An empty input gives an empty map.
     */
    public static Map<String, List<RuleInfo>> getRuleInfoListMap(List<RuleInfo> ruleInfoList) {
        Map<String, List<RuleInfo>> sceneId2RuleInfoListMap = new HashMap<>();
        for (RuleInfo ruleInfo : ruleInfoList) {
            // computeIfAbsent creates a list the first time a scene id appears, so rules A(s1),
            // B(s2), C(s1) give s1 to [A, C] and s2 to [B].
            List<RuleInfo> ruleInfos = sceneId2RuleInfoListMap.computeIfAbsent(ruleInfo.getSceneId(), k -> new ArrayList<>());
            ruleInfos.add(ruleInfo);
        }
        return sceneId2RuleInfoListMap;
    }

    /**
     * Loads every row of rule_info in whatever order the database returns them, since the query
     * asks for no ordering.
     */
    public static List<RuleInfo> getRuleInfoList() throws SQLException {
        logger.info("【FDS】获取规则信息中......");
        Connection conn = DBUtil.getConnection();
        try {
            Statement stmt = conn.createStatement();
            String sql = "select * from rule_info";
            ResultSet rs = stmt.executeQuery(sql);
            List<RuleInfo> ruleInfoList = resultSetHandle(rs);
            logger.info("【FDS】获取规则信息成功。");
            return ruleInfoList;
        } finally {
            conn.close();
        }
    }

    /**
     * The scene id is bound as a parameter instead of being joined into the SQL text; a scene with
     * no rows gives an empty list.
     */
    public static List<RuleInfo> getRuleInfoList(String sceneId) throws SQLException {
        logger.info("【FDS】获取指定场景规则信息中......");
        Connection conn = DBUtil.getConnection();
        try {
            String sql = "select * from rule_info where scene_id = ?";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, sceneId);
            ResultSet rs = stmt.executeQuery();
            List<RuleInfo> ruleInfoList = resultSetHandle(rs);
            logger.info("【FDS】获取规则信息成功。");
            return ruleInfoList;
        } finally {
            conn.close();
        }
    }

    /**
     * Advances the cursor until next() returns false and builds one RuleInfo per row from the id,
     * scene_id and content columns, read by name as strings; no rows gives an empty list.
     */
    private static List<RuleInfo> resultSetHandle(ResultSet rs) throws SQLException {
        List<RuleInfo> ruleInfoList = new ArrayList<>();
        while (rs.next()) {
            String id = rs.getString("id");
            String sceneId = rs.getString("scene_id");
            String content = rs.getString("content");
            RuleInfo ruleInfo = new RuleInfo(id, sceneId, content);
            ruleInfoList.add(ruleInfo);
        }
        return ruleInfoList;
    }

    /**
     * Returns null when no row has the given id.
     */
    public static RuleInfo getRuleInfo(String ruleId) throws SQLException {
        logger.info("【FDS】获取单条规则信息中......");
        Connection conn = DBUtil.getConnection();
        try {
            String sql = "select * from rule_info where id = ?";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, ruleId);
            ResultSet rs = stmt.executeQuery();
            RuleInfo ruleInfo = null;
            // Only the first matching row is read; any further rows with the same id are ignored.
            if (rs.next()) {
                String id = rs.getString("id");
                String sceneId = rs.getString("scene_id");
                String content = rs.getString("content");
                ruleInfo = new RuleInfo(id, sceneId, content);
            }
            logger.info("【FDS】获取规则信息成功。");
            return ruleInfo;
        } finally {
            conn.close();
        }
    }
}
