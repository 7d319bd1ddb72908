/*
 * Holds the constants shared across the interface platform: proxy header names, permission and
 * cache keys, topic names, status codes, mapping and transform levels, encryption options and
 * error message keys. Nested interfaces and classes group related values. Fields declared in an
 * interface are implicitly public static final. Several groups repeat the same literals, such as
 * NEW/PUBLISHED/OFFLINE or REQUEST/RESPONSE, so a string taken from one group equals the matching
 * string from another.
 */
package org.torraro.boot.interfaces.infra.constant;

/**
 * 接口管理平台常量
 *
 */
public interface BootInterfaceConstant {

    /**
     * This header carries the client address chain through proxies. HTTP header names are
     * case-insensitive, so the lowercase spelling still matches.
     */
    String X_FORWARDED_FOR = "x-forwarded-for";

    /**
     * Another proxy header that may carry the original client address.
     */
    String WL_PROXY_CLIENT_IP = "WL-Proxy-Client-IP";

    /**
     * Same role as the header above, without the vendor prefix.
     */
    String PROXY_CLIENT_IP = "Proxy-Client-IP";

    /**
     * The literal text "unknown" that a proxy can put in an address header instead of a real
     * address. The name is spelled IP_UNKNOW as declared.
     */
    String IP_UNKNOW = "unknown";

    /**
     * The IPv4 loopback address.
     */
    String IP_LOCAL_ADDR = "127.0.0.1";

    // 权限标识
    String INTERFACE_PS_TYPE = "HITF_ITF";

    // redis 库
    String TORRARO_REDIS_DS = "torraro";

    /**
     * A topic string for cache-change notices.
     */
    String INTERFACE_CACHE_NOTICE_TOPIC = "HITF.CACHE_MODIFY";

    /**
     * A second, separate topic string. It differs from the one above by the ALL_ part, so the two
     * never compare equal.
     */
    String INTERFACE_ALL_CACHE_TOPIC = "HITF.ALL_CACHE_MODIFY";

    /**
     * Message keys for a notice's name and its description, in dotted message-key form.
     */
    String INTERFACE_CACHE_NOTICE_NAME = "hitf.info.notice.cache_modify";

    String INTERFACE_CACHE_NOTICE_DESCRIPTION = "hitf.info.notice.cache_delete.description";

    /**
     * The upper-case text "NULL". It is not a Java null and not an empty string.
     */
    String NULL_STR = "NULL";

    /**
     * A request header name. The DO_NOTHING constant below is a plain value string in the same
     * area.
     */
    String H_REQUEST_ENCRYPT = "H-Request-Encrypt";

    String ENCRYPT_DO_NOTHING = "DO_NOTHING";

    /**
     * URL前缀
     */
    String DEFAULT_URL_PREFIX = "/v1";

    /**
     * Sits beside DEFAULT_URL_PREFIX "/v1". Both start with a slash and have no trailing one.
     */
    String PUBLIC_URL_PREFIX = "/public";

    /**
     * A colon-separated Redis key in the same hitf: namespace as the cache prefixes further down.
     */
    String FEIGN_SAVE_LOGS_TIMEOUT_REDIS_KEY = "hitf:trace:log:feign_timeout";

    /**
     *
     *
     * 概述 接口权限类型
     *
     *
     */
    class CheckScope {
        /**
         * Permission scope codes: user, client or roles. They are lowercase, unlike most codes
         * here.
         */
        public static final String USER = "user";
        public static final String CLIENT = "client";
        public static final String ROLES = "roles";
    }

    /**
     *
     *
     * 概述 发布类型
     *
     *
     */
    enum PublishType {
        /**
         * Has the same two names as ServiceType but is a separate enum. To move between them, use
         * valueOf(other.name()).
         */
        REST, SOAP
    }

    /**
     *
     *
     * 概述 接口类型
     *
     *
     */
    enum ServiceType {
        /**
         * Separate from PublishType even though the constant names match.
         */
        REST, SOAP
    }

