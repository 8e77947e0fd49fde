/*
 * Holds the mode and way keys that the loaders compare against the fast.drools settings, plus
 * static fields shared across the process. FastRuleLoader.initProperties copies way, path, mode
 * and the datasource settings into these fields.
 */
package com.norrorio.fast.drools.core.common;

/**
 * 默认加载配置
 * 数据库配置会在启动的时候自动加载配置文件application.properties中的配置
 */

public class Constant {

    /**
     * 单容器模式
     */
    public static final String MODE_SINGLE = "single";
    /**
     * 多容器模式
     */
    public static final String MODE_MULTI = "multi";

    /**
     * 数据库加载模式
     */
    public static final String WAY_DATABASE = "database";
    /**
     * drl文件加载模式
     */
    public static final String WAY_DRL = "drl";

    /**
     * 模式
     */
    public static String mode;
    /**
     * 加载方式
     */
    public static String way;
    /**
     * drl文件所在路径
     */
    public static String path;

    /**
     * These four defaults are replaced only when initProperties finds all four spring.datasource
     * properties set.
     */
    public static String DBdriverName = "com.mysql.cj.jdbc.Driver";//数据库驱动名称
    public static String DBurl = "jdbc:mysql://203.0.113.10:3306/test";//数据库JDBC链接
    public static String DBusername = "root";//登录名
    public static String DBpassword = "<DB_PASSWORD>";//登录密码

    public static String test_rule1 = "package rules;\n" +
            "import com.norrorio.fast.drools.model.Person" +
            "    rule \"test02-rule1\"\n" +
            "    when\n" +
            "       $person:Person(age>40)\n" +
            "    then\n" +
            "       System.out.printf(\"test02-rule1\"+$person.getName());\n" +
            "    end\n";


    /**
     * Its package has the rules.scene_{sceneId} shape that FastRuleLoader.reload builds, here for
     * scene 60000, and eval(true) lets the rule fire with no facts inserted.
     */
    public static String test_rule2 = "package rules.scene_60000;\n" +
            "\n" +
            "rule \"rule_60001\"\n" +
            "    when\n" +
            "        eval(true);\n" +
            "    then\n" +
            "        System.out.println(\"20200927174527 [60000, 60001]\");\n" +
            "end";
}
