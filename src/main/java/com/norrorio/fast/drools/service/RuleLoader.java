/*
 * Contract for building rules into KIE containers: reloadAll follows the configured way,
 * reload(sceneId, list) compiles one scene and returns the raw build Results, and reload() loads
 * the drl files.
 */
package com.norrorio.fast.drools.service;

import com.norrorio.fast.drools.core.common.Result;
import com.norrorio.fast.drools.model.RuleInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.kie.api.builder.Results;

public interface RuleLoader {

    /**
     * 加载全部文件&数据
     */
    Result reloadAll() throws IOException, SQLException;

    /**
     * 手动刷新某个场景的规则
     */
    Results reload(String sceneId, List<RuleInfo> list) throws IOException;

    /**
     * 加载全部drl文件
     */
    Result reload() throws IOException;


}