    /**
     * 调用日志记录级别
     *
     */
    interface InvokeLogRecordType {
        /**
         * The levels are boxed Integers: 0 means none, 1 summary and details, 2 summary only. A
         * larger number does not mean more logging. Compare them with equals.
         */
        Integer NONE = 0;
        Integer SUMMARY_AND_DETAILS = 1;
        Integer SUMMARY_ONLY = 2;
    }

    /**
     * 脱敏内容类型
     *
     */
    interface DesensitizeContentType {
        /**
         * Tells whether a desensitization entry applies to the request or the response.
         */
        String REQ = "REQ";
        String RESP = "RESP";
    }

    /**
     * 常量
     *
     */
    interface WsdlSchema {
        /**
         * Pieces for building a namespace declaration. NAMESPACE_PREFIX + "tns" + NAMESPACE_EQUAL
         * + uri + QUOTE gives ` xmlns:tns="uri"`, including the leading space.
         */
        String QUOTE = "\"";
        String NAMESPACE_PREFIX = " xmlns:";
        String NAMESPACE_EQUAL = "=\"";
    }

    /**
     * 数据脱敏维度
     *
     */
    interface DesensitizeDimension {
        /**
         * 敏感日志-HEADER
         */
        String LOG = "LOG";
        /**
         * 敏感日志-BODY
         */
        String LOG_PAYLOAD = "LOG_PAYLOAD";
    }


	/**
	 * Two lowercase key names, "result" and "value".
	 */
	interface LovPrefix {
		String RESULT = "result";

		String VALUE = "value";
	}


	/**
	 * Language codes: CONTEXT, or the fixed locale code zh_CN with its underscore form.
	 */
	interface CastLanguageType{
		String CONTEXT = "CONTEXT";

		String ZH_CN = "zh_CN";
	}


	/**
	 * Multi-value strategy codes, ONE or ALL.
	 */
	interface CastMultivaluedStrategy {
		String ONE = "ONE";
		String ALL = "ALL";
	}

	/**
	 * Null-value strategy codes. NULL here is the same text as NULL_STR.
	 */
	interface CastNullValueStrategy{
		String NULL = "NULL";
		String EMPTY = "EMPTY";
		String EXCEPTION = "EXCEPTION";
		String SOURCE = "SOURCE";
	}
	
	/**
     * 值集类型字段
     *
     */
    interface CastLovType {
        /**
         * 含义
         */
        String MEANING = "MEANING";
        /**
         * 值
         */
        String VALUE = "VALUE";
        /**
         * 含义标签
         */
        String MTAG = "MTAG";
        /**
         * 值标签
         */
        String VTAG = "VTAG";
    }

    /**
     * 内置参数名称
     *
     */
    interface CastParam {
        /**
         * 值集字段取值类型
         */
        String CASTLOVTYPE = "castLovType";
        /**
         * 出参中 参数为空处理规则
         */
        String CASTNULLVALUESTRATEGY = "castNullValueStrategy";
        /**
         * 多值处理策略
         */
        String CASTMULTIVALUEDSTRATEGY = "castMultivaluedStrategy";
        /**
         * 分隔符
         */
        String SEPARATOR = ",";
        /**
         * 数据脱敏  脱敏类型
         */
        String DESENSITIZATIONTYPE = "desensitizationType";
    }


    /**
     * An event code string; it uses a hyphen, not a colon.
     */
    interface TraceLogRedisEvent {
        /**
         * redis-event code
         */
        String EVENT_CODE = "hitf-traceLog";
    }

    /**
     * Proxy protocol names, upper case. Compare them case-sensitively or normalize them first.
     */
    interface ServiceProxy {
        String SERVICE_PROXY_PROTOCOL_HTTP = "HTTP";
        String SERVICE_PROXY_PROTOCOL_HTTPS = "HTTPS";
    }

    /**
     *
     *
     * 概述 值类型
     *
     *
     */
    interface BizObjParamValueType {
        /**
         * 默认: 三元组值来源 - 业务对象
         */
        String DEFAULT = "DEFAULT";

