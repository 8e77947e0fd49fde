/*
 * Outcome of a rule load: a message plus the failed builds, where the list starts empty and grows
 * only through addError.
 */
package com.norrorio.fast.drools.core.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则加载结果：提示信息 + 构建错误
 */
public class Result {

    private String msg;

    private List<ErrorResult> errorResults = new ArrayList<>();

    public void addError(ErrorResult errorResult) {
        errorResults.add(errorResult);
    }

    /**
     * Returns the field itself rather than a copy, so a caller's changes to the list change this
     * Result.
     */
    public List<ErrorResult> getErrorResults() {
        return errorResults;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
