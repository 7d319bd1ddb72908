/*
 * Base for the context classes, holding one transfer-param flag that starts as false.
 */
package org.torraro.boot.customize.interceptor;

public class ParentContext {

    private boolean transferParamFlag = false;


    public boolean isTransferParamFlag() {
        return transferParamFlag;
    }

    public void setTransferParamFlag(boolean transferParamFlag) {
        this.transferParamFlag = transferParamFlag;
    }

}