        /**
         * 环境变量
         */
        String ENV_VAR = "ENV_VAR";

        /**
         * 业务对象
         */
        String BIZ_OBJECT = "BIZ_OBJECT";

        /**
         * 表达式
         */
        String EXPRESSION = "EXPRESSION";

        /**
         * 固定值
         */
        String FIXED_VALUE = "FIXED_VALUE";
        /**
         * 主接口参数值
         */
        String REQUEST = "REQUEST";
    }

    /**
     * MOCK_GROUP ends with a slash and MOCK starts with one. Joining MOCK_GROUP, an id such as 12
     * and MOCK gives /v1/mocks/12/mock.
     */
    interface HitfRemoteApi {
        /**
         * 模拟数据路径前缀
         */
        String MOCK_GROUP = "/v1/mocks/";


        String MOCK = "/mock";
    }

    /**
     * Codes for encryption direction, source type, policy and built-in algorithm. Following the
     * field comments, IN means encrypt and OUT means decrypt.
     */
    interface PacketEncrypt {

        /**
         * 加解密方向, 进行加密
         */
        String ENCRYPT_DIRECTION_IN = "IN";

        /**
         * 加解密方向, 进行解密
         */
        String ENCRYPT_DIRECTION_OUT = "OUT";

        /**
         * 加解密来源类型, 接口
         */
        String ENCRYPT_SOURCE_TYPE_ITF = "ITF";

        /**
         * 加解密来源类型, 服务
         */
        String ENCRYPT_SOURCE_TYPE_SVC = "SVC";

        /**
         * 加密策略, 全部加密
         */
        String ENCRYPT_POLICY_ALL = "ENCRYPT_ALL";

        /**
         * Narrower policies than ENCRYPT_POLICY_ALL: one covers trace logs, the other packet data.
         */
        String ENCRYPT_POLICY_TRACE_LOG = "ENCRYPT_TRACE_LOG";

        String ENCRYPT_POLICY_PACKET_DATA = "ENCRYPT_PACKET_DATA";

        /**
         * 内置算法, aes
         */
        String ENCRYPT_BUILTIN_ALG_AES = "AES";

        /**
         * 内置算法, des
         */
        String ENCRYPT_BUILTIN_ALG_DES = "DES";

    }

    /**
     * The key name under which an unauthorized-detector setting is held.
     */
    interface AuthorizationCustomizeForm {
        String UNAUTHORIZED_DETECTOR_KEY = "unauthorizedDetector";
    }


    /**
     * A context key and a hook method name. The method name is plain text, so renaming a Java
     * method does not change this string.
     */
    interface ResponseCustomize {
        String INTERCEPT_INTERFACE_CTX_KEY = "INTERFACE_CONTEXT";
        String INTERCEPT_METHOD_NAME = "afterThirdPartyResponse";
    }

    /**
     * The request-side counterpart, with AUTH as its key.
     */
    interface RequestCustomize {
        String INTERCEPT_AUTH_KEY = "AUTH";
        String INTERCEPT_METHOD_NAME = "beforeThirdPartyRequest";
    }

    /**
     * Uses the same AUTH key string as RequestCustomize but a different method-name string.
     */
    interface RequestBuilderIntercept {
        String INTERCEPT_AUTH_KEY = "AUTH";
        String INTERCEPT_METHOD_NAME = "rearrangeRequestBuilder";
    }


    /**
     * SUCCESS_STAT is the text "200", not a number. The content-type header appears in two
     * spellings because plain Map keys compare case-sensitively.
     */
    interface ResponseInfo {
        String SUCCESS_STAT = "200";
        String FAILURE_STAT = "fail";
        String CONTENT_TYPE = "Content-Type";
        String CONTENT_TYPE_LOWER = "content-type";
    }

    /**
     * These three literals are the same as MappingConfigCommonStatusCode, so values from either
     * group compare equal.
     */
    interface InterfaceServerStatus {
        String NEW = "NEW";
        String PUBLISHED = "PUBLISHED";
        String OFFLINE = "OFFLINE";
    }

