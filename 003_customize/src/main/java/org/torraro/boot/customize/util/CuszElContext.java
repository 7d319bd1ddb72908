/*
 * Holds one resolver, fixed at construction, and hands it to EL on every request. Because the
 * function and variable mappers are null, every name in an expression must be answered by that
 * resolver.
 */
package org.torraro.boot.customize.util;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.VariableMapper;

/**
 * EL上下文: resolves names with the given resolver only; no functions, no variables.
 */
public class CuszElContext extends ELContext {

    private final ELResolver elResolver;

    public CuszElContext(ELResolver elResolver) {
        this.elResolver = elResolver;
    }

    @Override
    public ELResolver getELResolver() {
        return elResolver;
    }

    @Override
    public FunctionMapper getFunctionMapper() {
        return null;
    }

    @Override
    public VariableMapper getVariableMapper() {
        return null;
    }
}
