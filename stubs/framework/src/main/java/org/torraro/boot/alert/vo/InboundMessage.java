package org.torraro.boot.alert.vo;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's alert message: the alert code, tenant, source, the rows of data the alert shows and
 * whether it is sent asynchronously (1) or not (0).
 */
public class InboundMessage {

    private String alertCode;
    private Long tenantId;
    private String dataSource;
    private List<Map<String, Object>> dataSet;
    private Integer asyncFlag;

    public String getAlertCode() {
        return alertCode;
    }

    public void setAlertCode(String alertCode) {
        this.alertCode = alertCode;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public List<Map<String, Object>> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<Map<String, Object>> dataSet) {
        this.dataSet = dataSet;
    }

    public void setAsyncFlag(Integer asyncFlag) {
        this.asyncFlag = asyncFlag;
    }

    @Override
    public String toString() {
        return "InboundMessage{alertCode='" + alertCode + "', tenantId=" + tenantId + ", dataSource='" + dataSource
                + "', dataSet=" + dataSet + ", asyncFlag=" + asyncFlag + '}';
    }
}