    /**
     * The same three status strings as InterfaceServerStatus.
     */
    interface MappingConfigCommonStatusCode {
        String NEW = "NEW";
        String PUBLISHED = "PUBLISHED";
        String OFFLINE = "OFFLINE";
    }

    /**
     * 接口调用来源类型
     *
     */
    interface InterfaceSourceType {
        /**
         * 正常的业务请求
         */
        String NORMAL = "NORMAL";
        /**
         * 健康检查请求
         */
        String HEALTH_CHECK = "HEALTH-CHECK";
        /**
         * 用例测试请求
         */
        String USECASE = "USECASE";
        /**
         * 透传来源
         */
        String PASS_THROUGH = "PASS-THROUGH";
        /**
         * 接口编排
         */
        String ORCHESTRATION = "ORCHESTRATION";
        /**
         * 前置接口请求
         */
        String FRONTAL = "FRONTAL";
        /**
         * 重试来源
         */
        String RETRY = "RETRY";
    }

    /**
     * A topic name for trace-log messages, plus a colon-separated key in the hitf: namespace.
     */
    interface RocketMQ {
        String TRACE_LOG_MQ_TOPIC = "trace_log_send_topic";
        String TRACE_LOG_MQ_SEND_ERROR = "hitf:trace:log:send:error";

    }

    /**
     * 多个条件判断的链接符
     *
     */
    public interface Conjunction {
        /**
         * Connectives for joining several conditions.
         */
        String AND = "AND";
        String OR = "OR";
    }

    /**
     * 字段类型
     *
     */
    public interface MappingFieldType {
        /**
         * Type names for mapped fields.
         */
        String BOOLEAN = "BOOLEAN";
        String INTEGER = "INTEGER";
        String LONG = "LONG";
        String DOUBLE = "DOUBLE";
        String STRING = "STRING";
    }

    /**
     * 接口参数映射层级
     *
     */
    public interface CastLevel {
        // 请求
        String REQUEST = "REQUEST";
        // 响应
        String RESPONSE = "RESPONSE";
    }

    /**
     * 接口转换层级
     *
     */
    public interface TransformLevel {
        // 请求
        String REQUEST = "REQUEST";
        // 响应
        String RESPONSE = "RESPONSE";
        // 错误响应
        String ERR_RESPONSE = "ERR_RESPONSE";
    }

    /**
     * 数据来源
     *
     */
    interface SourceCode {
        /**
         * Data origin codes: a service or an interface.
         */
        String SERVICE = "SERVICE";
        String INTERFACE = "INTERFACE";
    }

    /**
     * 接口状态
     *
     */
    interface InterfaceStatus {
        /**
         * Four interface states. DISABLED_INPROGRESS is its own state, separate from DISABLED.
         */
        String ENABLED = "ENABLED";
        String NEW = "NEW";
        String DISABLED = "DISABLED";
        String DISABLED_INPROGRESS = "DISABLED_INPROGRESS";
    }

    /**
     * 参数值类型
     *
     */
    interface ParamValueType {
        /**
         * Parameter value type codes. BOOLEAN is the same text as MappingFieldType.BOOLEAN.
         */
        String STRING = "STRING";
        String FILE = "FILE";
        String ARRAY = "ARRAY";
        String OBJECT = "OBJECT";
        String RAW = "RAW";
        String NUMBER = "NUMBER";
        String BOOLEAN = "BOOLEAN";
    }

    /**
     * mime
     *
     */
    interface MimeType {
        // 表单
        String FORM_DATA = "multipart/form-data";
        // 表单
        String X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
        // xml
        String XML = "text/xml";
        // json
        String JSON = "application/json";
        // text
        String RAW = "raw";
    }

    /**
     * 调用动作类型, 请求 & 响应
     *
     */
    interface ActionType {
        /**
         * 请求
         */
        String REQ = "REQ";
        /**
         * 响应
         */
        String RESP = "RESP";
    }

