/*
 * Unchecked exception with a numeric code: the ErrorEnum constructor copies the constant's code
 * and message, while the int constructor also allows codes outside the enum, such as 101 in the
 * tests.
 */
package com.norrorio.fast.drools.core.common;

/**
 * 规则引擎异常，code 为错误编码
 */
public class FastRulesException extends RuntimeException {

    private int code;

    public FastRulesException(ErrorEnum errorEnum) {
        this(errorEnum.getErrorCode(), errorEnum.getErrorMsg());
    }

    public FastRulesException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
