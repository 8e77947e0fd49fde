/*
 * Compiles rules into KIE containers, either from .drl files under a configured folder or from
 * RuleInfo rows supplied by DataUtil, and hands the containers to KieUtils. reloadAll first copies
 * configuration into Constant and then picks the way: the drl way goes through reload(), and the
 * database way calls reload(sceneId, list) once per scene. Each loader writes its files, builds
 * them through buildFileSystem, which throws on errors, and opens a container on the repository's
 * default release id, so each container holds the module just built. getErrorResult turns build
 * Results into a Result.
 */
package com.norrorio.fast.drools.service.impl;

import com.norrorio.fast.drools.core.common.Constant;
import com.norrorio.fast.drools.core.common.ErrorEnum;
import com.norrorio.fast.drools.core.common.ErrorResult;
import com.norrorio.fast.drools.core.common.FastRulesException;
import com.norrorio.fast.drools.core.common.Result;
import com.norrorio.fast.drools.core.common.TypeEnum;
import com.norrorio.fast.drools.model.RuleInfo;
import com.norrorio.fast.drools.service.RuleLoader;
import com.norrorio.fast.drools.utils.DataUtil;
import com.norrorio.fast.drools.utils.KieFactory;
import com.norrorio.fast.drools.utils.KieUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.kie.api.KieServices;
import org.kie.api.builder.KieBuilder;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.Message;
import org.kie.api.builder.Results;
import org.kie.api.builder.model.KieBaseModel;
import org.kie.api.builder.model.KieModuleModel;
import org.kie.api.runtime.KieContainer;
import org.kie.internal.io.ResourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * kieModuleModel is a shared field: every load adds its kbase models to it. Every load starts a
 * new kieFileSystem that holds only the files it writes, so each build compiles only those.
 */
public class FastRuleLoader implements RuleLoader {

    Logger logger = LoggerFactory.getLogger(FastRuleLoader.class);

    //整体文件管理
    KieFileSystem kieFileSystem = KieFactory.getKieFileSystem();
    //配置文件
    KieModuleModel kieModuleModel = KieFactory.kieModuleModel();


    /**
     * Used only by initProperties to read the spring.datasource properties. The way, mode and path
     * fields below default to null through #{null}, so a missing property surfaces as the
     * configuration exception in initProperties instead of failing at startup.
     */
    @Autowired
    private Environment environment;

    /**
     * 规则加载方式  配置参数
     */
    @Value("${fast.drools.way:#{null}}")
    private  String way;

    /**
     * 规则加载模式 配置参数
     */
    @Value("${fast.drools.mode:#{null}}")
    private  String mode;
    /**
     * drl文件目录 配置参数
     */
    @Value("${fast.drools.path:#{null}}")
    private  String path;



    @Override
    public Result reloadAll() throws IOException, SQLException {

        logger.info("【FDS】开始加载全部规则......");
        // The Result stays empty if way is neither drl nor database. A null way never reaches this
        // point, because initProperties throws first.
        Result result = new Result();

        //赋值
        initProperties();

        // 1、基于DRL文件去加载规则引擎
        if (Constant.WAY_DRL.equals(way)) {
            //获取规则文件，加载
            result = reload();
        }//2、基于数据库去加载规则引擎
        else if (Constant.WAY_DATABASE.equals(way)) {
            // DataUtil groups the rows by scene id, and each scene gets its own kbase, session and
            // container. The mode check inside reload still applies, so in single mode each scene
            // replaces the one shared container and the last scene iterated is the one left.
            logger.info("【FDS】基于数据库的多容器模式规则引擎系统");
            List<RuleInfo> ruleInfoList = DataUtil.getRuleInfoList();
            Map<String, List<RuleInfo>> sceneId2RuleInfoListMap = DataUtil.getRuleInfoListMap(ruleInfoList);
            for (Map.Entry<String, List<RuleInfo>> entry : sceneId2RuleInfoListMap.entrySet()) {
                String sceneId = entry.getKey();
                // result is replaced on every pass, so the Result returned holds only the check of
                // the last scene in map iteration order.
                Results results = reload(sceneId, entry.getValue());
                //校验错误
                result = getErrorResult(TypeEnum.DB_MULTI.getTypeCode(),sceneId,results);
            }
        }
        logger.info("【FDS】加载全部规则成功。");
        return result;
    }

