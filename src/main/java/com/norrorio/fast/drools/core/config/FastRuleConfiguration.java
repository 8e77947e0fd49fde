/*
 * Registers the rule loader, the rule service and the startup auto-loader as Spring beans.
 * FastRuleService and RuleAutoLoader both receive the one FastRuleLoader bean through @Autowired
 * on the RuleLoader type, so they share its kbase model state.
 */
package com.norrorio.fast.drools.core.config;

import com.norrorio.fast.drools.service.RuleLoader;
import com.norrorio.fast.drools.service.RuleService;
import com.norrorio.fast.drools.service.impl.FastRuleLoader;
import com.norrorio.fast.drools.service.impl.FastRuleService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FastRuleConfiguration {

    @Bean
    RuleLoader ruleLoader(){
        return new FastRuleLoader();
    }

    @Bean
    RuleService ruleService(){
        return new FastRuleService();
    }

    @Bean
    RuleAutoLoader ruleAutoLoader(){
          return new RuleAutoLoader();
    }
}
