package org.torraro.boot.platform.lov.adapter;

import java.util.List;

import org.torraro.boot.platform.lov.dto.LovDTO;
import org.torraro.boot.platform.lov.dto.LovValueDTO;
import org.torraro.boot.platform.lov.dto.LovViewDTO;

/**
 * Looks up value sets (LOV): their values, the meaning of one value, a value set's definition and a view's.
 */
public interface LovAdapter {

    /**
     * @return the meaning of the value in the language, or the value itself when it has none
     */
    String queryLovMeaning(String lovCode, Long tenantId, String value, String lang);

    /**
     * @return every value of the value set in the language, never null
     */
    List<LovValueDTO> queryLovValue(String lovCode, Long tenantId, String lang);

    /**
     * @return the given values of the value set in the current user's language, never null
     */
    List<LovValueDTO> queryLovValue(String lovCode, Long tenantId, List<String> values);

    /**
     * @return the value set's definition, or null when unknown
     */
    LovDTO queryLovInfo(String lovCode, Long tenantId);

    /**
     * @return the view's definition, or null when unknown
     */
    LovViewDTO queryLovViewInfo(String viewCode, Long tenantId);
}
