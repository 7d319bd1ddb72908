package org.torraro.boot.docauth.domain.factory;

import io.pelnetro.core.oauth.DetailsHelper;
import org.torraro.boot.docauth.domain.vo.DimensionToken;
import org.torraro.boot.docauth.domain.vo.UserDocContext;

/**
 * Stand-in for the document-authorization context factory: joins a token with the signed-in user.
 */
public class UserDocContextFactory {

    public UserDocContext create(DimensionToken token) {
        return new UserDocContext(token, DetailsHelper.getUserDetails());
    }
}
