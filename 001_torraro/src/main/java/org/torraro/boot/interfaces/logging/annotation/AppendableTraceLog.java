package org.torraro.boot.interfaces.logging.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记该方法需要进行流程流水追踪启用
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AppendableTraceLog {

    /**
     * @return 接口调用来源编码
     */
    String sourceCode();

    /**
     * @return 接口调用来源名称
     */
    String sourceName();
}
