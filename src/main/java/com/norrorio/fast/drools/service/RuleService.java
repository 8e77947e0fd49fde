package com.norrorio.fast.drools.service;

import com.norrorio.fast.drools.core.common.Result;
import com.norrorio.fast.drools.model.RuleInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * 1、加载规则文件（配置刷新：首次调用、主动调用）
 * 2、主动刷新某个规则文件
 * 3、删除某个规则包或规则
 * 4、发起规则引擎决策
 *
 */
public interface RuleService {

    /**
     * 刷新全部规则文件
     */
    Result reloadAll() throws IOException, SQLException;


    /**
     * 刷新某个场景的规则
     * @param sceneId 场景ID
     * @param ruleInfoList 规则列表，为null时从数据库读取
     * @return 加载结果
     */
    Result reload(String sceneId, List<RuleInfo> ruleInfoList)  throws IOException, SQLException;

    /**
     * 根据场景决策
     * @param sceneId 场景ID
     * @return 执行规则结果条数
     */
    int fire(String sceneId);

    /**
     * 规则引擎决策fact
     *
     * @param object 决策数据
     * @return 执行规则结果条数
     */
    int fire(Object object);

    /**
     * 删除规则包
     *
     * @param pkg 规则包名
     * @return 删除规则包结果
     */
    boolean delete(String pkg);

    /**
     * 删除规则
     *
     * @param pkg  规则包名
     * @param rule 规则名
     * @return 删除规则结果
     */
    boolean delete(String pkg, String rule);

}
