package org.torraro.interfaces.oauth.domain;

import org.torraro.interfaces.oauth.constant.SoapVersion;

/**
 * Stand-in for the framework's SOAP settings of a request: version (or own envelope template), operation, namespace
 * and its prefix, SOAPAction, the node that holds the answer's data and whether the body element carries the
 * namespace.
 */
public class SoapData {

    private final SoapVersion soapVersion;
    private final String soapOperation;
    private final String soapNamespace;
    private final String soapElementPrefix;
    private final String soapAction;
    private final String soapDataNode;
    private final String soapTemplate;
    private final Integer bodyNamespaceFlag;

    private SoapData(Builder builder) {
        this.soapVersion = builder.soapVersion;
        this.soapOperation = builder.soapOperation;
        this.soapNamespace = builder.soapNamespace;
        this.soapElementPrefix = builder.soapElementPrefix;
        this.soapAction = builder.soapAction;
        this.soapDataNode = builder.soapDataNode;
        this.soapTemplate = builder.soapTemplate;
        this.bodyNamespaceFlag = builder.bodyNamespaceFlag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SoapVersion getSoapVersion() {
        return soapVersion;
    }

    public String getSoapOperation() {
        return soapOperation;
    }

    public String getSoapNamespace() {
        return soapNamespace;
    }

    public String getSoapElementPrefix() {
        return soapElementPrefix;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public String getSoapDataNode() {
        return soapDataNode;
    }

    public String getSoapTemplate() {
        return soapTemplate;
    }

    public Integer getBodyNamespaceFlag() {
        return bodyNamespaceFlag;
    }

    public static final class Builder {
        private SoapVersion soapVersion;
        private String soapOperation;
        private String soapNamespace;
        private String soapElementPrefix;
        private String soapAction;
        private String soapDataNode;
        private String soapTemplate;
        private Integer bodyNamespaceFlag;

        private Builder() {
        }

        public Builder soapVersion(SoapVersion soapVersion) {
            this.soapVersion = soapVersion;
            return this;
        }

        public Builder soapOperation(String soapOperation) {
            this.soapOperation = soapOperation;
            return this;
        }

        public Builder soapNamespace(String soapNamespace) {
            this.soapNamespace = soapNamespace;
            return this;
        }

        public Builder soapElementPrefix(String soapElementPrefix) {
            this.soapElementPrefix = soapElementPrefix;
            return this;
        }

        public Builder soapAction(String soapAction) {
            this.soapAction = soapAction;
            return this;
        }

        public Builder soapDataNode(String soapDataNode) {
            this.soapDataNode = soapDataNode;
            return this;
        }

        public Builder soapTemplate(String soapTemplate) {
            this.soapTemplate = soapTemplate;
            return this;
        }

        public Builder bodyNamespaceFlag(Integer bodyNamespaceFlag) {
            this.bodyNamespaceFlag = bodyNamespaceFlag;
            return this;
        }

        public SoapData build() {
            return new SoapData(this);
        }
    }
}
