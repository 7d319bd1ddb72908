/*
 * Answers value-set lookups by calling the platform service through the Feign client given at
 * construction. The two value-list reads both go through queryLovValue with a language, which
 * turns a null reply into an empty list, so the meaning lookup and the filtered read never stream
 * over null. Definition and view lookups pass the client's reply through unchanged, null included.
 */
package org.torraro.boot.platform.lov.adapter.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.torraro.boot.platform.lov.adapter.LovAdapter;
import org.torraro.boot.platform.lov.dto.LovDTO;
import org.torraro.boot.platform.lov.dto.LovValueDTO;
import org.torraro.boot.platform.lov.dto.LovViewDTO;
import org.torraro.boot.platform.lov.feign.LovFeignClient;
import org.torraro.core.helper.LanguageHelper;

/**
 * 值集适配器: reads value sets and views from the platform service through {@link LovFeignClient}.
 */
public class LovAdapterImpl implements LovAdapter {

    private final LovFeignClient lovFeignClient;

    public LovAdapterImpl(LovFeignClient lovFeignClient) {
        this.lovFeignClient = lovFeignClient;
    }

    @Override
    public String queryLovMeaning(String lovCode, Long tenantId, String value, String lang) {
        // Takes the first entry whose value equals the given one and whose meaning is set; for
        // example, "VOID", which is not in the set, finds no entry and comes back as "VOID"
        // itself.
        return queryLovValue(lovCode, tenantId, lang).stream()
                .filter(lovValue -> Objects.equals(lovValue.getValue(), value) && Objects.nonNull(lovValue.getMeaning()))
                .map(LovValueDTO::getMeaning)
                .findFirst()
                .orElse(value);
    }

    @Override
    public List<LovValueDTO> queryLovValue(String lovCode, Long tenantId, String lang) {
        List<LovValueDTO> values = lovFeignClient.queryLovValue(lovCode, tenantId, lang);
        return values == null ? new ArrayList<>() : values;
    }

    @Override
    public List<LovValueDTO> queryLovValue(String lovCode, Long tenantId, List<String> values) {
        // Reads the whole set in the current user's language and keeps only the entries listed, in
        // the reply's order; for example, asking for "2" and "9" when only "2" exists gives one
        // entry.
        return queryLovValue(lovCode, tenantId, LanguageHelper.language()).stream()
                .filter(lovValue -> values.contains(lovValue.getValue()))
                .collect(Collectors.toList());
    }

    @Override
    public LovDTO queryLovInfo(String lovCode, Long tenantId) {
        return lovFeignClient.queryLovInfo(lovCode, tenantId);
    }

    @Override
    public LovViewDTO queryLovViewInfo(String viewCode, Long tenantId) {
        return lovFeignClient.queryLovViewInfo(viewCode, tenantId);
    }
}
