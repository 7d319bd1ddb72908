/*
 * Describes one packet-encryption setting as a mutable bean: direction, policy, algorithm, key,
 * enabled flag, and the source and tenant it belongs to. Two helpers read the policy string to
 * tell whether trace logs and packet data are covered, and toString masks the key.
 */
package org.torraro.boot.interfaces.sdk.dto;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class PacketEncryptDTO {


    private Long packetEncryptId;
    private String encryptDirection;
    private String encryptPolicy;
    private String encryptAlgorithm;
    /**
     * Printed only as a mask by toString().
     */
    private String encryptKey;

    private Boolean enabledFlag;

    private String sourceType;

    private Long sourceId;

    private Long tenantId;

    public PacketEncryptDTO() {
    }

    /**
     * True when encryptPolicy contains ENCRYPT_ALL or ENCRYPT_TRACE_LOG anywhere as a substring; a
     * null policy gives false. Because the test matches substrings, a combined value such as
     * ENCRYPT_TRACE_LOG,ENCRYPT_PACKET_DATA is true here and in the packet-data check, while
     * ENCRYPT_PACKET_DATA alone gives false here.
     */
    public Boolean encryptPolicyContainsTraceLog () {
        return StringUtils.containsAny(encryptPolicy, new CharSequence[]{"ENCRYPT_ALL", "ENCRYPT_TRACE_LOG"});
    }

    /**
     * Same substring test, using ENCRYPT_PACKET_DATA; ENCRYPT_ALL makes both helpers true. The
     * boxed result is never null.
     */
    public Boolean encryptPolicyContainsPacketData () {
        return StringUtils.containsAny(encryptPolicy, new CharSequence[]{"ENCRYPT_ALL", "ENCRYPT_PACKET_DATA"});
    }

    public Long getPacketEncryptId() {
        return packetEncryptId;
    }

    public void setPacketEncryptId(Long packetEncryptId) {
        this.packetEncryptId = packetEncryptId;
    }

    public String getEncryptDirection() {
        return encryptDirection;
    }

    public void setEncryptDirection(String encryptDirection) {
        this.encryptDirection = encryptDirection;
    }

    public String getEncryptPolicy() {
        return encryptPolicy;
    }

    public void setEncryptPolicy(String encryptPolicy) {
        this.encryptPolicy = encryptPolicy;
    }

    public String getEncryptAlgorithm() {
        return encryptAlgorithm;
    }

    public void setEncryptAlgorithm(String encryptAlgorithm) {
        this.encryptAlgorithm = encryptAlgorithm;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public Boolean getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Replaces a set key with six asterisks but leaves a null key as null, so logs show whether a
     * key exists without revealing it.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("packetEncryptId", packetEncryptId)
                .append("encryptDirection", encryptDirection)
                .append("encryptPolicy", encryptPolicy)
                .append("encryptAlgorithm", encryptAlgorithm)
                .append("encryptKey", encryptKey == null ? null : "******")
                .append("enabledFlag", enabledFlag)
                .append("sourceType", sourceType)
                .append("sourceId", sourceId)
                .append("tenantId", tenantId)
                .toString();
    }
}
