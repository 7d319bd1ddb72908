/*
 * Converts date-time text fields in request or response data between a user's personal date and
 * time settings and an interface's configured format and time zone. mappingDataMap picks the
 * direction from the cast level and walks the configured root (each element of a root array, or
 * the single root) down to maps. There paramValueMapping reads the field by path, converts it
 * through dateProcsee and writes the text back. Date-only values are padded to a full time by
 * dateStrSupplement, which records this in the shared localDateFlag so that dateTransform can
 * shorten the output pattern. dateProcsee is synchronized so the flag one call sets is the flag
 * that same call reads.
 */
package org.torraro.boot.interfaces.app.handler.support;

import com.github.underscore.lodash.U;

import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.springframework.stereotype.Component;

/**
 * 时区
 */
@Component
public class TimeZoneValueMappingHandler extends AbstractValueMappingHandler {

    /**
     *  源字段是只有日期而没有时间吧
     */
    private Boolean localDateFlag = false;


    @Override
    protected void mappingDataMap(Map<String, Object> dataMap, ValueMappingLineConfigVO config, ApiInvokeContext apiInvokeContext) {
        // dataMap: {id=123456789, title=tttt}
        // 用户配置的字段
        // title
        String field = config.getCastField();

        // 接口定义
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        // Each missing prerequisite below returns early with only a debug log and leaves the data
        // unchanged, because conversion needs the format and zone of both sides.
        if (interfaceDTO == null) {
            logger.debug("  - cannot dateTime translate, interface is null");
            return;
        }
        // 日期格式
        if (StringUtils.isEmpty(interfaceDTO.getDateTimeFormat()) || StringUtils.isEmpty(interfaceDTO.getTimeZone())) {
            logger.debug("  - cannot dateTime translate, dateFormat or timeZone of interface is null");
            return;
        }
        // 用户配置的时区
        // Asia/Shanghai
        CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        if (userDetails == null || StringUtils.isEmpty(userDetails.getDateFormat()) || StringUtils.isEmpty(userDetails.getTimeZone()) || StringUtils.isEmpty(userDetails.getTimeFormat())) {
            logger.debug("  - cannot dateTime translate, dateFormat or timeZone of user is null");
            return;
        }
        // 用户配置的日期格式
        String userDateForm = userDetails.getDateFormat().replace("YYYY", "yyyy").replace("DD", "dd");

        // sourceTimeZone:源时区;targetTimeZone:目标时区;sourceDateTimeFormat:传入的数据按此格式转换;targetDateTimeFormat:输出的数据按此格式转换
        String sourceTimeZone;
        String targetTimeZone;
        String sourceDateTimeFormat;
        String targetDateTimeFormat;
        // Only the exact cast level "REQUEST" converts from the user's settings to the
        // interface's; any other level, including null, converts from the interface to the user.
        // The user pattern is the date format with YYYY turned into yyyy and DD into dd so
        // DateTimeFormatter reads them as year and day, then a space and the time format, e.g.
        // "YYYY-MM-DD" and "HH:mm:ss" give "yyyy-MM-dd HH:mm:ss".
        if ("REQUEST".equals(config.getCastLevel())) {
            // 请求 - 发送给第三方时
            // 源 用户个性化配置的日期+时间格式
            // yyyy-MM-dd HH:mm:ss
            sourceDateTimeFormat = userDateForm.concat(" ").concat(userDetails.getTimeFormat());
            sourceTimeZone =userDetails.getTimeZone();

            // 目标 接口定义配置的日期+时间格式
            // yyyy-MM-dd HH:mm:ss
            targetDateTimeFormat = interfaceDTO.getDateTimeFormat();
            targetTimeZone = interfaceDTO.getTimeZone();
        } else {
            // 响应 - 第三方调用代理时
            // 源 接口定义配置的日期+时间格式
            sourceDateTimeFormat = interfaceDTO.getDateTimeFormat();
            sourceTimeZone = interfaceDTO.getTimeZone();

            // 目标 用户个性化配置的日期+时间格式
            // yyyy-MM-dd HH:mm:ss
            targetDateTimeFormat = userDateForm.concat(" ").concat(userDetails.getTimeFormat());
            targetTimeZone = userDetails.getTimeZone();
        }

        // Other failures, such as an invalid pattern in ofPattern or a root-array element that is
        // not a map, are rethrown as a RuntimeException carrying the cause; a value that does not
        // parse is handled inside dateTransform instead.
        try {
            // A root array keeps its elements in a list under the "value" key; each element is
            // resolved against the cast root on its own, elements with no root object are skipped,
            // and the method then returns without treating the wrapper as one object.
            if (isRootArray(dataMap)) {
                List<?> dataMapListWrapper = (List<?>) dataMap.get("value");
                for (Object dataMapListObjectWrapper : dataMapListWrapper) {
                    Map<String, Object> idataMap = (Map<String, Object>) dataMapListObjectWrapper;
                    Object rootObj = getRootObj(config.getCastRoot(), idataMap);
                    if (rootObj == null) {
                        continue;
                    }
                    innerWrapperMapping(rootObj, idataMap, field, sourceDateTimeFormat, targetDateTimeFormat, sourceTimeZone, targetTimeZone);
                }
                return;
            }

            Object rootObj = getRootObj(config.getCastRoot(), dataMap);
            if (rootObj != null) {
                innerWrapperMapping(rootObj, dataMap, field, sourceDateTimeFormat, targetDateTimeFormat, sourceTimeZone, targetTimeZone);
            }
        } catch (Exception ex) {
            throw new RuntimeException("dateTime cast error, maybe cause: " + ex.getMessage(), ex);
        }
    }

