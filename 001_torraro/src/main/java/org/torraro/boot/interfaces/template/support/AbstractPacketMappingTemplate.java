/*
 * Runs the shared packet mapping flow for subclasses: null checks and subclass validateConfig, an
 * optional debug trace with masked content, removal of LOG-only desensitize rules from the config,
 * then the subclass's process step. Any non-CommonException thrown during the trace and processing
 * steps is wrapped in a CommonException carrying its message.
 */
package org.torraro.boot.interfaces.template.support;

import com.google.gson.Gson;

import io.pelnetro.core.exception.CommonException;

import java.util.Objects;

import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.logging.LoggerDelegate;
import org.torraro.boot.interfaces.logging.annotation.AppendableTraceLog;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.template.PacketMappingTemplate;
import org.slf4j.Logger;

public abstract class AbstractPacketMappingTemplate implements PacketMappingTemplate {

    /**
     * Protected so subclasses log through the same logger; PacketValueMappingTemplate uses it for
     * its per-rule step lines.
     */
    protected Logger logger = LoggerDelegate.getLogger();

    @Override
    public String mapping(String content, String config,  ApiInvokeContext apiInvokeContext) {
        // The parsed config is handed to the ConfigVO overload, which runs precheck,
        // validateConfig, removal of LOG-only rules and the debug trace.
        ConfigVO configVO = new Gson().fromJson(config, ConfigVO.class);
        return mapping(content, configVO, apiInvokeContext);
    }

    @Override
    @AppendableTraceLog(sourceCode = "Packet Mapping", sourceName = "报文映射转化")
    public String mapping(String content, ConfigVO config,  ApiInvokeContext apiInvokeContext) {
        // 前置检查
        precheck(content, config);
        // Stays an empty ConfigVO unless debug is enabled, since the masking config is only needed
        // for the trace output.
        ConfigVO desensitizeValueConfig = new ConfigVO();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("==============================================================================");
                logger.debug("Packet Mapping Step Trace");
                logger.debug("------------------------------------------------------------------------------");
                // Built before the LOG-only rules are stripped from config, so the masked log
                // output still applies them, while the returned result is produced without them.
                desensitizeValueConfig = DesensitizationUtils.getDesensitizeValueConfig(config);
                logger.debug("<== origin content:\n{}", DesensitizationUtils.getDesensitizeContent(apiInvokeContext, desensitizeValueConfig, content));
                logger.debug("<== using config:\n{}", config);
            }
            //处理仅仅日志脱敏
            DesensitizationUtils.excludeOnlyLogDesensitization(config.getValueMappingConfig());
            //执行流程处理
            String compactedResult = process(content, config, apiInvokeContext);
            if (logger.isDebugEnabled()) {
                logger.debug("------------------------------------------------------------------------------");
                logger.debug("==> compacted result:\n{}", DesensitizationUtils.getDesensitizeContent(apiInvokeContext, desensitizeValueConfig, compactedResult));
                logger.debug("==============================================================================");
            }
            return compactedResult;
        } catch (CommonException e) {
            // CommonException passes through unchanged, keeping codes such as the missing cast
            // type handler error.
            throw e;
        } catch (Exception e) {
            throw new CommonException(e, e.getMessage());
        }
    }

    /**
     * Called before the try block, so these NullPointerExceptions, and any thrown by
     * validateConfig, reach the caller unwrapped.
     */
    private void precheck(String packet, ConfigVO config) {
        Objects.requireNonNull(packet, "packet mapping content must not be null");
        Objects.requireNonNull(config, "packet mapping config must not be null");
        validateConfig(config);
    }

    /**
     * Subclasses throw here when their part of the config is missing.
     */
    protected abstract void validateConfig(ConfigVO config);

    /**
     * Receives config with LOG-only rules already removed; its return value is the mapping result.
     */
    protected abstract String process(String content, ConfigVO config, ApiInvokeContext apiInvokeContext);

}
