package org.torraro.boot.customize.dto;

/**
 * Widget settings of a model field; the modeler hands none on yet.
 */
public class ModelFieldWdgMetaData {
}
