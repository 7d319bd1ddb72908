package org.torraro.boot.interfaces.infra.enums;

import org.mule.runtime.api.metadata.TypedValue;

/**
 * 报文值内容转换器
 * 1、报文数据类型传输所需的转换
 * 2、需要统一定义返回cpaas消息载体的值类型，以及cpaas传递消息载体进行拆解的值类型
 */
public interface PacketConverter {
    /**
     * 报文内容转换为对应的TypedValue值类型（流式传输value值）
     *
     * @param content 报文内容
     * @return TypedValue值类型
     */
    TypedValue<String> convertToTypedValue(String content);

    /**
     * cpaas载体传递的TypedValue值类型拆解为报文内容
     *
     * @param typedValueContent TypedValue值类型环境变量
     * @return 报文内容
     */
    String convertByTypedValue(TypedValue<String> typedValueContent);
}
