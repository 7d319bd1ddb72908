package org.torraro.boot.interfaces.app.handler;

import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketDataTypeEnum;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;

/**
 * @Description: 抽象处理器
 */
public interface ValueMappingHandler {

    /**
     * 具体转换动作
     *
     * @param originContent 报文字符串 json/xml
     * @param dataType      报文具体类型
     * @param config        匹配到的配置
     * @param apiInvokeContext   Api
     * @return 处理后的报文
     */
    String doCast(String originContent, PacketDataTypeEnum dataType, ValueMappingLineConfigVO config, ApiInvokeContext apiInvokeContext);

    /**
     * 转换类型
     *
     * @return {@link PacketValueMappingTypeEnum}
     */
    PacketValueMappingTypeEnum mappingType();

}
