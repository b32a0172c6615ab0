// Stand-in for the Aliyun provisioning SDK's DCErrorCode (not served by any registry here).
package com.aliyun.alink.business.devicecenter.base;

public class DCErrorCode {
    public String code;
    public String codeName;
    public String msg;

    public DCErrorCode(String codeName, String code) {
        this.codeName = codeName;
        this.code = code;
    }

    public DCErrorCode setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public String toString() {
        return "DCErrorCode{code=" + code + ", codeName=" + codeName + ", msg=" + msg + "}";
    }
}
