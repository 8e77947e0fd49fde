/*
 * Pairs each error with a numeric code and a message for FastRulesException to carry; the tests
 * expect 102 for an unknown fast.drools.mode such as double, and 103 for a rule file that fails to
 * build.
 */
package com.norrorio.fast.drools.core.common;

/**
 * 错误类型
 */
public enum ErrorEnum {

    /**
     * 环境设置有误：fast.drools.mode
     */
    ERR_ENV(102, "环境设置有误：fast.drools.mode"),

    /**
     * 规则文件错误
     */
    ERR_DRL(103, "规则文件错误");

    private Integer errorCode;

    private String errorMsg;


    ErrorEnum(Integer errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

}
