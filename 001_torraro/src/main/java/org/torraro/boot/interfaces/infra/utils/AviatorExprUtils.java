package org.torraro.boot.interfaces.infra.utils;

import com.googlecode.aviator.AviatorEvaluator;

import java.util.Map;

/**
 * Aviator 表达式工具
 */
public class AviatorExprUtils {

    private AviatorExprUtils() {
    }

    /**
     * 以给定变量计算表达式, 编译结果按表达式缓存
     *
     * @param expression 表达式
     * @param env        变量
     * @return 计算结果
     */
    public static Object execute(String expression, Map<String, Object> env) {
        return AviatorEvaluator.execute(expression, env, true);
    }
}
