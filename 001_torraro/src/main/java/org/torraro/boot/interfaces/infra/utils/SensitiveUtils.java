/*
 * Desensitizes string values by a rule: masking a position range, replacing listed sensitive
 * words, hashing, nulling or truncating. desensitize works out a start and end index with
 * getStartEnd, then dispatches on the rule's way to mask, replaceWord or hash. Word replacement
 * builds a character trie from a JSON word list in dfaMap, scans the text with matchWords through
 * checkWord and replaces the words found, longest first. getMaskNum caps every mask run at
 * MASK_NUM repetitions of the mask string.
 */
package org.torraro.boot.interfaces.infra.utils;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.domain.vo.DesensitizeRuleVO;
import org.torraro.boot.interfaces.infra.enums.DesensitizeWayEnum;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.redis.RedisHelper;

public class SensitiveUtils {
    /**
     * Key stored in each trie node, holding the flag that says whether a word ends at that node.
     */
    private static final String FIELD_IS_END = "isEnd";
    private static final String REPLACE_STR = "";
    /**
     * Upper bound on how many times the mask string is repeated.
     */
    private static final Integer MASK_NUM = 10;
    /**
     * * 构建map
     *
     * @param sensitiveJson 敏感词json
     * @return 返回关键词汇的map
     */
    public static HashMap<String, Object> dfaMap(String sensitiveJson) {
        // An empty JSON string yields null rather than an empty trie.
        if (StringUtils.isEmpty(sensitiveJson)) {
            return null;
        }
        String nowChar;
        // The JSON list is parsed through the RedisHelper bean taken from the Spring context, so
        // this needs a running application context.
        RedisHelper redisHelper = ApplicationContextHelper.getContext().getBean(RedisHelper.class);
        List<String> strList = redisHelper.fromJsonList(sensitiveJson, String.class);
        //* 去重
        Set<String> set = strList.stream().collect(Collectors.toSet());
        //* 生成关键词字典库
        HashMap<String, Object> map = new HashMap<>(set.size());
        // Each word walks down from the root, one single-character key per level, creating missing
        // nodes. Example: the words ab and abc give root, a, b (end), c (end).
        for (String key : set) {
            HashMap<String, Object> nowMap = map;
            for (int i = 0; i < key.length(); i++) {
                //* 转换成字符串
                nowChar = String.valueOf(key.charAt(i));
                HashMap<String, Object> tempMap = (HashMap<String, Object>) nowMap.get(nowChar);
                //* 如果该map不存在,则新建并存入
                if (tempMap == null) {
                    tempMap = new HashMap<>();
                    nowMap.put(nowChar, tempMap);
                }
                nowMap = tempMap;
                //* 如果当前字已是敏感词结尾,则保留标志位
                if (nowMap.containsKey(FIELD_IS_END) && nowMap.get(FIELD_IS_END).equals(BaseConstants.Flag.YES)) {
                    continue;
                }
                if (i != key.length() - 1) {
                    //* 设置标志位 否
                    nowMap.put(FIELD_IS_END, BaseConstants.Flag.NO);
                } else {
                    //* 设置标志位 是
                    nowMap.put(FIELD_IS_END, BaseConstants.Flag.YES);
                }
            }
        }
        return map;
    }

    /**
     * Tries each start position and records the word found there, then skips past it so found
     * words never overlap. Example: word ab, text xaby: at 0 nothing matches, at 1 matchWords
     * returns 2, ab is added and the scan resumes at 3.
     */
    public static Set<String> checkWord(String string, String sensitiveStr) {
        HashMap<String, Object> map = dfaMap(sensitiveStr);
        Set<String> set = new HashSet<>();
        int length;
        for (int i = 0; i < string.length(); i++) {
            // 存在非法敏感词汇
            length = matchWords(string, i, map);
            if (length > 0) {
                set.add(string.substring(i, i + length));
                i = i + length - 1;
            }
        }
        return set;
    }

    @SuppressWarnings(value = "unchecked")
    public static int matchWords(String string, int beginIndex, HashMap<String, Object> map) {
        int nowLength = 0;
        int resultLength = 0;
        String nowChar;
        HashMap<String, Object> nowMap = map;
        for (int i = beginIndex; i < string.length(); i++) {
            nowChar = String.valueOf(string.charAt(i));
            nowMap = (HashMap<String, Object>) nowMap.get(nowChar);
            // 不为非法敏感词汇，直接跳出
            if (nowMap == null) {
                break;
            } else {
                // * 如果找到该敏感词，直接返回
                nowLength++;
                if (BaseConstants.Flag.YES.equals(nowMap.get(FIELD_IS_END))) {
                    resultLength = nowLength;
                    break;
                }
            }
        }
        return resultLength;
    }

    /**
     * Without a configured count the mask is as long as the word; either way it is capped at
     * MASK_NUM, e.g. a 14-character word gives 10.
     */
    public static Integer getMaskNum(Integer maskNum, String word) {
        if (Objects.isNull(maskNum)) {
            maskNum = word.length();
        }
        if (maskNum > MASK_NUM) {
            maskNum = MASK_NUM;
        }
        return maskNum;
    }


    /**
     * * 替换敏感词
     *
     * @param txt 文本
     * @return 返回替换后文本
     */
    public static String replaceWord(StringBuilder txt, String sensitiveStr, String maskStr, Integer maskNum) {
        if (StringUtils.isEmpty(maskStr)) {
            maskStr = REPLACE_STR;
        }
        String resultTxt = txt.toString();
        Set<String> set = checkWord(resultTxt, sensitiveStr);
        // 长词先替换, 以免其中的短词先被替换后长词的其余部分未脱敏
        for (String word : set.stream().sorted(Comparator.comparingInt(String::length).reversed()).collect(Collectors.toList())) {
            Integer wordMaskNum = getMaskNum(maskNum, word);
            // String.replace changes every occurrence of the word, not only the positions
            // checkWord found.
            resultTxt = resultTxt.replace(word, StringUtils.repeat(maskStr, wordMaskNum));
        }
        return resultTxt;
    }