    /**
     * 手动刷新某个场景的规则
     *
     * @param sceneId
     * @param ruleInfos
     * @return
     * @throws IOException
     */
    @Override
    public Results reload(String sceneId, List<RuleInfo> ruleInfos) throws IOException {

        KieServices kieServices = KieFactory.kieService();

        //每次都新创建一个，只含本场景的规则
        kieFileSystem = kieServices.newKieFileSystem();
        // Registering the new file system with KieFactory keeps it the same object that this field
        // holds.
        KieFactory.setKieFileSystem(kieFileSystem);

        //配置文件
        KieBaseModel kieBaseModel = kieModuleModel.newKieBaseModel(KieUtils.buildKbaseName(sceneId));
        //设置无默认base
        kieBaseModel.setDefault(false);
        //加入规则包
        kieBaseModel.addPackage(MessageFormat.format("rules.scene_{0}",sceneId));

        //构建session
        kieBaseModel.newKieSessionModel(KieUtils.buildKsessionName(sceneId));

        // Each rule becomes its own file under the scene folder: scene 60000 with rule id 7 gives
        // src/main/resources/rules/scene_60000/rule_7.drl, a folder that matches the
        // rules.scene_60000 package added to the kbase model. An empty list writes no rule file
        // but still runs a build.
        for (RuleInfo ruleInfo : ruleInfos) {
            //构建规则文件名
            String fullPath = MessageFormat.format("src/main/resources/rules/scene_{0}/rule_{1}.drl", sceneId,ruleInfo.getId());
            // 将规则字符串写入规则文件中
            kieFileSystem.write(fullPath, ruleInfo.getContent());
        }
        //写入配置文件
        kieFileSystem.writeKModuleXML(kieModuleModel.toXML());

        //构建文件系统
        Results results = buildFileSystem(kieFileSystem);


        //获取KieContainer实例
        KieContainer kieContainer = kieServices.newKieContainer(kieServices.getRepository()
                .getDefaultReleaseId());


        // Single mode overwrites the shared container with this scene's container. In multi mode,
        // presence is checked under buildKcontainerName(sceneId), while updateKieContainer and
        // addKieContainer both receive the bare sceneId.
        if (Constant.MODE_SINGLE.equals(mode)) {
            KieUtils.setKieContainer(kieContainer);
        }//多容器重新加载部分
        else if (Constant.MODE_MULTI.equals(mode)) {

            //多容器模式
            //判断是否存在容器，存在则替换，不存在则添加
            if (KieUtils.getKieContainerMap().containsKey(KieUtils.buildKcontainerName(sceneId))) {
                //存在则替换
                KieUtils.updateKieContainer(sceneId, kieContainer);
            } else {
                KieUtils.addKieContainer(sceneId, kieContainer);
            }

        } else {
            // An unknown mode throws only after the build has run.
            logger.error("【FDS】环境设置有误：fast.drools.mode!");
            throw new FastRulesException(ErrorEnum.ERR_ENV);
        }
        // Results returned here never contain ERROR messages, because buildFileSystem throws on
        // them; callers receive only warnings or info.
        return results;
    }

