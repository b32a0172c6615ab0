// Stand-in for the Aliyun link SDK's AError (not served by any registry here).
package com.aliyun.alink.linksdk.tools;

public class AError {
    private int code;
    private String msg;
    private String domain = "";
    private int subCode;
    private String subDomain = "";
    private String subMsg = "";

    public AError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getDomain() {
        return domain;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getSubMsg() {
        return subMsg;
    }
}
