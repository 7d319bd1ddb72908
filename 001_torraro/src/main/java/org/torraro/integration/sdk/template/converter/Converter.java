package org.torraro.integration.sdk.template.converter;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * 负载转换器
 * 可序列化和反序列化载荷对象
 * </p>
 */
public interface Converter {
  /**
   * entity直接转换为string, 使用UTF-8编码
   *
   * @param entity 需要序列化的输入
   * @param <T>    实体
   * @return string数据
   */
  default <T> String serialize(T entity) {
    // The one-argument form always uses UTF-8, so implementations only supply the two-argument
    // form.
    return serialize(entity, StandardCharsets.UTF_8);
  }

  /**
   * entity转为string字符串
   *
   * @param entity  实体对象
   * @param charset 转入字符串的编码格式
   * @param <T>     实体
   * @return string数据
   */
  <T> String serialize(T entity, Charset charset);

  /**
   * 将string类型字符串转为实体对象返回
   *
   * @param content     转换的字符串
   * @param entityClass 实体对象类型
   * @param <T>         实体
   * @return 转换完成的实体
   */
  <T> T deserialize(String content, Class<T> entityClass);

}