    /**
     * 本方法重新加载规则文件
     * @return
     * @throws IOException
     */
    @Override
    public Result reload() throws IOException {

        // Chooses the loading path from this class's injected mode field rather than
        // Constant.mode, so it does not depend on initProperties having run.
        Result result = new Result();

        //应用规则引擎模式是单容器
        if (Constant.MODE_SINGLE.equals(mode)) {
            logger.info("【FDS】基于drl文件的单容器模式规则引擎系统");
            // All the files share one container. A build error throws from buildFileSystem before
            // getErrorResult runs.
            Results results = loadSingleDrlRules();
            result = getErrorResult(TypeEnum.DRL_SINGLE.getTypeCode(),"",results);
        }//应用规则引擎模式是多容器
        else if (Constant.MODE_MULTI.equals(mode)) {
            logger.info("【FDS】基于drl文件的多容器模式规则引擎系统");

            // Each file gets its own build and its own container. result is reassigned per file,
            // so only the last file's check is returned, and the first failing file throws and
            // stops the loop, leaving the earlier files loaded.
            for (Resource file : getRuleFiles()) {
                Results results = loadMultiDrlRules(file);
                result = getErrorResult(TypeEnum.DRL_MULTI.getTypeCode(),file.getURL()+" : "+file.getFilename(),results);
            }
        } else {
            logger.error("【FDS】配置文件有误：【fast.drools.mode】");
            throw new FastRulesException(ErrorEnum.ERR_ENV);
        }

        return result;
    }

    /**
     * 单容器加载
     *
     * @return
     * @throws IOException
     */
    public Results loadSingleDrlRules() throws IOException {

        //获取kie服务
        KieServices kieServices = KieFactory.kieService();

        // Each file is stored as rules/rule_{file name}, with the name keeping its .drl suffix
        // (a.drl gives src/main/resources/rules/rule_a.drl), and its content is read from the
        // file found, subfolders included.
        //每次都新创建一个，只含当前的文件
        kieFileSystem = kieServices.newKieFileSystem();
        // Unlike reload(sceneId, list) and loadMultiDrlRules, this method writes no kmodule.xml,
        // so the build falls back to the default kmodule with a default kbase and session.
        // FastRuleService.fire(Object) and the drl delete methods reach that default through
        // newKieSession and getKieBase.
        KieFactory.setKieFileSystem(kieFileSystem);

        //获取规则文件，获取.drl文件的路径
        for (Resource file : getRuleFiles()) {

            //构建规则文件名
            String fullPath = MessageFormat.format("src/main/resources/rules/rule_{0}", file.getFilename());

            //读取文件
            kieFileSystem.write(fullPath, ResourceFactory.newFileResource(file.getFile()));
        }

        //构建文件系统
        Results results = buildFileSystem(kieFileSystem);

        //获取KieContainer实例
        KieContainer kieContainer = kieServices.newKieContainer(kieServices.getRepository()
                .getDefaultReleaseId());

        //替换原有的单容器
        KieUtils.setKieContainer(kieContainer);

        return results;
    }

    /**
     * 多容器加载
     *
     * @param file
     * @return
     * @throws IOException
     */
    public Results loadMultiDrlRules(Resource file) throws IOException {

        // The file name without its last extension is the kbase package, the name source and the
        // container key; order.drl gives order. getRuleFiles only returns *.drl names, so
        // lastIndexOf always finds a dot.
        //获取kie服务
        KieServices kieServices = KieFactory.kieService();

        //每次都新创建一个，只含本文件
        kieFileSystem = kieServices.newKieFileSystem();
        KieFactory.setKieFileSystem(kieFileSystem);

        //文件名称（规则包名）
        String fileName = file.getFilename().substring(0, file.getFilename().lastIndexOf("."));

        //配置文件
        KieBaseModel kieBaseModel = kieModuleModel.newKieBaseModel(KieUtils.buildKbaseName(fileName));
        //设置无默认base
        kieBaseModel.setDefault(false);
        //加入规则包
        kieBaseModel.addPackage(fileName);

        //构建session
        kieBaseModel.newKieSessionModel(KieUtils.buildKsessionName(fileName));

        //读取文件
        //构建规则文件名
        String fullPath = MessageFormat.format("src/main/resources/rules/rule_{0}.drl", fileName);
        // order.drl is written as src/main/resources/rules/rule_order.drl whatever subfolder it
        // came from. Same-named files in different subfolders therefore share one path and one
        // kbase name.
        kieFileSystem.write(fullPath, ResourceFactory.newFileResource(file.getFile()));
        //写入配置文件
        kieFileSystem.writeKModuleXML(kieModuleModel.toXML());


        //构建文件系统
        Results results = buildFileSystem(kieFileSystem);

        //获取KieContainer实例
        KieContainer kieContainer = kieServices.newKieContainer(kieServices.getRepository()
                .getDefaultReleaseId());

        // Unlike reload(sceneId, list), this adds the container without checking whether one with
        // the same name already exists.
        KieUtils.addKieContainer(fileName, kieContainer);

        return results;
    }

