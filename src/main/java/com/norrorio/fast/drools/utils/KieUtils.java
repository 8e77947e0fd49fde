/*
 * Derives KIE names from scene and rule ids and keeps a static, thread-safe registry of
 * KieContainers keyed by container name. A scene's container is registered with addKieContainer so
 * that KieSessionHelper can find it. Looking up a scene that was never registered returns null.
 */
package com.norrorio.fast.drools.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.kie.api.KieServices;
import org.kie.api.runtime.KieContainer;

public class KieUtils {

    /**
     * For example, scene id 42 gives kcontainer_42, kbase_42, ksession_42 and package
     * rules.scene_42, and rule id 7 gives rule_7.
     */
    public static String buildKcontainerName(String sceneId) {
        return "kcontainer_" + sceneId;
    }

    public static String buildKbaseName(String sceneId) {
        return "kbase_" + sceneId;
    }

    public static String buildKsessionName(String sceneId) {
        return "ksession_" + sceneId;
    }

    public static String buildPackageName(String sceneId) {
        return "rules.scene_" + sceneId;
    }

    public static String buildRuleName(String ruleId) {
        return "rule_" + ruleId;
    }

    private static ConcurrentMap<String, KieContainer> kieContainerMap = new ConcurrentHashMap<String, KieContainer>();

    private static KieContainer kieContainer;

    public static ConcurrentMap<String, KieContainer> getKieContainerMap() {
        return kieContainerMap;
    }

    public static KieContainer getKieContainerBySceneId(String sceneId) {
        return kieContainerMap.get(buildKcontainerName(sceneId));
    }

    /**
     * put adds or overwrites the scene's container, while updateKieContainer uses replace, which
     * changes nothing if the scene has no container yet.
     */
    public static void addKieContainer(String sceneId, KieContainer kieContainer) {
        kieContainerMap.put(buildKcontainerName(sceneId), kieContainer);
    }

    public static void updateKieContainer(String sceneId, KieContainer kieContainer) {
        kieContainerMap.replace(buildKcontainerName(sceneId), kieContainer);
    }

    /**
     * After the swap, containers registered in the old map are no longer found by lookups.
     */
    public static void setKieContainerMap(ConcurrentMap<String, KieContainer> kieContainerMap) {
        KieUtils.kieContainerMap = kieContainerMap;
    }

    public static KieContainer getKieContainer() {
        return kieContainer;
    }

    public static void setKieContainer(KieContainer kieContainer) {
        KieUtils.kieContainer = kieContainer;
    }

    public static KieServices getKieService() {
        return KieServices.Factory.get();
    }

}
