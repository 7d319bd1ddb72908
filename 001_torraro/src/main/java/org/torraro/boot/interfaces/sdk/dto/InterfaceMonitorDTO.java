/*
 * A mutable carrier for one interface's monitoring settings. It holds call-detail and statistics
 * flags, statistics limits and warning channels, health-check settings, and display names kept
 * beside their ids. The codes that identify the interface sit alongside these. Callers fill it
 * through setters, and validCache checks that the identifying fields are present before use.
 * toString gives a one-line dump for logs.
 */
package org.torraro.boot.interfaces.sdk.dto;

import io.pelnetro.core.exception.CommonException;

import org.apache.commons.lang3.StringUtils;

/**
 * No constructor is declared, so a new instance starts with every field null. No setter checks its
 * argument, so validCache is the only place this class rejects anything.
 */
public class InterfaceMonitorDTO {
	private Long interfaceMonitorId;
    private Long interfaceId;
    private Long tenantId;
    /**
     * The flag fields are boxed Integers, so an unset flag stays null rather than zero. Code that
     * unboxes one, for example in an if on flag == 1, needs a null check first.
     */
    private Integer invokeDetailsFlag;
    private Integer invokeStatisticsFlag;
    /**
     * statisticsLevel and the separate statisticsLevelValue are independent strings, and setting
     * one leaves the other unchanged.
     */
    private String statisticsLevel;
    private String statisticsPeriod;
    /**
     * The numeric limits here and in the check fields are Longs with no range check. Zero,
     * negative values and null are all stored as given.
     */
    private Long statisticsThreshold;
    private Long statisticsGrace;
    private String statisticsExceedAction;
    private Long statisticsWarningBefore;
    private Integer statisticsWarningSmsFlag;
    private Integer statisticsWarningEmailFlag;
    private Integer healthCheckFlag;
    private Long checkUsecaseId;
    private Long checkRoundRobin;
    private Long checkPeriod;
    private Long checkThreshold;
    private Integer checkWarningSmsFlag;
    private Integer checkWarningEmailFlag;
    private String checkWarningMsgTplCode;
    private Long checkWarningUserId;
    /**
     * This class never increments or compares objectVersionNumber. It only stores the value and
     * hands it back.
     */
    private Long objectVersionNumber;
    private Integer invokeTimes;
    /**
     * These names travel beside checkWarningUserId and checkUsecaseId, but nothing here keeps a
     * name in step with its id.
     */
    private String checkWarningUserName;
    private String checkUsecaseName;
    private String statisticsLevelValue;
    /**
     * serverCode and interfaceCode, together with tenantId, are the three fields validCache
     * demands.
     */
    private String serverCode;
    private String interfaceCode;
    /**
     * namespace is neither checked by validCache nor printed by toString.
     */
    private String namespace;
    /**
     * 告警编码，调用失败时按此编码告警
     */
    private String alertCode;

    /**
     * Call this after the setters have run and before the object is used. The three identifying
     * fields must be filled at that point, because a missing one ends the call with an exception
     * rather than a return value.
     */
    public void validCache(){
		// StringUtils.isEmpty is true for null and for "", but not for whitespace, so a code of "
		// " passes. For example, tenantId=1, interfaceCode="" and serverCode="S1" throws here.
		// tenantId=1, interfaceCode=" " and serverCode="S1" returns normally.
		if(null == this.getTenantId() || StringUtils.isEmpty(this.getInterfaceCode()) || StringUtils.isEmpty(this.getServerCode())){
			// The same message key is used whichever of the three fields failed, so the exception
			// does not say which one was missing.
			throw new CommonException("error.data_invalid");
		}
	}

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public Long getInterfaceMonitorId() {
		return interfaceMonitorId;
	}
	public void setInterfaceMonitorId(Long interfaceMonitorId) {
		this.interfaceMonitorId = interfaceMonitorId;
	}
	
	public Long getInterfaceId() {
		return interfaceId;
	}
	public void setInterfaceId(Long interfaceId) {
		this.interfaceId = interfaceId;
	}
	
