/*
 * Builds handler chains from all ParamHandler beans in the Spring context. The list can be edited
 * first through removeHandler and insertHandler. Each create method then sorts the list by order,
 * may move one handler to a fixed slot, and copies it into a DefaultParamHandlerChainImpl with its
 * own StopWatch. The list is changed in place, so a second create call starts from the re-sorted
 * result of the first.
 */
package org.torraro.boot.interfaces.sdk.handler;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.torraro.boot.interfaces.sdk.handler.impl.CipherHandler;
import org.torraro.boot.interfaces.sdk.handler.impl.DefaultParamHandlerChainImpl;
import org.torraro.boot.interfaces.sdk.handler.impl.MappingClassHandler;
import org.springframework.util.StopWatch;

public class ParamHandlerFactory {

    private final List<ParamHandler> paramHandlerList;

    private ParamHandlerFactory() {
        Collection<ParamHandler> paramHandlers = ApplicationContextHelper.getContext().getBeansOfType(ParamHandler.class).values();
        // Copied into an ArrayList so removals, insertions and reordering don't touch the bean
        // map.
        paramHandlerList = new ArrayList<>(paramHandlers);
    }

    public static ParamHandlerFactory newInstance() {
        return new ParamHandlerFactory();
    }

    public ParamHandlerFactory removeHandler(Class<? extends ParamHandler> paramHandler) {
        // Matches only the exact runtime class, so subclasses of the given type stay in the list.
        paramHandlerList.removeIf(ele -> ele.getClass() == paramHandler);
        return this;
    }

    public int getHandlerIndex(Class<? extends ParamHandler> paramHandler) {
        Objects.requireNonNull(paramHandler, "paramHandler must not be null");
        int index = -1;
        for (int i = 0; i < paramHandlerList.size(); i++) {
            if (paramHandler == paramHandlerList.get(i).getClass()) {
                index = i;
                break;
            }
        }
        return index;
    }

    public ParamHandlerFactory insertHandler(ParamHandler paramHandler) {
        // Appended at the end; the sort in the next create call sets its place.
        paramHandlerList.add(paramHandler);
        return this;
    }

    public ParamHandlerChain createDefaultParamHandlerChain() {
        HandlerComparator.sortParamHandler(paramHandlerList);
        return new DefaultParamHandlerChainImpl(paramHandlerList.toArray(new ParamHandler[0]),
                new StopWatch("\u54cd\u5e94\u53c2\u6570\u5904\u7406\u5668\u94fe"));
    }

    public ParamHandlerChain createGroovyFirstParamHandlerChain() {
        HandlerComparator.sortParamHandler(paramHandlerList);
        // 将映射类处理器移到第三位
        paramHandlerList.add(2, paramHandlerList.remove(getHandlerIndex(MappingClassHandler.class)));
        return new DefaultParamHandlerChainImpl(paramHandlerList.toArray(new ParamHandler[0]),
                new StopWatch("\u8bf7\u6c42\u53c2\u6570\u5904\u7406\u5668\u94fe"));
    }

    public ParamHandlerChain createCipherFirstParamHandlerChain() {
        HandlerComparator.sortParamHandler(paramHandlerList);
        // 将加解密处理器移到第二位
        paramHandlerList.add(1, paramHandlerList.remove(getHandlerIndex(CipherHandler.class)));
        return new DefaultParamHandlerChainImpl(paramHandlerList.toArray(new ParamHandler[0]),
                new StopWatch("\u54cd\u5e94\u53c2\u6570\u5904\u7406\u5668\u94fe"));
    }
}
