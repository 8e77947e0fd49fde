/*
 * Read-only holder whose three values are set once by the constructor; Result gathers one per
 * failed build, so a caller can read each failure's KIE builder messages after a load.
 */
package com.norrorio.fast.drools.core.common;

import org.kie.api.builder.Results;

/**
 * 一次构建的错误：类型编码（TypeEnum）、描述（场景ID或文件）、构建结果
 */
public class ErrorResult {

    private int type;

    private String message;

    private Results results;

    public ErrorResult(int type, String message, Results results) {
        this.type = type;
        this.message = message;
        this.results = results;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public Results getResults() {
        return results;
    }
}
