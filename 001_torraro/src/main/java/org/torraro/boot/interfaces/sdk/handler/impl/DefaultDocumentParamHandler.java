/*
 * Fills a request with the default values of required parameters documented for the called
 * interface, and later forces documented headers onto the response. All of this runs only when
 * InvokeProperties enables document parameter merge. On the request side, the cached parameter
 * list is narrowed to the current interface id. Its required REQ entries are merged into the
 * header, path, query and form-body maps without overwriting non-empty values, and FILE entries
 * are downloaded into multipart files. The fetched list is kept in a per-thread holder; the
 * response side reads it, applies RESP headers and clears it, so the request step must run on a
 * thread before its matching response step.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.torraro.boot.file.FileClient;
import org.torraro.boot.interfaces.infra.properties.InvokeProperties;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.DocumentDTO;
import org.torraro.boot.interfaces.sdk.dto.DocumentParamDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.ParamHandler;
import org.torraro.boot.interfaces.sdk.util.InputStreamMultipartFile;
import org.torraro.common.TorraRoService;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.message.MessageAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class DefaultDocumentParamHandler implements ParamHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDocumentParamHandler.class);
    /**
     * This holds the per-thread list fetched on the request side, which doHandlerResponse reads
     * back on the same thread. It starts as an empty list, so a response with no prior set skips
     * the header work.
     */
    private static final ThreadLocal<List<DocumentParamDTO>> DOCUMENT_PARAM_CACHE = ThreadLocal.withInitial(Lists::newArrayList);

    @Autowired
    private FileClient fileClient;
    @Autowired
    private InvokeProperties invokeProperties;
    @Autowired
    private InterfaceServerCacheHelper interfaceServerCacheHelper;

    @Override
    public void doHandlerRequest(Long tenantId, String namespace, String serverCode, String interfaceCode, RequestPayloadDTO requestPayloadDTO, DefaultParamHandlerChainImpl defaultParamHandlerChain, ApiInvokeContext apiInvokeContext) {
        // With no properties bean, or with the merge switch off, the handler only passes control
        // on; the response side follows the same rule.
        if (this.invokeProperties == null || !this.invokeProperties.isEnableDocParamMerge()) {
            defaultParamHandlerChain.doHandleRequest(tenantId, namespace, serverCode, interfaceCode, requestPayloadDTO, apiInvokeContext);
        } else {
            final List<DocumentParamDTO> documentParam = this.interfaceServerCacheHelper.fetchAllParam(tenantId, namespace, serverCode, interfaceCode);
            // Entries whose interface id differs from the context's interface id are dropped here.
            // Only the remaining entries drive the request-side defaults.
            final List<DocumentParamDTO> selfDocumentParam = filterSelfDocumentParam(documentParam, apiInvokeContext);
            if (CollectionUtils.isNotEmpty(selfDocumentParam)) {
                // The unfiltered list is stored, so the response step works on every fetched
                // entry, not just the current interface's. Nothing is stored when no entry
                // matches.
                DOCUMENT_PARAM_CACHE.set(documentParam);
                // 设置必输的Header数据
                List<DocumentParamDTO> defaultHeader = findRequiredDocumentParamByType("HEADER", selfDocumentParam);
                // changeMapType may return a new map object. The setter stores it back before
                // defaults are written through the getter, so the writes land on the map the
                // payload holds.
                if (CollectionUtils.isNotEmpty(defaultHeader)) {
                    requestPayloadDTO.setHeaderParamMap(changeMapType(requestPayloadDTO.getHeaderParamMap()));
                    for (DocumentParamDTO documentParamDTO : defaultHeader) {
                        // setMapParam keeps any value the caller already supplied; only missing or
                        // empty entries take the documented default.
                        setMapParam(requestPayloadDTO.getHeaderParamMap(), documentParamDTO.getParamName(), documentParamDTO.getDefaultValue());
                    }
                }
                // 设置必输的Path数据
                final List<DocumentParamDTO> defaultPath = findRequiredDocumentParamByType("PATH", selfDocumentParam);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("&& defaultPath:({})", defaultPath);
                }
                if (CollectionUtils.isNotEmpty(defaultPath)) {
                    requestPayloadDTO.setPathVariableMap(changeMapType(requestPayloadDTO.getPathVariableMap()));
                    for (DocumentParamDTO documentParamDTO : defaultPath) {
                        setMapParam(requestPayloadDTO.getPathVariableMap(), documentParamDTO.getParamName(), documentParamDTO.getDefaultValue());
                    }
                }
                // 设置必输的Query数据
                final List<DocumentParamDTO> reqPath = findRequiredDocumentParamByType("GET", selfDocumentParam);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("&& reqPath:({})", reqPath);
                }
                // Query defaults are the required REQ entries whose param type is GET.
                if (CollectionUtils.isNotEmpty(reqPath)) {
                    requestPayloadDTO.setRequestParamMap(changeMapType(requestPayloadDTO.getRequestParamMap()));
                    for (DocumentParamDTO documentParamDTO : reqPath) {
                        setMapParam(requestPayloadDTO.getRequestParamMap(), documentParamDTO.getParamName(), documentParamDTO.getDefaultValue());
                    }
                }
                // 设置Form-Data 数据
                final DocumentDTO documentDTO = this.interfaceServerCacheHelper.fetchDoc(tenantId, namespace, serverCode, interfaceCode, DocumentDTO.class);
                if (documentDTO != null) {
                    // A raw flag of YES replaces the declared MIME type with raw. That matches
                    // neither form type below, so no body defaults are applied in that case.
                    final String reqMimeType = BaseConstants.Flag.YES.equals(documentDTO.getReqRawFlag())
                            ? "raw" : documentDTO.getReqMimeType();
                    final List<DocumentParamDTO> bodyParamList = findRequiredDocumentParamByType("BODY", selfDocumentParam);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("&& bodyParamList:({})", bodyParamList);
                    }
                    // The filter ignores each item and tests only the MIME type. Either every
                    // required BODY param passes (multipart/form-data or
                    // application/x-www-form-urlencoded) or none does. Survivors are grouped by
                    // value type, which must be non-null because groupingBy rejects null keys.
                    final Map<String, List<DocumentParamDTO>> legalBody = bodyParamList.stream()
                            .filter(item -> "multipart/form-data".equals(reqMimeType) || "application/x-www-form-urlencoded".equals(reqMimeType))
                            .collect(Collectors.groupingBy(DocumentParamDTO::getParamValueType));
                    List<DocumentParamDTO> fileBody = legalBody.get("FILE");
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("&& fileBody:({})", fileBody);
                    }
                    if (CollectionUtils.isNotEmpty(fileBody)) {
                        // An existing multipart map is reused; otherwise an empty TreeMap is
                        // attached to the payload.
                        requestPayloadDTO.setMultipartFileMap(Optional.ofNullable(requestPayloadDTO.getMultipartFileMap()).orElse(new TreeMap<>()));
                        for (DocumentParamDTO file : fileBody) {
                            // computeIfAbsent downloads a file only when no part of that name is
                            // present, so files the caller supplied win. The long-text default is
                            // the file reference: it gives the part's file name and is downloaded
                            // from the interface bucket under the param's own tenant. The content
                            // type is the request's media type, or application/octet-stream when
                            // that is null.
                            requestPayloadDTO.getMultipartFileMap().computeIfAbsent(
                                    file.getParamName(),
                                    key -> InputStreamMultipartFile.create(
                                            this.fileClient.getFileName(file.getDefaultValueLongtext()),
                                            Optional.ofNullable(requestPayloadDTO.getMediaType()).orElse(ContentType.DEFAULT_BINARY.getMimeType()),
                                            this.fileClient.downloadFile(file.getTenantId(), TorraRoService.Interface.BUCKET_NAME, file.getDefaultValueLongtext())
                                    )
                            );
                        }
                    }
                    // STRING form fields take their default from the long-text value, not from the
                    // short default used for header, path and query.
                    if (CollectionUtils.isNotEmpty(legalBody.get("STRING"))) {
                        requestPayloadDTO.setBodyParamMap(changeMapType(requestPayloadDTO.getBodyParamMap()));
                        for (DocumentParamDTO fd : legalBody.get("STRING")) {
                            setMapParam(requestPayloadDTO.getBodyParamMap(), fd.getParamName(), fd.getDefaultValueLongtext());
                        }
                    }
                }
            }
            // Control passes on whether or not any defaults were applied.
            defaultParamHandlerChain.doHandleRequest(tenantId, namespace, serverCode, interfaceCode, requestPayloadDTO, apiInvokeContext);
        }
    }

    @Override
    public void doHandlerResponse(Long tenantId, String namespace, String serverCode, String interfaceCode, ResponsePayloadDTO responsePayloadDTO, DefaultParamHandlerChainImpl defaultParamHandlerChain, ApiInvokeContext apiInvokeContext) {
        if (this.invokeProperties == null || !this.invokeProperties.isEnableDocParamMerge()) {
            defaultParamHandlerChain.doHandleResponse(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, apiInvokeContext);
        } else {
            // This is the list the request step stored on this thread, or the empty initial list
            // if nothing was stored.
            final List<DocumentParamDTO> documentParamDTOS = DOCUMENT_PARAM_CACHE.get();
            if (CollectionUtils.isNotEmpty(documentParamDTOS)) {
                // 处理响应头
                List<DocumentParamDTO> documentParams = findRequiredDocumentParamByType("HEADER", "RESP", documentParamDTOS);
                if (CollectionUtils.isNotEmpty(documentParams)) {
                    // A missing response header map is replaced by an empty TreeMap and stored
                    // back before the overrides.
                    Map<String, Object> headers = Optional.ofNullable(responsePayloadDTO.getTargetResponseHeaders()).orElse(new TreeMap<>());
                    responsePayloadDTO.setTargetResponseHeaders(headers);
                    for (DocumentParamDTO documentParamDTO : documentParams) {
                        // Unlike on the request side, documented response headers replace whatever
                        // value the target returned.
                        overrideMapParam(responsePayloadDTO.getTargetResponseHeaders(), documentParamDTO.getParamName(), documentParamDTO.getDefaultValue());
                    }
                    // The first header whose name equals Content-Type ignoring case sets the media
                    // type, and a null value sets it to null. For example, {content-type:
                    // text/xml} gives text/xml. Without such a header the media type is left
                    // untouched.
                    final Optional<Map.Entry<String, Object>> contentTypeOp = responsePayloadDTO.getTargetResponseHeaders().entrySet().stream().filter(entry -> StringUtils.equalsIgnoreCase("Content-Type", entry.getKey())).findFirst();
                    contentTypeOp.ifPresent(stringObjectEntry -> responsePayloadDTO.setMediaType(
                            Optional.ofNullable(stringObjectEntry.getValue()).map(Object::toString).orElse(null)
                    ));
                }
            }
            // The list is cleared before passing on, so a later call on this thread starts again
            // from the empty initial list.
            clearDocumentParamsCache();
            defaultParamHandlerChain.doHandleResponse(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, apiInvokeContext);
        }
    }

    @Override
    public int getOrder() {
        // Order 0, below the 4 and Integer.MAX_VALUE returned by the other handlers here.
        return 0;
    }

    @Override
    public String name() {
        return "报文文档参数处理";
    }

    /**
     * Request-side shortcut that fixes the action type to REQ.
     */
    protected List<DocumentParamDTO> findRequiredDocumentParamByType(String type, List<DocumentParamDTO> documentParamDTOS) {
        return findRequiredDocumentParamByType(type, "REQ", documentParamDTOS);
    }

    /**
     * Keeps non-null entries whose required flag is YES and whose param type and action type
     * exactly equal the arguments. A null or empty input yields the immutable empty list;
     * otherwise the result is a new list.
     */
    protected List<DocumentParamDTO> findRequiredDocumentParamByType(String type, String actionType, List<DocumentParamDTO> documentParamDTOS) {
        if (CollectionUtils.isEmpty(documentParamDTOS)) {
            return Collections.emptyList();
        }
        final List<DocumentParamDTO> result = documentParamDTOS.stream()
                .filter(
                        item -> Objects.nonNull(item)
                                && Objects.equals(BaseConstants.Flag.YES, item.getRequiredFlag())
                                && Objects.equals(type, item.getParamType())
                                && Objects.equals(actionType, item.getActionType())
                ).collect(Collectors.toList());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Param Type [{}], Default Required Document Param Size：{}", type, result.size());
        }
        return result;
    }

    /**
     * Public and static so that code outside a handler instance can also drop the current thread's
     * list.
     */
    public static void clearDocumentParamsCache() {
        DOCUMENT_PARAM_CACHE.remove();
    }

    protected List<DocumentParamDTO> filterSelfDocumentParam(List<DocumentParamDTO> documentParam, ApiInvokeContext apiInvokeContext) {
        // A null or empty input returns a new empty list before the context is read.
        if (CollectionUtils.isEmpty(documentParam)) {
            return new ArrayList<>();
        }
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        // The context must hold an interface; otherwise Assert throws IllegalArgumentException
        // with the localized cache-invalid message.
        Assert.notNull(interfaceDTO, MessageAccessor.getMessage("error.hitf.interface.cache.invalid").desc());
        // Interface ids are compared with Objects.equals, so an entry with a null id matches only
        // when the context's id is also null.
        return documentParam.stream()
                .filter(item -> Objects.equals(item.getInterfaceId(), interfaceDTO.getInterfaceId()))
                .collect(Collectors.toList());
    }

    /**
     * 修改Map类型
     *
     * @param map 待修改的Map
     * @param <T> 映射泛型
     * @return 修改后Map
     */
    private <T> Map<String, T> changeMapType(Map<String, T> map) {
        // A null map becomes an empty TreeMap.
        if (Objects.isNull(map)) {
            return new TreeMap<>();
        }
        // An IdentityHashMap is returned as is, because copying it into a TreeMap would merge keys
        // that are equal strings held as distinct objects.
        if (map instanceof IdentityHashMap) {
            return map;
        }
        // Any other map type is copied into a key-sorted TreeMap, so the caller must store the
        // returned map back on the payload.
        if (!(map instanceof TreeMap)) {
            return new TreeMap<>(map);
        }
        return map;
    }

    /**
     * 设置默认参数
     *
     * @param map   Map
     * @param key   Key
     * @param value Value
     */
    private <T> void setMapParam(Map<String, T> map, String key, T value) {
        // Writes only when the key's value is null (or the key is absent) or when its string form
        // is empty. For example, {token: ""} with default abc becomes {token: abc}, while {token:
        // x} stays x.
        if (map.get(key) == null || StringUtils.isEmpty(map.get(key).toString())) {
            map.put(key, value);
        }
    }

    /**
     * 覆写参数
     *
     * @param map   Map
     * @param key   Key
     * @param value Value
     */
    private <T> void overrideMapParam(Map<String, T> map, String key, T value) {
        // A null map is ignored; otherwise the value is put unconditionally, replacing any
        // existing entry.
        if (Objects.isNull(map)) {
            return;
        }
        map.put(key, value);
    }


}
