package org.torraro.boot.customize.service;

/**
 * 字段校验上下文: the caller's own check of a field, with the object it checks.
 */
public class ValidContext {
    private ValidFunction validFunction;
    private Object context;

    public ValidFunction getValidFunction() {
        return validFunction;
    }

    public void setValidFunction(ValidFunction validFunction) {
        this.validFunction = validFunction;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    @FunctionalInterface
    public interface ValidFunction {
        /**
         * @return false when the field fails the check
         */
        boolean valid(String fieldCode, Object context);
    }
}
