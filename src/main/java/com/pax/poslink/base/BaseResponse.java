package com.pax.poslink.base;

import com.pax.poslink.ProcessTransResult;

/**
 * Base of the responses: the terminal's result code and text, and the outcome of the exchange.
 */
public abstract class BaseResponse<T> {
    protected String resultCode = "";
    protected String resultTxt = "";
    private ProcessTransResult processTransResult;

    protected abstract void unpack(T response);

    public void setProcessTransResult(ProcessTransResult processTransResult) {
        this.processTransResult = processTransResult;
    }

    public ProcessTransResult getProcessTransResult() {
        return processTransResult;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultTxt() {
        return resultTxt;
    }
}