	public Long getTenantId() {
		return tenantId;
	}
	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}
	
	public Integer getInvokeDetailsFlag() {
		return invokeDetailsFlag;
	}
	public void setInvokeDetailsFlag(Integer invokeDetailsFlag) {
		this.invokeDetailsFlag = invokeDetailsFlag;
	}
	
	public Integer getInvokeStatisticsFlag() {
		return invokeStatisticsFlag;
	}
	public void setInvokeStatisticsFlag(Integer invokeStatisticsFlag) {
		this.invokeStatisticsFlag = invokeStatisticsFlag;
	}
	
	public String getStatisticsLevel() {
		return statisticsLevel;
	}
	public void setStatisticsLevel(String statisticsLevel) {
		this.statisticsLevel = statisticsLevel;
	}
	
	public String getStatisticsPeriod() {
		return statisticsPeriod;
	}
	public void setStatisticsPeriod(String statisticsPeriod) {
		this.statisticsPeriod = statisticsPeriod;
	}
	
	public Long getStatisticsThreshold() {
		return statisticsThreshold;
	}
	public void setStatisticsThreshold(Long statisticsThreshold) {
		this.statisticsThreshold = statisticsThreshold;
	}
	
	public Long getStatisticsGrace() {
		return statisticsGrace;
	}
	public void setStatisticsGrace(Long statisticsGrace) {
		this.statisticsGrace = statisticsGrace;
	}
	
	public String getStatisticsExceedAction() {
		return statisticsExceedAction;
	}
	public void setStatisticsExceedAction(String statisticsExceedAction) {
		this.statisticsExceedAction = statisticsExceedAction;
	}
	
	public Long getStatisticsWarningBefore() {
		return statisticsWarningBefore;
	}
	public void setStatisticsWarningBefore(Long statisticsWarningBefore) {
		this.statisticsWarningBefore = statisticsWarningBefore;
	}
	
	public Integer getStatisticsWarningSmsFlag() {
		return statisticsWarningSmsFlag;
	}
	public void setStatisticsWarningSmsFlag(Integer statisticsWarningSmsFlag) {
		this.statisticsWarningSmsFlag = statisticsWarningSmsFlag;
	}
	
	public Integer getStatisticsWarningEmailFlag() {
		return statisticsWarningEmailFlag;
	}
	public void setStatisticsWarningEmailFlag(Integer statisticsWarningEmailFlag) {
		this.statisticsWarningEmailFlag = statisticsWarningEmailFlag;
	}
	
	public Integer getHealthCheckFlag() {
		return healthCheckFlag;
	}
	public void setHealthCheckFlag(Integer healthCheckFlag) {
		this.healthCheckFlag = healthCheckFlag;
	}
	
	public Long getCheckUsecaseId() {
		return checkUsecaseId;
	}
	public void setCheckUsecaseId(Long checkUsecaseId) {
		this.checkUsecaseId = checkUsecaseId;
	}
	
	public Long getCheckRoundRobin() {
		return checkRoundRobin;
	}
	public void setCheckRoundRobin(Long checkRoundRobin) {
		this.checkRoundRobin = checkRoundRobin;
	}
	
	public Long getCheckPeriod() {
		return checkPeriod;
	}
	public void setCheckPeriod(Long checkPeriod) {
		this.checkPeriod = checkPeriod;
	}
	
	public Long getCheckThreshold() {
		return checkThreshold;
	}
	public void setCheckThreshold(Long checkThreshold) {
		this.checkThreshold = checkThreshold;
	}
	
	public Integer getCheckWarningSmsFlag() {
		return checkWarningSmsFlag;
	}
	public void setCheckWarningSmsFlag(Integer checkWarningSmsFlag) {
		this.checkWarningSmsFlag = checkWarningSmsFlag;
	}
	
	public Integer getCheckWarningEmailFlag() {
		return checkWarningEmailFlag;
	}
	public void setCheckWarningEmailFlag(Integer checkWarningEmailFlag) {
		this.checkWarningEmailFlag = checkWarningEmailFlag;
	}

	public Integer getInvokeTimes() {
		return invokeTimes;
	}

	public void setInvokeTimes(Integer invokeTimes) {
		this.invokeTimes = invokeTimes;
	}

	public String getCheckWarningMsgTplCode() {
		return checkWarningMsgTplCode;
	}

	public void setCheckWarningMsgTplCode(String checkWarningMsgTplCode) {
		this.checkWarningMsgTplCode = checkWarningMsgTplCode;
	}

	public Long getCheckWarningUserId() {
		return checkWarningUserId;
	}

	public void setCheckWarningUserId(Long checkWarningUserId) {
		this.checkWarningUserId = checkWarningUserId;
	}

	public String getCheckWarningUserName() {
		return checkWarningUserName;
	}

	public void setCheckWarningUserName(String checkWarningUserName) {
		this.checkWarningUserName = checkWarningUserName;
	}

	public String getCheckUsecaseName() {
		return checkUsecaseName;
	}

	public void setCheckUsecaseName(String checkUsecaseName) {
		this.checkUsecaseName = checkUsecaseName;
	}

	public String getStatisticsLevelValue() {
		return statisticsLevelValue;
	}

	public void setStatisticsLevelValue(String statisticsLevelValue) {
		this.statisticsLevelValue = statisticsLevelValue;
	}

	public Long getObjectVersionNumber() {
		return objectVersionNumber;
	}

	public void setObjectVersionNumber(Long objectVersionNumber) {
		this.objectVersionNumber = objectVersionNumber;
	}

	/**
	 * Null fields print as the text null through string concatenation. String fields are wrapped
	 * in single quotes and numbers are not, so interfaceCode="" shows as interfaceCode='' while a
	 * null one shows as interfaceCode='null'.
	 */
	@Override
	public String toString() {
		// The output stops at interfaceCode and leaves out namespace and alertCode. Those two do
		// not appear in any log that relies on this string.
		return "InterfaceMonitorDTO{" +
				"interfaceMonitorId=" + interfaceMonitorId +
				", interfaceId=" + interfaceId +
				", tenantId=" + tenantId +
				", invokeDetailsFlag=" + invokeDetailsFlag +
				", invokeStatisticsFlag=" + invokeStatisticsFlag +
				", statisticsLevel='" + statisticsLevel + '\'' +
				", statisticsPeriod='" + statisticsPeriod + '\'' +
				", statisticsThreshold=" + statisticsThreshold +
				", statisticsGrace=" + statisticsGrace +
				", statisticsExceedAction='" + statisticsExceedAction + '\'' +
				", statisticsWarningBefore=" + statisticsWarningBefore +
				", statisticsWarningSmsFlag=" + statisticsWarningSmsFlag +
				", statisticsWarningEmailFlag=" + statisticsWarningEmailFlag +
				", healthCheckFlag=" + healthCheckFlag +
				", checkUsecaseId=" + checkUsecaseId +
				", checkRoundRobin=" + checkRoundRobin +
				", checkPeriod=" + checkPeriod +
				", checkThreshold=" + checkThreshold +
				", checkWarningSmsFlag=" + checkWarningSmsFlag +
				", checkWarningEmailFlag=" + checkWarningEmailFlag +
				", checkWarningMsgTplCode='" + checkWarningMsgTplCode + '\'' +
				", checkWarningUserId=" + checkWarningUserId +
				", objectVersionNumber=" + objectVersionNumber +
				", invokeTimes=" + invokeTimes +
				", checkWarningUserName='" + checkWarningUserName + '\'' +
				", checkUsecaseName='" + checkUsecaseName + '\'' +
				", statisticsLevelValue='" + statisticsLevelValue + '\'' +
				", serverCode='" + serverCode + '\'' +
				", interfaceCode='" + interfaceCode + '\'' +
				'}';
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * alertCode is not examined by validCache, so an object with no alert code still passes that
	 * check.
	 */
	public String getAlertCode() {
		return alertCode;
	}

	public void setAlertCode(String alertCode) {
		this.alertCode = alertCode;
	}
}
