/*
 * Collects every Spring bean that implements SqlParserStatementBuilder once the bean finishes
 * initialization. Each builder is kept in a map keyed by the ExecutionType it reports, and callers
 * fetch a builder by that type.
 */
package org.torraro.boot.interfaces.ds.statement;

import java.util.concurrent.ConcurrentHashMap;

import org.torraro.boot.interfaces.ds.enums.ExecutionType;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SqlParserStatementBuilderManager implements BeanPostProcessor {

    /**
     * Holds one builder per ExecutionType. Post-processing and lookups may run on different
     * threads, hence the concurrent map.
     */
    private final ConcurrentHashMap<ExecutionType, SqlParserStatementBuilder> builders = new ConcurrentHashMap<>(8);

    public void registerStatementBuilder(SqlParserStatementBuilder sqlParserStatementBuilder) {
        // putIfAbsent keeps the first builder seen for a type. A later bean that reports the same
        // type is silently ignored.
        builders.putIfAbsent(sqlParserStatementBuilder.statementExecutionType(), sqlParserStatementBuilder);
    }

    public SqlParserStatementBuilder loadBuilder(ExecutionType executionType) {
        // The identity remapping returns the stored builder unchanged, or null when no builder
        // reported that type.
        return builders.computeIfPresent(executionType, (k, v) -> v);
    }

    @Nullable
    @Override
    public Object postProcessAfterInitialization(@NonNull Object bean, @NonNull String beanName) throws BeansException {
        if (bean instanceof SqlParserStatementBuilder) {
            final SqlParserStatementBuilder sqlParserStatementBuilder = (SqlParserStatementBuilder) bean;
            this.registerStatementBuilder(sqlParserStatementBuilder);
        }
        return bean;
    }
}
