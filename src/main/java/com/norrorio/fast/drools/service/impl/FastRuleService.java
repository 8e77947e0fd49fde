/*
 * Serves rule loading, firing and removal, passing loads to the shared RuleLoader and adding a
 * message for the user. Scene-based firing and removal go through KieSessionHelper. Fact-based
 * firing and the drl removals use the single container held by KieUtils. The way read from
 * fast.drools.way decides whether delete treats its arguments as drl package and rule names or as
 * scene and rule ids. Each session this class fires is disposed in a finally block.
 */
package com.norrorio.fast.drools.service.impl;

import com.norrorio.fast.drools.core.common.Constant;
import com.norrorio.fast.drools.core.common.ErrorResult;
import com.norrorio.fast.drools.core.common.FastRulesException;
import com.norrorio.fast.drools.core.common.Result;
import com.norrorio.fast.drools.core.common.TypeEnum;
import com.norrorio.fast.drools.model.RuleInfo;
import com.norrorio.fast.drools.service.RuleLoader;
import com.norrorio.fast.drools.service.RuleService;
import com.norrorio.fast.drools.utils.DataUtil;
import com.norrorio.fast.drools.utils.KieFactory;
import com.norrorio.fast.drools.utils.KieSessionHelper;
import com.norrorio.fast.drools.utils.KieUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kie.api.KieBase;
import org.kie.api.builder.Message;
import org.kie.api.builder.Results;
import org.kie.api.definition.KiePackage;
import org.kie.api.definition.rule.Rule;
import org.kie.api.runtime.KieContainer;
import org.kie.api.runtime.KieSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class FastRuleService implements RuleService {

    Logger logger = LoggerFactory.getLogger(FastRuleService.class);

    /**
     * Receives the shared FastRuleLoader bean, so loads started here and at startup act on the
     * same kbase model state.
     */
    @Autowired
    RuleLoader fastRuleLoader;

    @Value("${fast.drools.way:#{null}}")
    String way;

    KieSessionHelper kieSessionHelper = KieFactory.getKieSessionHelper();

    @Override
    public Result reloadAll() throws IOException, SQLException {
        Result result = fastRuleLoader.reloadAll();
        // Success means an empty error list; size() is called on getErrorResults, so that list
        // must not be null.
        if(result.getErrorResults().size() == 0){
            result.setMsg("所有规则加载成功！");
        }else{
            result.setMsg("部分规则加载成功！");
        }
        return result;
    }

    @Override
    public Result reload(String sceneId, List<RuleInfo> ruleInfoList) throws IOException, SQLException {
        Result result = new Result();
        // A null list means the scene's rules are fetched from DataUtil. An empty list is passed
        // on and builds the scene with no rules.
        if (ruleInfoList == null) {
            ruleInfoList = DataUtil.getRuleInfoList(sceneId);
        }
        if (ruleInfoList == null) {
            throw new FastRulesException(101, "数据找不到了～");
        }
        // Build errors throw FastRulesException inside the loader and leave this method without
        // returning a Result.
        Results results = this.fastRuleLoader.reload(sceneId, ruleInfoList);
        if (results.hasMessages(Message.Level.ERROR)) {
            result.addError(new ErrorResult(TypeEnum.DB_MULTI.getTypeCode(),sceneId,results));
            result.setMsg("重新加载场景id为：【"+sceneId+"】的规则失败，请检查规则是否书写规范！");
        }else  {
            result.setMsg("重新加载场景id为：【"+sceneId+"】的规则成功！");
        }
        return result;
    }


    @Override
    public int fire(String sceneId) {
        // This method inserts no fact, so only rules whose conditions hold without one, such as
        // eval(true), can fire. The value returned is the number of rule firings.
        KieSession kieSession = kieSessionHelper.getKieSessionBySceneId(sceneId);
        try {
            return kieSession.fireAllRules();
        } finally {
            // dispose runs in finally, so the session is released even when a rule throws.
            kieSession.dispose();
        }
    }

    /**
     * 规则引擎激活规则,返回被激活的规则数
     *
     * @param object 数据对象
     * @return 被激活的规则数
     */
    @Override
    public int fire(Object object) {
        //获取容器
        KieContainer kieContainer = KieUtils.getKieContainer();
        //  获取session
        KieSession kieSession = kieContainer.newKieSession();
        try {
            // The fact goes into a new session of the single container from KieUtils, the one the
            // single-mode loaders set; multi-mode containers are not consulted.
            kieSession.insert(object);
            return kieSession.fireAllRules();
        } finally {
            //  释放资源
            kieSession.dispose();
        }
    }

    /**
     * 删除规则包
     *
     * @param pkg 规则包名
     * @return
     */
    @Override
    public boolean delete(String pkg) {
        boolean b = false;
        // way is dereferenced directly, so an unset fast.drools.way makes this throw
        // NullPointerException. Any other value leaves b false.
        if (way.equals(Constant.WAY_DRL)) {
            b = delDrlPackage(pkg);
        } else if (way.equals(Constant.WAY_DATABASE)) {
            //数据库方式下pkg为场景ID
            b = delRuleBySceneId(pkg);
        }
        return b;
    }

    /**
     * 根据规则包名和规则名删除规则
     *
     * @param pkg  规则包名
     * @param rule 规则名
     * @return
     */
    @Override
    public boolean delete(String pkg, String rule) {
        boolean b = false;
        if (way.equals(Constant.WAY_DRL)) {
            b = delDrlRule(pkg, rule);
        } else if (way.equals(Constant.WAY_DATABASE)) {
            //数据库方式下pkg为场景ID，rule为规则id
            b = delRuleByRuleId(pkg, rule);
        }
        return b;
    }

    /**
     * 根据规则ID删除指定规则
     *
     * @param sceneId
     * @param ruleId
     * @return
     */
    private boolean delRuleByRuleId(String sceneId, String ruleId) {
        // The rule is addressed by package buildPackageName(sceneId) and name
        // buildRuleName(ruleId). True is returned without checking that the rule existed.
        KieBase kieBase = kieSessionHelper.getKieBaseBySceneId(sceneId);
        //删除规则
        kieBase.removeRule(KieUtils.buildPackageName(sceneId), KieUtils.buildRuleName(ruleId));
        logger.info("【FDS】删除规则：sceneId:" + sceneId + "，ruleId" + ruleId);
        return true;
    }

    /**
     * 删除sceneId下的所有规则
     *
     * @param sceneId
     * @return
     */
    private boolean delRuleBySceneId(String sceneId) {

        KieBase kieBase = kieSessionHelper.getKieBaseBySceneId(sceneId);
        //逐个删除各规则包中的规则
        Collection<KiePackage> kiePackages = kieBase.getKiePackages();
        for (KiePackage kiePackage : kiePackages) {
            Collection<Rule> rules = kiePackage.getRules();
            // Iterating over a copy lets removeRule shrink the package without disturbing the
            // loop.
            List<Rule> ruleCopy = new ArrayList<>(rules);
            for (Rule rule : ruleCopy) {
                kieBase.removeRule(kiePackage.getName(), rule.getName());
            }
        }
        logger.info("【FDS】删除规则：sceneId:" + sceneId);
        return true;
    }

    /**
     * 删除drl规则，pkgName：packages名称  ruleName：规则名称
     *
     * @param pkgName
     * @param ruleName
     * @return
     */
    private boolean delDrlRule(String pkgName, String ruleName) {
        KieContainer kieContainer = KieUtils.getKieContainer();
        // getKieBase gives the container's default kbase, which the container keeps, so removals
        // last until a reload puts a new container in KieUtils.
        KieBase kieBase = kieContainer.getKieBase();
        //删除规则
        kieBase.removeRule(pkgName, ruleName);
        // Checks by looking the rule up again, so the result is also true when the rule never
        // existed.
        return kieBase.getRule(pkgName, ruleName) == null;
    }

    /**
     * 删除drl规则包
     *
     * @param pkgName
     * @return
     */
    private boolean delDrlPackage(String pkgName) {
        KieContainer kieContainer = KieUtils.getKieContainer();
        KieBase kieBase = kieContainer.getKieBase();
        //删除规则包
        kieBase.removeKiePackage(pkgName);
        // The same check is applied to the package: true whenever it is absent afterwards.
        return kieBase.getKiePackage(pkgName) == null;
    }
}
