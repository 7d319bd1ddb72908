package org.torraro.starter.interfaces.assertion;

import org.torraro.starter.interfaces.assertion.model.HttpAssertion;
import org.torraro.starter.interfaces.assertion.model.HttpResponseData;

/**
 * Stand-in for the framework's check of one assertion subject against a third-party answer.
 */
public interface HttpAssertHandle {

    boolean doAssert(HttpResponseData<?> responseData, HttpAssertion assertion);
}
