/*
 * Contract for converting packet content with a mapping config given as JSON text or a parsed
 * ConfigVO, optionally with an invocation context.
 */
package org.torraro.boot.interfaces.template;

import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;

/**
 * 报文转换模板
 *
 */
public interface PacketMappingTemplate {

    /**
     * Overloads without a context pass a fresh ApiInvokeContext.
     */
    default String mapping(String content, String config) {
        return mapping(content, config, new ApiInvokeContext());
    }

    String mapping(String content, String config, ApiInvokeContext apiInvokeContext);

    default String mapping(String content, ConfigVO config) {
        return mapping(content, config, new ApiInvokeContext());
    }

    String mapping(String content, ConfigVO config, ApiInvokeContext apiInvokeContext);
}
