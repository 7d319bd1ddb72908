/*
 * Constant labels for trace logs, signature validation and response status text.
 */
package org.torraro.boot.interfaces.infra.constant;

/**
 * 日志记录相关常量
 *
 */
public interface LoggingConstants {
    interface TraceLog {
        /**
         * The same text as BootInterfaceConstant.InterfaceSourceType.PASS_THROUGH.
         */
        String SOURCE_TYPE = "PASS-THROUGH";
        String SOURCE_SYSTEM = "TORRARO";
    }

    interface InvokeSignature {
        String SOURCE_CODE = "INVOKE_SIGNATURE_VALIDATE";
        String SOURCE_NAME = "接口调用数据签名验证";
    }

    interface ResponseStatus {
        String SUCCESS = "success";
        String FAIL = "fail";
    }
}
