/*
 * Helpers for HTTP responses: deciding whether a body is a file download, deriving an extension
 * from the content type, and deriving a file name from the Content-Disposition header, plus a
 * shared Jackson ObjectMapper. isFile and getFileName both copy the headers into a
 * case-insensitive map, so any header capitalisation matches the lowercase dispositionKey. isFile
 * also reads InterfaceClientProperties from the Spring context, so that context must be set up
 * before it is called.
 */
package org.torraro.integration.sdk.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tika.mime.MimeTypes;
import org.torraro.boot.interfaces.infra.properties.InterfaceClientProperties;
import org.torraro.integration.sdk.autoconfigure.ApplicationContextHolder;

/**
* 返回值处理工具
*/
public class ResponseUtils {
    
	//文件类型跳过Entity解析
    public static String dispositionKey = "content-disposition";
    
    public static String attachmentKey = "attachment";

    /**
     * The static block sets this mapper to the JVM default time zone, so dates follow the host
     * rather than Jackson's UTC default.
     */
    static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.setTimeZone(TimeZone.getDefault());
    }

    public static ObjectMapper getObjectMapper() {
        return mapper;
    }

    public static Boolean isMessage1(List<String> messageTypes, String type) {
        boolean flag = false;
        for (int i = 0; i < messageTypes.size(); i++) {
            String msType = messageTypes.get(i);
            // Only type is lowercased, so entries in messageTypes must already be lowercase to
            // match. An empty list gives false.
            flag = type.toLowerCase().contains(msType);
            if (flag) {
                break;
            }
        }
        return flag;
    }
    
    public static Boolean isFile(Map<String, ? extends Object> headers, Boolean transmissionFileFlag) {
        
        boolean flag = false;
        Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        map.putAll(headers);
        final InterfaceClientProperties clientProperties =
                        ApplicationContextHolder.getContext().getBean(InterfaceClientProperties.class);
        final Boolean isForceConvertFileDownloadEnabled = Optional
                        .ofNullable(clientProperties).map(InterfaceClientProperties::isForceConvertFileDownloadEnabled)
                        .orElse(false);
        // With the property off or absent, the header is ignored and transmissionFileFlag alone
        // decides; a null flag counts as false.
        if (isForceConvertFileDownloadEnabled) {
            if (map.get(dispositionKey) != null) {
                String dispositionValue = (String) map.get(dispositionKey);
                flag = dispositionValue.toLowerCase().contains(attachmentKey);
            }
        }

        if (!flag) {
            flag = BooleanUtils.toBoolean(transmissionFileFlag);
        }

        return flag;
    }
    
    public static String fileExtension(String contentType) {
        String ext = null;
        if (StringUtils.isBlank(contentType)) {
            return null;
        }

        try {
            // Drops parameters, e.g. "application/pdf; charset=UTF-8" becomes "application/pdf".
            // Because the check is indexOf > 0, a value starting with ';' is left as is.
            if (contentType.indexOf(";") > 0) {
                contentType = contentType.substring(0, contentType.indexOf(";"));
            }
            MimeTypes allTypes = MimeTypes.getDefaultMimeTypes();
            // Tika's extension includes its leading dot, which is why getFileName appends it
            // directly. Tika exceptions are rethrown unchecked.
            ext = allTypes.forName(contentType).getExtension();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ext;
    }
    
    public static String getFileName(String contentTypeValue, Map<String, ? extends Object> headers) {
        Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        map.putAll(headers);
        String fileName;
        String ext = StringUtils.defaultString(ResponseUtils.fileExtension(contentTypeValue));
        if (map.get(dispositionKey) != null) {
            String dispositionValue = (String) map.get(dispositionKey);
            // Takes everything after the last '=' and strips quotes and spaces, so 'attachment;
            // filename="a.xlsx"' gives a.xlsx. A name without a dot gets the content-type
            // extension appended.
            fileName = StringUtils.strip(dispositionValue.substring(dispositionValue.lastIndexOf("=") + 1), "\" ");
            if (fileName.lastIndexOf(".") < 0)
                fileName += ext;
        } else {
            fileName = "response" + ext;
        }
        return fileName;
    }
}
