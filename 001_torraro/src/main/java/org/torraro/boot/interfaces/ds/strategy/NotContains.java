/*
 * Reuses the LIKE '%value%' construction of Contains and sets the NOT flag through its hook,
 * producing column NOT LIKE '%value%'.
 */
package org.torraro.boot.interfaces.ds.strategy;

import net.sf.jsqlparser.expression.operators.relational.LikeExpression;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

/**
 * 不包含操作
 */
@Component
public class NotContains extends Contains {

    @Override
    protected void notContains(LikeExpression likeExpression) {
        likeExpression.setNot(true);
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.NOT_CONTAINS;
    }
}
