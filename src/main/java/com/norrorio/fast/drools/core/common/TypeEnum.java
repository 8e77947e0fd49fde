/*
 * Pairs each way-and-mode combination with a numeric code: the tens digit is the way (1 drl, 2
 * database) and the units digit is the mode (1 single, 2 multi). The loaders pass the code into
 * ErrorResult.
 */
package com.norrorio.fast.drools.core.common;

/**
 * 加载方式   + 模式
 */
public enum TypeEnum {

    /**
     * drl + 单容器
     */
    DRL_SINGLE(11, "drl+单容器"),
    /**
     * drl + 多容器
     */
    DRL_MULTI(12, "drl+多容器"),

    /**
     * 数据库 + 单容器
     */
    DB_SINGLE(21, "数据库+单容器"),

    /**
     * 数据库 + 多容器
     */
    DB_MULTI(22, "数据库+多容器");

    private Integer typeCode;

    private String typeMsg;


    TypeEnum(Integer typeCode, String typeMsg) {
        this.typeCode = typeCode;
        this.typeMsg = typeMsg;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public String getTypeMsg() {
        return typeMsg;
    }

}
