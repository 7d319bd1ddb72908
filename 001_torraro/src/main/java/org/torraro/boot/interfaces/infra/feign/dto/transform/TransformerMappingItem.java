package org.torraro.boot.interfaces.infra.feign.dto.transform;

import java.io.Serializable;

/**
 * 转换字段项。No member of it is read here.
 */
public class TransformerMappingItem implements Serializable {
}