    /**
     * 脱敏 用指定maskStr从start到end位置进行脱敏处理
     *
     * @param txt     文本
     * @param maskStr 指定字符串
     * @param start   开始位置
     * @param end     结束位置
     * @return 处理后的文本
     */
    public static String mask(StringBuilder txt, String maskStr, Integer maskNum, Integer start, Integer end) {
        // Replaces txt from start to end with the mask string repeated maskNum times (default end
        // minus start, capped at ten), changing the passed builder in place. A null start means 0,
        // and a null or too large end means the text length; if end is below start the text is
        // returned unchanged. Example: abcdef, start 1, end 4, mask * and no count give a***ef.
        if (StringUtils.isEmpty(maskStr)) {
            maskStr = REPLACE_STR;
        }
        StringBuilder resultTxt = txt;
        if (StringUtils.isNotEmpty(resultTxt)) {
            if (Objects.isNull(start)) {
                start = 0;
            }
            if (Objects.isNull(end)) {
                end = txt.length();
            }
            if (end > txt.length()) {
                end = txt.length();
            }
            if (end >= start) {
                String outTxt = resultTxt.substring(start, end);
                maskNum = getMaskNum(maskNum, outTxt);
                resultTxt = txt.replace(start, end, StringUtils.repeat(maskStr, maskNum));
            }
        }
        return resultTxt.toString();
    }

    /**
     * 散列处理
     *
     * @param txt 文本
     * @return 处理后的文本
     */
    public static String hash(StringBuilder txt) {
        // Returns the decimal String.hashCode of the text, or null for an empty builder; equal
        // texts always give equal values.
        String resultTxt = null;
        if (StringUtils.isNotEmpty(txt)) {
            resultTxt = txt.toString();
            resultTxt = String.valueOf(resultTxt.hashCode());
        }
        return resultTxt;
    }

    /**
     * Narrows the default range 0 to length, for the MASK and TRUNCATION ways only. FRONT sets the
     * start to maskStart, BEHIND pulls the end back by maskEnd characters, and MIDDLE does both.
     * Example: length 11, MIDDLE, maskStart 3, maskEnd 4 give the range 3 to 7. The passed array
     * is changed and returned.
     */
    public static Integer[] getStartEnd(Integer[] startEnd, DesensitizeRuleVO desensitizeRuleVO) {
        if (DesensitizeWayEnum.TRUNCATION.equals(desensitizeRuleVO.getDesensitizeWay()) || DesensitizeWayEnum.MASK.equals(desensitizeRuleVO.getDesensitizeWay())) {
            switch (desensitizeRuleVO.getDesensitizeType()) {
                case FRONT:
                    if (Objects.nonNull(desensitizeRuleVO.getMaskStart())) {
                        startEnd[0] = desensitizeRuleVO.getMaskStart();
                    }
                    break;
                case MIDDLE:
                    if (Objects.nonNull(desensitizeRuleVO.getMaskStart())) {
                        startEnd[0] = desensitizeRuleVO.getMaskStart();
                    }
                    if (Objects.nonNull(desensitizeRuleVO.getMaskEnd())) {
                        startEnd[1] = startEnd[1] - desensitizeRuleVO.getMaskEnd();
                    }
                    break;
                case BEHIND:
                    if (Objects.nonNull(desensitizeRuleVO.getMaskEnd())) {
                        startEnd[1] = startEnd[1] - desensitizeRuleVO.getMaskEnd();
                    }
                    break;
                default:
                    break;
            }
        }
        return startEnd;
    }
    /**
     * 脱敏
     *
     * @param value            value
     * @param desensitizeRuleVO 规则
     * @return 脱敏后的value
     */
    public static String desensitize(String value, DesensitizeRuleVO desensitizeRuleVO) {
        // Without a rule, a way or a non-empty value, the value is returned as given.
        if (Objects.nonNull(desensitizeRuleVO) && Objects.nonNull(desensitizeRuleVO.getDesensitizeWay()) && StringUtils.isNotEmpty(value)) {
            StringBuilder sb = new StringBuilder(value);
            String maskStr = desensitizeRuleVO.getMaskStr();
            Integer maskNum = desensitizeRuleVO.getMaskNum();
            Integer[] startEnd = {0, sb.length()};
            startEnd = getStartEnd(startEnd, desensitizeRuleVO);
            switch (desensitizeRuleVO.getDesensitizeWay()) {
                case MASK:
                     value = mask(sb,  maskStr,  maskNum, startEnd[0], startEnd[1]);
                    break;
                case SENSITIVE:
                    if (StringUtils.isNotEmpty(desensitizeRuleVO.getSensitiveStr())) {
                        // SENSITIVE ignores the computed range and works on the whole text.
                        value = replaceWord(sb, desensitizeRuleVO.getSensitiveStr(), maskStr, maskNum);
                    }
                    break;
                case HASH:
                    value = hash(sb);
                    break;
                case REPLACE:
                    // REPLACE clears the value entirely.
                    value = null;
                    break;
                case TRUNCATION:
                    // Truncation calls mask over the same range with no mask string and no count.
                    value = mask(sb, "",  null, startEnd[0], startEnd[1]);
                    break;
                default:
                    break;
            }
        }
        return value;
    }
}