    /**
     * Map遍历转换的递归
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void innerWrapperMapping(Object rootObj, Map<String, Object> dataMap, String field, String sourceDateTimeFormat, String targetDateTimeFormat, String sourceTimeZone, String targetTimeZone) {
        // Lists are walked element by element: maps are converted, nested lists recurse to any
        // depth, and other elements such as strings or numbers are left alone. A root that is not
        // a list is handed over as one map.
        if (rootObj instanceof List) {
            List<?> nestedMapList = (List<?>) rootObj;
            for (Object nestedObject : nestedMapList) {
                if (nestedObject instanceof Map) {
                    Map<String, Object> objNodeMap = (Map<String, Object>) nestedObject;
                    paramValueMapping(objNodeMap, dataMap, field, sourceDateTimeFormat, targetDateTimeFormat, sourceTimeZone, targetTimeZone);
                } else if (nestedObject instanceof List) {
                    innerWrapperMapping(nestedObject, dataMap, field, sourceDateTimeFormat, targetDateTimeFormat, sourceTimeZone, targetTimeZone);
                }
            }
        } else {
            paramValueMapping(rootObj, dataMap, field, sourceDateTimeFormat, targetDateTimeFormat, sourceTimeZone, targetTimeZone);
        }
    }

    private void paramValueMapping(Object rootObj, Map<String, Object> dataMap, String field, String sourceDateTimeFormat, String targetDateTimeFormat, String sourceTimeZone, String targetTimeZone) {
        // The field is read as a path with U.get, so nested keys can be addressed; null values and
        // values whose text is empty are skipped, so nothing blank is parsed.
        Object paramValue = U.get((Map) rootObj, field);
        if (Objects.isNull(paramValue) || StringUtils.isEmpty(Objects.toString(paramValue))) {
            logger.debug("  - cannot dateTime translate, field value is null");
            return;
        }

        // Any value is converted through its toString text, and the result is written back with
        // U.set as a String, replacing the original type.
        String rs = dateProcsee(Objects.toString(paramValue), sourceDateTimeFormat, targetDateTimeFormat, sourceTimeZone, targetTimeZone);

        if (logger.isDebugEnabled()) {
            logger.debug("  - dateTime translate result: [{}], from: [{}], using sourceTimeZone: [{}], targetTimeZone: [{}], sourceDateTimeFormat: [{}], targetDateTimeFormat: [{}]", rs, paramValue, sourceTimeZone, targetTimeZone, sourceDateTimeFormat, targetDateTimeFormat);
        }
        U.set((Map) rootObj, field, rs);
    }

    @Override
    public PacketValueMappingTypeEnum mappingType() {
        return PacketValueMappingTypeEnum.DATE_TIME;
    }

    /**
     * Synchronized because localDateFlag is a field of this Spring singleton component and is
     * shared by every call. Resetting it first keeps an earlier date-only value from shortening
     * this value's output.
     */
    private synchronized String dateProcsee(String paramValue, String sourceDateTimeFormat, String targetDateTimeFormat, String sourceTimeZone, String targetTimeZone){
        localDateFlag = false;
        String dateStr = dateStrSupplement(paramValue,sourceDateTimeFormat);
        return dateTransform(dateStr,sourceDateTimeFormat,targetDateTimeFormat,sourceTimeZone,targetTimeZone);
    }

