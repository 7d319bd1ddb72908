package org.torraro.boot.interfaces.infra.utils;

import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.Objects;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.enums.PacketDataTypeEnum;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.internal.el.DefaultBindingContextBuilder;
import org.mule.runtime.core.internal.util.rx.ImmediateScheduler;
import org.mule.weave.v2.el.MuleServiceLevelModuleManager;
import org.mule.weave.v2.el.WeaveExpressionLanguage;
import org.mule.weave.v2.model.service.CharsetProviderService;
import org.mule.weave.v2.model.service.DefaultCharsetProviderService$;
import org.mule.weave.v2.model.service.DefaultSettingsService$;
import org.mule.weave.v2.model.service.SettingsService;
import org.mule.weave.v2.parser.phase.DefaultParsingContextSettings$;
import org.mule.weave.v2.parser.phase.ParsingContextSettings;

/**
 * Dataweave2.0 Transform conversion executor tool
 */
public final class TransformUtils {
    private static volatile WeaveExpressionLanguage weaveEngine;

    // Static block initialization
    static {
        if (weaveEngine == null) {
            synchronized (TransformUtils.class) {
                if (weaveEngine == null) {
                    final MuleServiceLevelModuleManager muleServiceLevelModuleManager = new MuleServiceLevelModuleManager();
                    CharsetProviderService charsetProviderService = DefaultCharsetProviderService$.MODULE$;
                    SettingsService settingsService = DefaultSettingsService$.MODULE$;
                    ParsingContextSettings parsingContextSettings = DefaultParsingContextSettings$.MODULE$;
                    weaveEngine = new WeaveExpressionLanguage(ImmediateScheduler.IMMEDIATE_SCHEDULER, charsetProviderService, muleServiceLevelModuleManager, settingsService, parsingContextSettings);
                }
            }
        }
    }

    /**
     * The script normalization program is responsible for auto-completing the problems of script formatting errors,
     * including the lack of spaces after separators, quotation marks, for parsing property names,
     * automatically filling in the problem of space loss of some keywords, and so on.
     *
     * @param transformScript transform script
     * @return script
     */
    public static String normalizeTransformScript(String transformScript) {
        // Remove trailing commas before a closing brace
        if (StringUtils.isNotEmpty(transformScript)) {
            transformScript = transformScript.replaceAll(",(?=})", "");
            // Default double quotation marks (") are supplemented for unquoted attribute names
            transformScript = transformScript.replaceAll("((?<!\\w)['\"]?)(_\\w+)(['\"]?)","\"$2\"");
            transformScript = transformScript.replace("%dw 2.0", "%dw 2.0 ");
            transformScript = transformScript.replace("output application/json", "output application/json ");
            transformScript = transformScript.replace("output application/xml", "output application/xml ");
            transformScript = transformScript.replace("---", "--- ");
        }
        return transformScript;
    }

    /**
     * use script to transform
     *
     * @param type           transform type
     * @param script         transform script
     * @param content        content
     * @return Transformed content
     */
    public static String transform(String type, String script, String content) {
        Objects.requireNonNull(type, "transform type must not be null");
        Objects.requireNonNull(script, "transform script must not be null");
        Objects.requireNonNull(content, "transform content must not be null");

        PacketDataTypeEnum packetDataType = EnumUtils.getEnum(PacketDataTypeEnum.class, type);
        Objects.requireNonNull(packetDataType, "invalid transform type, not supported yet");

        // Normalize transform script
        script = normalizeTransformScript(script);
        return transform(packetDataType, script, content);
    }

    /**
     * use script to transform
     *
     * @param packetDataType transform type
     * @param script         transform script
     * @param content        content
     * @return Transformed content（Parameter 'content' when 'script' is null）
     */
    public static String transform(PacketDataTypeEnum packetDataType, String script, String content) {
        if (script != null) {
            TypedValue<String> iv = packetDataType.convertToTypedValue(content);
            TypedValue<?> ov;
            try {
                CustomUserDetails userDetails = DetailsHelper.getUserDetails();
                BindingContext bindingContext = new DefaultBindingContextBuilder()
                        .addBinding("payload", iv)
                        .addBinding("userDetails", new TypedValue(Objects.isNull(userDetails) ? "{}" : userDetails.toJSONString(), DataType.JSON_STRING))
                        .build();
                ov = weaveEngine.evaluate(script, bindingContext);
            } catch (Exception e) {
                throw new IllegalArgumentException("script evaluate error, cause: " + e.getMessage(), e);
            }
            return packetDataType.convertByTypedValue((TypedValue<String>) ov);
        }
        return content;
    }

    private TransformUtils() {
        throw new UnsupportedOperationException("do not instantiate utilities");
    }
}
