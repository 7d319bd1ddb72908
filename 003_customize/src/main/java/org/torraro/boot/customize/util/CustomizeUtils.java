/*
 * Helpers for customization rules: a digit check, boolean evaluation of EL expressions against an
 * argument map, selection of required or visible condition headers, a field visibility test, and
 * lookup of a field name in the current user's language. It also decides whether a LOV value is
 * returned encrypted. The EL factory is shared statically, while each evaluation builds its own
 * resolver chain and context. The encryption service is fetched from the Spring context on first
 * use.
 */
package org.torraro.boot.customize.util;

import com.sun.el.ExpressionFactoryImpl;

import io.pelnetro.core.convertor.ApplicationContextHelper;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ExpressionFactory;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ValueExpression;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.FieldConditionHeader;
import org.torraro.boot.platform.lov.dto.LovDTO;
import org.torraro.starter.keyencrypt.core.IEncryptionService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 通用工具类
 *
 */
public class CustomizeUtils {
    private static final Logger logger = LoggerFactory.getLogger(CustomizeUtils.class);
    /**
     * Matches an optional sign followed by zero or more digits. So "-12" matches and "1.5" does
     * not, while "" or a lone "-" also match.
     */
    private static Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");

    public static boolean isNumber(String targetValue) {
        return pattern.matcher(targetValue).matches();
    }

    private static ExpressionFactory expressionFactory = new ExpressionFactoryImpl();

    private static volatile IEncryptionService encryptionService = null;

    /**
     * 用于获取list前n条数据
     */
    public static <T> List<T> subList(List<T> lists, int subSize) {
        // Returns the same list when it already fits; otherwise subList returns a view backed by
        // the original list, not a copy.
        if (lists.size() <= subSize) {
            return lists;
        }
        return lists.subList(0, subSize);
    }


    /**
     * <p>
     * 计算表达式的布尔值
     * </p>
     *
     * @param expression 表达式
     * @param args 参数
     *
     * @return boolean
     */
    public static boolean evaluateAsBoolean(String expression, Map<String, Object> args) {
        return evaluateAsBoolean(expression, args,false);
    }

    /**
     * <p>
     * 计算表达式的布尔值
     * </p>
     *
     * @param expression 表达式
     * @param args 参数
     * @param exceptionResult 解析错误时的默认值
     *
     * @return boolean
     */
    public static boolean evaluateAsBoolean(String expression, Map<String, Object> args,boolean exceptionResult) {
        try {
            CompositeELResolver elResolver = new CompositeELResolver();
            // The resolver over args is added first, and CompositeELResolver asks its resolvers in
            // order, so this one is consulted before the array, list, map and bean resolvers.
            elResolver.add(new ReadOnlyMapELResolver((Map) args));
            elResolver.add(new ArrayELResolver());
            elResolver.add(new ListELResolver());
            elResolver.add(new MapELResolver());
            elResolver.add(new BeanELResolver());
            CuszElContext elContext = new CuszElContext(elResolver);
            ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, expression.trim(),
                    Object.class);
            Object result = valueExpression.getValue(elContext);
            // Only a non-null result whose text is "true", ignoring case, counts as true. For
            // example, ${1 < 2} returns true, while ${1} yields "1" and returns false.
            return result != null && Boolean.parseBoolean(result.toString());
        } catch (Exception e) {
            // Any failure, including a null expression, is logged and answered with
            // exceptionResult; the two-argument overload passes false.
            logger.error("evaluate expression [{}] error ,error message is [{}] ", expression, e.getMessage());
            return exceptionResult;
        }
    }

    public static FieldConditionHeader matchRequiredHeader(List<FieldConditionHeader> fieldConditionHeaders) {
        if (CollectionUtils.isEmpty(fieldConditionHeaders)) {
            return null;
        }
        for (FieldConditionHeader header : fieldConditionHeaders) {
            // Returns the first header of type required, compared ignoring case, that also has
            // lines; required headers without lines are skipped.
            if ("required".equalsIgnoreCase(header.getConType()) && CollectionUtils.isNotEmpty(header.getLines())) {
                return header;
            }
        }
        return null;
    }


    public static FieldConditionHeader matchVisibleHeader(List<FieldConditionHeader> fieldConditionHeaders) {
        if (CollectionUtils.isEmpty(fieldConditionHeaders)) {
            return null;
        }
        for (FieldConditionHeader header : fieldConditionHeaders) {
            // Unlike the required match, lines are not checked here: the first visible header is
            // returned even if it has no lines.
            if ("visible".equalsIgnoreCase(header.getConType())) {
                return header;
            }
        }
        return null;
    }

    /**
     * 判断是否可见
     * @param configField 配置字段信息
     * @return false 不可见
     */
    public static boolean isVisibleField(ConfigField configField) {
        FieldConditionHeader visibleHeader = matchVisibleHeader(configField.getConditionHeaders());
        // Any visible condition header hides the field without being evaluated. Otherwise only a
        // visible flag equal to 0 hides it, and a null flag counts as visible.
        if (visibleHeader != null) {
            return false;
        } else if (Objects.equals(0, configField.getVisible())) {
            return false;
        }
        return true;
    }


    public static String getFieldNameTl(ConfigField configField ) {
        Map<String, Map<String, String>> tls = configField.get_tls();
        // Looks under _tls, then the fieldName key, then the current user's language, and returns
        // null if any level is missing.
        if (MapUtils.isNotEmpty(tls) && tls.containsKey("fieldName")
                && tls.get("fieldName").containsKey(DetailsHelper.getUserDetails().getLanguage())) {
            return tls.get("fieldName").get(DetailsHelper.getUserDetails().getLanguage());
        }
        return null;
    }

    /**
     * LOV一起加密时处理加密值真实值
     *
     * @param lovDTO lov值,可以为null
     * @param encryptFlag 是否进行加密,lov指定加密字段时前台传递此字段的值
     * @param value 真实值
     *
     * @return 处理后的值
     */
    public static String processEncryptValue(LovDTO lovDTO, Integer encryptFlag, String value) {
        // Double-checked lazy lookup of the encryption service, held in a volatile field.
        if (encryptionService == null) {
            synchronized (CustomizeUtils.class){
                if (encryptionService == null){
                    encryptionService  = ApplicationContextHelper.getContext().getBean(IEncryptionService.class);
                }
            }
        }
        // An explicit flag decides first: 0 returns the value as is and 1 always encrypts it. For
        // any other flag the LOV decides, and a missing LOV or one of type IDP returns the raw
        // value.
        if (ObjectUtils.nullSafeEquals(encryptFlag, 0)) {
            return value;
        } else if (ObjectUtils.nullSafeEquals(encryptFlag, 1)) {
            return encryptionService.encrypt(value, "");
        } else if (lovDTO == null) {
            return value;
        } else if ("IDP".equals(lovDTO.getLovTypeCode())) {
            return value;
        }
        Set<String> encryptFields = StringUtils.commaDelimitedListToSet(lovDTO.getEncryptField());
        // Encrypts when the LOV's value field is one of its comma-separated encrypt fields.
        // Failing that, a URL-type LOV encrypts any value matching isNumber, which includes "".
        if (CollectionUtils.isNotEmpty(encryptFields) && org.apache.commons.lang3.StringUtils.isNotBlank(
                lovDTO.getValueField()) && encryptFields.contains(lovDTO.getValueField())) {
            return encryptionService.encrypt(value, "");
        } else if (value != null && isNumber(value) && "URL".equals(lovDTO.getLovTypeCode())) {
            //value为数值且lov为URL类型时加密
            return encryptionService.encrypt(value, "");
        }
        return value;
    }


}
