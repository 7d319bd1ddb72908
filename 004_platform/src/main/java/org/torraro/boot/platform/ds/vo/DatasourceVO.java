/*
 * Carries a data source's id and code as a plain value object bound from JSON; properties it does
 * not declare are skipped when reading rather than failing the whole read.
 */
package org.torraro.boot.platform.ds.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A configured data source, by id and code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasourceVO {

    private Long datasourceId;
    private String datasourceCode;

    public Long getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(Long datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getDatasourceCode() {
        return datasourceCode;
    }

    public void setDatasourceCode(String datasourceCode) {
        this.datasourceCode = datasourceCode;
    }
}
