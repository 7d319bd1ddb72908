package org.torraro.boot.customize.interceptor;

import java.util.List;
import java.util.Map;

/**
 * 值集视图查询上下文: the view searched, its display field, the texts searched for and the parameters of the
 * original request, handed on to the Feign calls of that request.
 */
public class LovSearchContext {
    private String fieldCode;
    private String lovViewCode;
    private List<String> searchText;
    private Map<String, String[]> originRequestParam;

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public String getLovViewCode() {
        return lovViewCode;
    }

    public void setLovViewCode(String lovViewCode) {
        this.lovViewCode = lovViewCode;
    }

    public List<String> getSearchText() {
        return searchText;
    }

    public void setSearchText(List<String> searchText) {
        this.searchText = searchText;
    }

    public Map<String, String[]> getOriginRequestParam() {
        return originRequestParam;
    }

    public void setOriginRequestParam(Map<String, String[]> originRequestParam) {
        this.originRequestParam = originRequestParam;
    }
}