    /**
     * 参数类型
     *
     */
    interface ParamType {
        /**
         * Parameter location codes.
         */
        String HEADER = "HEADER";
        String GET = "GET";
        String PATH = "PATH";
        String BODY = "BODY";
    }

    /**
     * 统计状态
     *
     */
    interface StatisticsStatus {
        /**
         * 统计为成功
         */
        String S = "S";
        /**
         * 统计为失败
         */
        String F = "F";
    }

    /**
     * 统计排除
     *
     */
    interface StatisticsExceedAction {
        /**
         * 接口超过阈值处置方式, 快速失败
         */
        String FAST_FAILED = "FAST-FAILED";

        /**
         * 接口超过阈值处置方式，缓冲期
         */
        String GRACE_PERIOD = "GRACE-PERIOD";
    }

    /**
     * 统计调用类型
     */
    interface InvokeType {
        /**
         * 接口调用
         */
        String NORMAL = "NORMAL";
        /**
         * 健康探测调用
         */
        String HEALTH_CHECK = "HEALTH-CHECK";
        /**
         * 用例测试
         */
        String USECASE = "USECASE";
    }

    /**
     * 统计类型
     */
    interface StatisticsType {
        /**
         * 健康探测类型统计
         */
        String HEALTH_CHECK = "HEALTH-CHECK";
        /**
         * 成功率统计
         */
        String INVOKE_TIMES = "INVOKE-TIMES";
    }

    /**
     * 统计层级
     */
    interface StatisticsLevel {
        /**
         * 客户端级别
         */
        String CLIENT = "CLIENT";
        /**
         * 角色级别
         */
        String ROLE = "ROLE";
        /**
         * 租户级别
         */
        String TENANT = "TENANT";
    }

    /**
     * 缓存前缀
     *
     */
    interface CachePrefix {
        /**
         * 缓存配置的前缀
         */
        String CACHE_CONFIG_PREFIX = "hitf:config";
        /**
         * Map key prefixes used inside the hitf:config cache, one for each kind of cached
         * configuration. They are lowercase.
         */
        String SERVER_MAP_KEY_PREFIX = "server";
        String INTERFACE_MAP_KEY_PREFIX = "interface";
        String DS_MAP_KEY_PREFIX = "ds";
        String FILE_CONFIG_MAP_KEY_PREFIX = "file_config";
        String DS_CONNECTION_MAP_KEY_PREFIX = "ds_connection";
        String MONITOR_MAP_KEY_PREFIX = "monitor";
        String DOC_PARAM_MAP_KEY_PREFIX = "doc_param";
        String DOC_MAP_KEY_PREFIX = "doc";
        String CAST_MAP_KEY_PREFIX = "cast";
        String CAST_HEADER_MAP_KEY_PREFIX = "header";
        String CAST_LINE_MAP_KEY_PREFIX = "cast_line";
        String TRANSFORM_MAP_KEY_PREFIX = "transform";
        String CAST_MAPPING_TARGET_MAP_KEY_PREFIX = "mapping_target";
        String CAST_MAPPING_SOURCE_MAP_KEY_PREFIX = "mapping_source";
        String CAST_EXPR_RULE_MAP_KEY_PREFIX = "expr_rule";
        /**
         * These prefixes are upper case. Key matching is case-sensitive, so CLIENTS and CLIENT, or
         * DESENSITIZE and DESENSITIZE_RULE, are different keys.
         */
        String AUTH_KEY_PREFIX = "AUTH";
        String CLIENT_KEY_PREFIX = "CLIENTS";
        String CLIENT_MAP_KEY_PREFIX = "CLIENT";
        String ROLE_MAP_KEY_PREFIX = "ROLE";
        String COMPOSITE_KEY_PREFIX = "COMPOSITE";
        String COMPOSITE_MAP_KEY_PREFIX = "APP";
        String INST_MAP_KEY_PREFIX = "INST";
        String INVOKE_MAP_KEY_PREFIX = "INVOKE";
        String CAST_KEY_PREFIX = "CAST";
        String DESENSITIZE_KEY_PREFIX = "DESENSITIZE";
        String DESENSITIZE_MAP_KEY_PREFIX = "DESENSITIZE_RULE";
        /**
         * 角色权限配置组
         */
        String PERMISSION_KEY_PREFIX = "permission";

