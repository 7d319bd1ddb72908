package org.torraro.boot.interfaces.infra.feign.dto.cast;

import java.io.Serializable;

/**
 * 数据映射来源。No member of it is read here.
 */
public class DataMappingSource implements Serializable {
}
