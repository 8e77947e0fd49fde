/*
 * Holds shared KIE objects in static fields: one KieSessionHelper, plus a KieModuleModel and a
 * KieFileSystem built once when the class loads. The KieServices and KieRepository accessors fetch
 * KieServices again on every call instead of storing it.
 */
package com.norrorio.fast.drools.utils;

import org.kie.api.KieServices;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.KieRepository;
import org.kie.api.builder.model.KieModuleModel;

public class KieFactory {

    private static KieSessionHelper kieSessionHelper = new KieSessionHelper();

    private static KieUtils kieUtils;

    public static KieSessionHelper getKieSessionHelper() {
        return kieSessionHelper;
    }

    public static KieUtils getKieUtils() {
        return kieUtils;
    }

    public static KieServices kieService() {
        return KieServices.Factory.get();
    }

    public static KieRepository kieRepository() {
        return KieServices.Factory.get().getRepository();
    }

    private static KieModuleModel kieModuleModel = kieService().newKieModuleModel();

    public static KieModuleModel kieModuleModel() {
        return kieModuleModel;
    }

    private static KieFileSystem kieFileSystem = kieService().newKieFileSystem();

    public static KieFileSystem getKieFileSystem() {
        return kieFileSystem;
    }

    /**
     * Replaces the shared file system, so later getKieFileSystem calls return the new one;
     * kieModuleModel stays the instance made at class load.
     */
    public static void setKieFileSystem(KieFileSystem kieFileSystem) {
        KieFactory.kieFileSystem = kieFileSystem;
    }

}
