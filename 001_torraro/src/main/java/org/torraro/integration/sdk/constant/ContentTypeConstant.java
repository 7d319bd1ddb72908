package org.torraro.integration.sdk.constant;

import java.io.Serializable;

import org.apache.http.Consts;
import org.apache.http.annotation.Contract;
import org.apache.http.annotation.ThreadingBehavior;
import org.apache.http.entity.ContentType;

/**
 * 定义一些内容类型
 *
 */
@Contract(threading = ThreadingBehavior.IMMUTABLE)
public final class ContentTypeConstant implements Serializable {

    /**
     * SOAP 的内容类型
     */
    public static final ContentType APPLICATION_SOAP_XML =
            ContentType.create("application/soap+xml", Consts.UTF_8);

    /**
     * SOAP 的内容类型
     */
    public static final ContentType TEXT_XML =
            ContentType.create("text/xml", Consts.UTF_8);

}
