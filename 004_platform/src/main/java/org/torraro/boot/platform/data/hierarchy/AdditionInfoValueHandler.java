/*
 * Defines an ordered hook that lets an implementation rewrite the value and the meaning of a data
 * hierarchy entry for a given user and code. Both default methods return their own input
 * unchanged, so an implementation can override just one side.
 */
package org.torraro.boot.platform.data.hierarchy;

import io.pelnetro.core.oauth.CustomUserDetails;

import org.springframework.core.PriorityOrdered;

/**
 * 如果某些枚举值需要透出附加信息（数据显示），可以进行针对的重写。
 * 使用方法如下：
 *    1. 实现类为Bean
 *    2. valueHandler() / meaningHandler()
 *    3. getOrder()
 */
public interface AdditionInfoValueHandler extends PriorityOrdered {

    /**
     * 顺序；Order越小, 优先级越高; 默认值为0。
     *
     */
    @Override
    default int getOrder() {
        // Every handler that keeps this default shares order 0, so such handlers all have the same
        // priority.
        return 0;
    }

    /**
     * 赋值处理；默认直接透出。
     *
     */
    default String valueHandler(CustomUserDetails userDetails,
                                String dataHierarchyCode,
                                String dataHierarchyValue,
                                String dataHierarchyMeaning) {
        return dataHierarchyValue;
    }

    /**
     * 赋值处理；默认直接透出。
     *
     */
    default String meaningHandler(CustomUserDetails userDetails,
                                  String dataHierarchyCode,
                                  String dataHierarchyValue,
                                  String dataHierarchyMeaning) {
        return dataHierarchyMeaning;
    }
}