    private Results buildFileSystem(KieFileSystem kieFileSystem) {
        /**
         *  KieRepository ：用于获取KieModule。
         *
         *  KieModule ：表示一个规则包即kmodule.xml所在的相对路径，
         *
         *  KieContainer：该类的对象是KieModule类的存储容器，通过该类的对象获取KieBase相关的信息。
         */

        //构建所有文件并放入仓库
        KieBuilder kieBuilder = KieFactory.kieService().newKieBuilder(kieFileSystem);
        // buildAll compiles what the file system holds and, on success, installs the module in the
        // KieRepository under the default release id. That is why the callers can open the result
        // with getDefaultReleaseId.
        kieBuilder.buildAll();
        //验证文件系统是否遗漏

        Results results = kieBuilder.getResults();


        // Any ERROR message throws, so the swap into KieUtils after this call never happens and
        // the container loaded before stays in use. The kbase model already added to the shared
        // kieModuleModel is kept.
        if (results.hasMessages(Message.Level.ERROR)) {
            logger.error("规则文件错误：" + results.getMessages());
            throw new FastRulesException(ErrorEnum.ERR_DRL);

        }
        return results;
    }

    public Resource[] getRuleFiles() throws IOException {

        logger.info("【FDS】获取drl规则文件中......");

        ResourcePatternResolver resourcePatternResolver =
                new PathMatchingResourcePatternResolver();

        // file协议，** 代表所有目录，加载所有drl文件
        Resource[] resources = resourcePatternResolver.getResources("file:" + path + "**/*.drl");

        logger.info("【FDS】获取drl规则文件成功。");

        return resources;
    }

    /**
     * 初始化加载
     */
    private void initProperties() {


        //获取配置文件加载的值-application.properties
        if (way != null && path != null && mode != null) {
            // Both groups of settings are checked before anything is written, so a failed call
            // leaves Constant unchanged.
            String driverName = environment.getProperty("spring.datasource.driver-class-name");
            String url = environment.getProperty("spring.datasource.url");
            String username = environment.getProperty("spring.datasource.username");
            String password = environment.getProperty("spring.datasource.password");


            if (driverName != null && url != null && username != null && password != null) {
                // Only Constant receives these values; this class keeps using its own injected
                // fields.
                Constant.way = way;
                Constant.path = path;
                Constant.mode = mode;

                Constant.DBdriverName = driverName;
                Constant.DBurl = url;
                Constant.DBusername = username;
                Constant.DBpassword = password;

            } else {
                logger.error("【FDS】数据源配置有误，请看说明文档！");
                throw new FastRulesException(101, "数据源配置有误，请查看说明文档！");
            }
        } else {
            logger.error("【FDS】配置有误（way，path，mode），请看说明文档！");
            throw new FastRulesException(101, "【way，path，mode】配置有误，请查看说明文档！");
        }
    }

    /**
     * 根据构建结果生成错误结果
     *
     * @param type      类型编码
     * @param message   错误描述
     * @param results   构建结果
     */
    private Result getErrorResult(int type, String message, Results results){
        // Returns an empty Result when there are no ERROR messages, otherwise a Result with one
        // ErrorResult carrying the type code, the message and the full Results.
        Result result = new Result();
        //校验错误
        if (results.hasMessages(Message.Level.ERROR)) {
            ErrorResult errorResult = new ErrorResult(type, message, results);
            result.addError(errorResult);
        }
        return  result;
    }
}
