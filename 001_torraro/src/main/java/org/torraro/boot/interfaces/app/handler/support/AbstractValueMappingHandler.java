/*
 * Template for value-mapping handlers: doCast parses a JSON or XML message into a key-value map
 * through its data type, lets the subclass rewrite that map in mappingDataMap, and rebuilds the
 * message text from the same map. The helpers find the node to change. They detect a message
 * wrapped as a list under one key, and they resolve the configured cast root by JSON path, by
 * dotted path or as the whole map.
 */
package org.torraro.boot.interfaces.app.handler.support;

import com.github.underscore.lodash.U;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.app.handler.ValueMappingHandler;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketDataTypeEnum;
import org.torraro.boot.interfaces.logging.LoggerDelegate;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.slf4j.Logger;

/**
 * @Description: 统一模板
 */
public abstract class AbstractValueMappingHandler implements ValueMappingHandler {

    /**
     * 日志
     */
    protected Logger logger = LoggerDelegate.getLogger();

    /**
     * JsonPath前缀
     */
    protected static final String JSON_PATH_PREFIX = "$.";

    /**
     * 根数组存放的key
     */
    protected static final String ROOT_ARRAY_KEY = "value";

    /**
     * 根变量
     */
    protected static final String ROOT_VARIABLE_KEY = "result";

    /**
     * 变量提取
     */
    protected static final String VARIABLE_MATCH = "[#$]?[\\[{]([^\\s=+&|]+)[\\]}]";

    @Override
    public String doCast(String originContent, PacketDataTypeEnum dataType, ValueMappingLineConfigVO config, ApiInvokeContext apiInvokeContext) {
        // 校验配置信息
        Objects.requireNonNull(config, "not found valid data cast configuration");

        // 获取全局变量
        Map<String, Object> globalDataMap = config.getGlobalDataMap();

        // 数据类型分发
        Map<String, Object> map = destructure(dataType, originContent);

        // Exceptions from destructure fall outside this try and reach the caller unwrapped;
        // anything thrown while merging or mapping is wrapped with its message.
        try {
            // 合并全局变量, 同名时覆盖报文中的值
            Optional.ofNullable(globalDataMap).ifPresent(map::putAll);
            this.mappingDataMap(map, config, apiInvokeContext);
        } catch (Exception e) {
            throw new RuntimeException("error occurs when process data cast, maybe cause " + e.getMessage(), e);
        } finally {
            // 移除全局变量
            if (globalDataMap != null) {
                // Removal is by key, so a message key that shares a name with a global disappears
                // as well. Example: message {a:1,b:2} with globals {b:9,c:3} is {a:1,b:9,c:3}
                // during mapping and {a:1} afterwards.
                map.keySet().removeAll(globalDataMap.keySet());
            }
        }

        return restructure(dataType, map);
    }

    /**
     * 消息解构
     *
     * @param dataType      数据类型
     * @param originContent 原始消息
     * @return key-value结构
     */
    public Map<String, Object> destructure(PacketDataTypeEnum dataType, String originContent) {
        return dataType.destructure(originContent);
    }

    /**
     * 消息重构
     *
     * @param dataType      数据类型
     * @param originContent 处理后消息
     * @return 特定消息结构
     */
    public String restructure(PacketDataTypeEnum dataType, Map<String, Object> originContent) {
        return dataType.restructure(originContent);
    }

    /**
     * 是否为当前层级字段
     *
     * @param field 字段
     * @return true/false
     */
    protected boolean isFieldInCurLevelMap(String field) {
        // A null or dot-free field counts as current level, because StringUtils.contains returns
        // false for null; "name" gives true and "user.name" gives false.
        return !StringUtils.contains(field, ".");
    }

    /**
     * json path解析
     *
     * @param jsonPath     解析jsonPath
     * @param parseContext 需要解析值
     * @return 解析值
     */
    protected Object jsonPathParse(Object parseContext, String jsonPath) {
        if (parseContext != null && !StringUtils.isNoneBlank(jsonPath)) {
            return null;
        }
        try {
            // DEFAULT_PATH_LEAF_TO_NULL makes a missing final key read as null instead of
            // throwing; any other parse or read error is wrapped in a RuntimeException.
            Configuration configuration = Configuration.builder()
                    .options(Option.DEFAULT_PATH_LEAF_TO_NULL)
                    .build();
            DocumentContext context = JsonPath.parse(parseContext, configuration);
            return context.read(jsonPath);
        } catch (Exception e) {
            throw new RuntimeException("error occurs when parse json path, " + e.getMessage(), e);
        }
    }

    /**
     * 具体值转换
     *
     * @param dataMap              需要处理的转换参数
     * @param config               匹配到的配置信息
     * @param apiInvokeContext     调用信息
     */
    protected abstract void mappingDataMap(Map<String, Object> dataMap, ValueMappingLineConfigVO config, ApiInvokeContext apiInvokeContext);

    /**
     * If root Node is array. e.g.
     * [{"res_body" :[{"ht_nick1":"xxx"},{"ht_nick2":"xxx"}]}]
     */
    protected boolean isRootArray(Map<String, Object> dataMap) {
        // Only a map whose sole key is "value" holding a List qualifies; {value:[...], code:0}
        // does not, and neither does an empty map.
        return MapUtils.isNotEmpty(dataMap) && dataMap.size() == 1
                && dataMap.containsKey(ROOT_ARRAY_KEY) && dataMap.get(ROOT_ARRAY_KEY) instanceof java.util.List<?>;
    }

    /**
     * 获取当前需要转换的对象
     *
     * @param castRoot 当前需要处理的根节点
     * @param dataMap  所有报文
     * @return 根节点或null
     */
    protected Object getRootObj(String castRoot, Map<String, Object> dataMap) {
        try {
            // An empty cast root selects the whole map. A root starting with "$." is read as a
            // JSON path, such as "$.result.items"; anything else is a dotted key path for U.get,
            // such as "result.items".
            return StringUtils.isNotEmpty(castRoot) ? (StringUtils.startsWith(castRoot, JSON_PATH_PREFIX) ?
                    jsonPathParse(dataMap, castRoot) : U.get(dataMap, castRoot)) : dataMap;
        } catch (Exception e) {
            // A failed lookup is logged only at debug level and yields null, which the subclasses
            // treat as nothing to map.
            if (logger.isDebugEnabled()) {
                logger.debug("value mapping cast path error, maybe cause: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * 当前表达式是否为JsonRoot, e.g. $.result.producerId
     *
     * @param expression 表达式
     * @return true/false
     */
    protected boolean isRootPath(String expression) {
        if (StringUtils.isEmpty(expression)) {
            return false;
        }
        // Unlike getRootObj, which needs "$." at the start, this check matches "$." anywhere, so
        // "a.$.b" also counts.
        return expression.contains(JSON_PATH_PREFIX);
    }
}