    /**
     * <p>
     * 补全只有日期的字符串的时间部分
     * </p>
     */
    public String dateStrSupplement(String dateStr, String dateTimeFormat) {
        // A value counts as date-only only in two cases: 10 characters containing '/' or '-' (like
        // yyyy-MM-dd), or 8 characters containing neither (like yyyyMMdd). Anything else is
        // returned unchanged and the flag is left as it was. The method is public, so it also sets
        // the field when called outside dateProcsee.
        if (StringUtils.isNotEmpty(dateStr) && StringUtils.isNotEmpty(dateTimeFormat)) {
            if (dateStr.contains("/") || dateStr.contains("-")) {
                if (dateStr.length() == 10) {
                    localDateFlag = true;
                    dateStr =  dateStr.concat(" 00:00:00");
                }
            } else {
                // 适配特殊日期格式 yyyyMMdd
                if (dateStr.length() == 8) {
                    localDateFlag = true;
                    // The padding follows the source pattern: a 14-character pattern such as
                    // yyyyMMddHHmmss gets six zeros with no gap, while a pattern of any other
                    // length gets a space first, matching something like yyyyMMdd HHmmss.
                    if (dateTimeFormat.length() == 14) {
                        dateStr =  dateStr.concat("000000");
                    } else {
                        dateStr =  dateStr.concat(" 000000");
                    }
                }
            }
        }
        return dateStr;
    }

    private String dateTransform(String sourceDate, String sourceDateTimeFormat, String targetDateTimeFormat,
                                 String sourceTimeZone, String targetTimeZone) {
        // The value is parsed as a wall time in the source zone and moved to the same instant in
        // the target zone, e.g. 08:00 in Asia/Shanghai becomes 00:00 in UTC. TimeZone.getTimeZone
        // falls back to GMT for an ID it does not recognise instead of failing.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(sourceDateTimeFormat);
        try {
            LocalDateTime dateTime = LocalDateTime.parse(sourceDate, formatter);
            TimeZone sourceZone = TimeZone.getTimeZone(sourceTimeZone);
            ZonedDateTime zonedDateTime = dateTime.atZone(sourceZone.toZoneId());
            formatter = DateTimeFormatter.ofPattern(targetDateTimeFormat);
            TimeZone targetZone = TimeZone.getTimeZone(targetTimeZone);
            zonedDateTime = zonedDateTime.withZoneSameInstant(targetZone.toZoneId());
            // Date-only input is formatted with up to the first 10 pattern characters, or the first 8
            // for a 14-character pattern. The zone shift still applies, so midnight can move to
            // the previous or next day.
            if (localDateFlag) {
                // 如果之前是没有时分秒的日期数据，则不进行时分秒替换
                formatter = DateTimeFormatter.ofPattern(targetDateTimeFormat.substring(0, Math.min(10, targetDateTimeFormat.length())));
                if (targetDateTimeFormat.length() == 14) {
                    formatter = DateTimeFormatter.ofPattern(targetDateTimeFormat.substring(0, 8));
                }
            }
            // toLocalDateTime keeps the target-zone wall time and drops the zone, so a target
            // pattern with zone or offset letters throws and ends up in the RuntimeException
            // wrapper rather than the catch below.
            return zonedDateTime.toLocalDateTime().format(formatter);
        } catch (DateTimeParseException e) {
            // 日期转换失败,返回原日期
            logger.info("========== dateTime formatter error: date:{}, sourceDateTimeFormat:{}, targetDateTimeFormat:{} ==========", sourceDate, sourceDateTimeFormat, targetDateTimeFormat);
            // On a parse failure the returned text is the padded input, so a date-only value comes
            // back with the added zero time rather than exactly as it was received.
            return sourceDate;
        }
    }
}
