/*
 * Defines an ordered hook for rewriting a data hierarchy entry's value and meaning, with the user,
 * the tenant id and the code in hand. Both default methods return their own input, so an
 * implementation can override just one and let the other pass through.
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
public interface DataHierarchyValueHandler extends PriorityOrdered {

    /**
     * 顺序；Order越小, 优先级越高; 默认值为0。
     *
     */
    @Override
    default int getOrder() {
        // Handlers that keep this default all share order 0; as a PriorityOrdered type, lower
        // values sort first under Spring ordering.
        return 0;
    }

    /**
     * 赋值处理；默认直接透出。
     *
     */
    default String valueHandler(CustomUserDetails userDetails,
                                long tenantId,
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
                                  long tenantId,
                                  String dataHierarchyCode,
                                  String dataHierarchyValue,
                                  String dataHierarchyMeaning) {
        return dataHierarchyMeaning;
    }
}
