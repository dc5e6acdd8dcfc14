/*
 * Records one call to a host for reversal handlers to test: which host and transaction code were
 * used, the returned value or error code, and any exception.
 */
package com.aldarex.gene.flow.reversal;

/**
 * 记录访问主机的一些信息
 */
public class HostAccessInfo {
    /**
     * 访问的主机标识
     */
    private String hostId;
    /**
     * 交易码
     */
    private String trxCode;
    /**
     * 返回值或错误码
     */
    private String result = "none";
    /**
     * Null unless a failure was recorded; the handler's $exception variable turns null into the
     * string none.
     */
    private Exception exception;

    public HostAccessInfo() {
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTrxCode() {
        return trxCode;
    }

    public void setTrxCode(String trxCode) {
        this.trxCode = trxCode;
    }

    public Exception getException() {

        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public String toString() {
        return "HostAccess to [" + hostId + "] trxCode=\"" + trxCode + "\" retValue=\""
                + result + "\" Exception: " + exception;
    }

}
