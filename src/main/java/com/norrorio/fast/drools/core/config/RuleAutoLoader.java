/*
 * Runs once after the Spring application has started and, when fast.drools.auto is true, loads
 * every rule through the shared RuleLoader. Any exception from reloadAll propagates out of run.
 */
package com.norrorio.fast.drools.core.config;

import com.norrorio.fast.drools.service.RuleLoader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;

/**
 * 是否启动时自动加载规则
 */
public class RuleAutoLoader implements ApplicationRunner {

    @Autowired
    RuleLoader ruleLoader;

    @Value("${fast.drools.auto}")
    boolean  auto;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        if(auto){
            ruleLoader.reloadAll();
        }
    }
}
