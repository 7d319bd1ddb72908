package org.torraro.core.algorithm.tree;

import java.util.List;

/**
 * Stand-in for the framework's tree node: a node that holds its children.
 */
public interface Child<T> {

    List<T> getChildren();
}
