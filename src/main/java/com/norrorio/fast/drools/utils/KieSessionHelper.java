/*
 * Resolves a scene id to the KieBase named kbase_<sceneId> inside the container that KieUtils has
 * registered for that scene, and can open a session on it.
 */
package com.norrorio.fast.drools.utils;

import org.kie.api.KieBase;
import org.kie.api.runtime.KieContainer;
import org.kie.api.runtime.KieSession;

public class KieSessionHelper {

    /**
     * Each call builds a fresh KieSession from the base, so facts inserted in one session are not
     * seen by another.
     */
    public KieSession getKieSessionBySceneId(String sceneId) {
        KieContainer kieContainer = KieUtils.getKieContainerBySceneId(sceneId);
        KieBase kieBase = kieContainer.getKieBase(KieUtils.buildKbaseName(sceneId));
        return kieBase.newKieSession();
    }

    public KieBase getKieBaseBySceneId(String sceneId) {
        KieContainer kieContainer = KieUtils.getKieContainerBySceneId(sceneId);
        return kieContainer.getKieBase(KieUtils.buildKbaseName(sceneId));
    }

}
