/*
 * Turns HTML-escaped text into plain text by passing it through an OWASP sanitizer policy and then
 * unescaping the result.
 */
package org.torraro.integration.sdk.util;

import org.apache.commons.lang.StringEscapeUtils;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

public class Html2TextUtil {

    public static final String SING  = "&lt;";

    private Html2TextUtil () {}

    public static String toPlainText(String html) {
        if (html == null) {
            return "";
        }

        // Input without an escaped '<' is returned unchanged and never reaches the sanitizer.
        if (!html.contains(SING)) {
            return html;
        }
        //使用安全的html规则去清理危险的内容
        PolicyFactory policyFactory = new HtmlPolicyBuilder().toFactory();
        // A builder with nothing allowed yields a policy that drops every tag.
        String plainText = policyFactory.sanitize(html);

        // trim后还原转义字符，并将连续的不间断空格(&nbsp;)统一替换为普通空格
        return StringEscapeUtils.unescapeHtml(plainText.trim()).replaceAll("\\u00A0+", " ");
    }

}
