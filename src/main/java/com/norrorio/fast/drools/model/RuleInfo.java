/*
 * Value for one stored rule, set once by the constructor, tying a rule id to its scene and DRL
 * text; the tests get it from table rows and also build it by hand for RuleService.reload.
 */
package com.norrorio.fast.drools.model;

/**
 * 表 rule_info 的一行：规则ID、场景ID、规则内容
 */
public class RuleInfo {

    private String id;

    private String sceneId;

    private String content;

    public RuleInfo(String id, String sceneId, String content) {
        this.id = id;
        this.sceneId = sceneId;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getContent() {
        return content;
    }
}
