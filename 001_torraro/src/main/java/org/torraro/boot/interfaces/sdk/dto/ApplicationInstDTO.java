/*
 * Lombok bean for one instance of a composite application, tying the composite interface to the
 * interface it calls and carrying that instance's scripts, configuration IDs, order and weight.
 * Unknown JSON properties are ignored.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 组合接口应用实例，即应用下被组合的一个接口
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationInstDTO {

    private Long tenantId;
    private String applicationCode;
    /**
     * 组合接口的接口ID
     */
    private Long interfaceId;
    /**
     * 实例接口的接口ID
     */
    private Long instInterfaceId;
    private String namespace;
    private String serverCode;
    private String interfaceCode;
    /**
     * 实例的请求、响应转换脚本（requestDataConverter、responseDataConverter）
     */
    private String mappingClass;
    /**
     * Four optional configuration IDs, one each for the request and response side; a wrapper type,
     * so each may be null.
     */
    private Long requestTransformId;
    private Long responseTransformId;
    private Long requestCastId;
    private Long responseCastId;
    private Integer enabledFlag;
    private Integer orderSeq;
    /**
     * 权重，WEIGHT 策略下连续调用的次数
     */
    private Integer weight;
}