        /**
         * 接口加密规则编码 - 编码映射配置组
         */
        String PACKET_ENCRYPT_MAP_KEY_PREFIX = "packet_encrypt";

        /**
         * 业务对象
         */
        String BIZ_OBJECT_KEY_PREFIX = "BIZ_OBJECT";

        /**
         * 租户缓存
         */
        String TENANT_KEY_PREFIX = "hitf:tenant";

        /**
         * 缓存租户编码
         */
        String TENANT_MAP_KEY_PREFIX = "tenant_num";

        /**
         * A lowercase map key prefix, like the ones in the first group.
         */
        String SERVICE_PROXY_MAP_KEY_PREFIX = "service_proxy";
        /**
         * 缓存配置(路径,布尔...)
         */
        String BASIC_CONFIG_KEY_PREFIX = "hitf:portal-config";
    }

    /**
     * MessageKey: 接口管理平台错误值
     *
     */
    interface ErrorCode {
        /** 接口服务已下线 message key */
        String INTERFACE_SERVER_OFFLINE = "error.interface_server_offline";

        /**
         * 报文映射异常相关 message key
         */
        String REQ_PACKET_FIELD_MAPPING_ERROR = "error.hitf.packet_mapping.req_field_mapping_failed";
        /**
         * The response-side counterpart of the request mapping key, plus value-mapping keys for
         * each direction.
         */
        String RES_PACKET_FIELD_MAPPING_ERROR = "error.hitf.packet_mapping.res_field_mapping_failed";
        String REQ_PACKET_VALUE_MAPPING_ERROR = "error.hitf.packet_mapping.req_value_mapping_failed";
        String RES_PACKET_VALUE_MAPPING_ERROR = "error.hitf.packet_mapping.res_value_mapping_failed";

        /**
         * 数据服务异常相关 message key
         */
        String DS_EXECUTION_TYPE_REQUIRE_PARAMS = "error.hitf.ds.missing_params_for_execution";
        /**
         * Error keys for the data service, all under error.hitf.ds.
         */
        String DS_REQUEST_PAYLOAD_MISSING = "error.hitf.ds.request_payload_missing";
        String DS_EXECUTION_TYPE_ABSENT = "error.hitf.ds.missing_ds_execution_type";
        String DS_EXECUTION_TYPE_FORBIDDEN = "error.hitf.ds.ds_execution_type_forbidden";
        String DS_UPDATE_ALL_FORBIDDEN = "error.hitf.ds.forbid_execution_update_all";
        String DS_DELETE_ALL_FORBIDDEN = "error.hitf.ds.forbid_execution_delete_all";
        String DS_UPDATE_KEY_FIELD_ABSENT = "error.hitf.ds.update_key_field_absent";
        String DS_DELETE_KEY_FIELD_ABSENT = "error.hitf.ds.delete_key_field_absent";

        /** 业务对象服务异常相关 message key */
        String BIZ_OBJECT_MISSING_PARAM = "error.hitf.biz_object.missing_required_params";

        /** 业务对象服务异常相关 message key */
        String BIZ_OBJECT_CONDITION_PARAM_NOT_NULL = "error.hitf.biz_object.missing_condition_params";

        /** 业务对象服务异常相关 message key */
        String BIZ_OBJECT_EXPRESSION_ERROR = "error.hitf.biz_object.expression_error";

        /** lov service error message key */
        String LOV_MAPPING_NULL_VALUE_STRATEGY = "error.hitf.lov.mapping.null.value.strategy";

        /** HZERO的接口调用异常 message key */
        String INVOKE_TARGET_API_EXCEPTION = "error.invoke_target_api_exception";

        /** 目标服务调用异常message key */
        String INVOKE_TARGET_SERVER_EXCEPTION = "error.invoke_target_server_exception";

    }

}
