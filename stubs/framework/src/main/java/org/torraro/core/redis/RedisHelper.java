package org.torraro.core.redis;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.torraro.core.util.JsonUtils;

/**
 * Stand-in for the framework's Redis helper: string, hash and JSON operations handed on to Spring Data Redis,
 * one template per database index. The database is chosen per thread by {@link #setCurrentDatabase(int)}
 * (see SafeRedisHelper), else the configured one.
 */
public class RedisHelper {

    private static final ObjectMapper MAPPER = JsonUtils.getObjectMapper();

    private final RedisStandaloneConfiguration configuration;
    private final ConcurrentMap<Integer, StringRedisTemplate> templates = new ConcurrentHashMap<>();
    private final ThreadLocal<Integer> currentDatabase = new ThreadLocal<>();

    public RedisHelper(RedisStandaloneConfiguration configuration) {
        this.configuration = configuration;
    }

    public Integer getCurrentDatabase() {
        return currentDatabase.get();
    }

    public void setCurrentDatabase(int database) {
        currentDatabase.set(database);
    }

    public void clearCurrentDatabase() {
        currentDatabase.remove();
    }

    public StringRedisTemplate getRedisTemplate() {
        Integer database = currentDatabase.get();
        return templates.computeIfAbsent(database == null ? configuration.getDatabase() : database, this::createTemplate);
    }

    private StringRedisTemplate createTemplate(int database) {
        RedisStandaloneConfiguration config = new RedisStandaloneConfiguration(configuration.getHostName(), configuration.getPort());
        config.setPassword(configuration.getPassword());
        config.setDatabase(database);
        LettuceConnectionFactory factory = new LettuceConnectionFactory(config);
        factory.afterPropertiesSet();
        return new StringRedisTemplate(factory);
    }

    public void strSet(String key, String value) {
        getRedisTemplate().opsForValue().set(key, value);
    }

    public String strGet(String key) {
        return getRedisTemplate().opsForValue().get(key);
    }

    public <T> T strGet(String key, Class<T> clazz) {
        return fromJson(strGet(key), clazz);
    }

    public void delKey(String key) {
        getRedisTemplate().delete(key);
    }

    public void hshPut(String key, String hashKey, String value) {
        getRedisTemplate().opsForHash().put(key, hashKey, value);
    }

    public String hshGet(String key, String hashKey) {
        return getRedisTemplate().<String, String>opsForHash().get(key, hashKey);
    }

    public Map<String, String> hshGetAll(String key) {
        return getRedisTemplate().<String, String>opsForHash().entries(key);
    }

    public Set<String> hshKeys(String key) {
        Set<String> keys = getRedisTemplate().<String, String>opsForHash().keys(key);
        return keys == null ? Collections.emptySet() : keys;
    }

    public void hshDelete(String key, Object... hashKeys) {
        getRedisTemplate().opsForHash().delete(key, hashKeys);
    }

    public void hshPutSerial(String key, String hashKey, byte[] value) {
        getRedisTemplate().execute(connection -> connection.hashCommands()
                .hSet(bytes(key), bytes(hashKey), value), true);
    }

    public byte[] hshGetSerial(String key, String hashKey) {
        return getRedisTemplate().execute(connection -> connection.hashCommands().hGet(bytes(key), bytes(hashKey)), true);
    }

    private static byte[] bytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public String toJson(Object object) {
        if (object == null || object instanceof String) {
            return (String) object;
        }
        try {
            return MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || clazz == String.class) {
            return (T) json;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (json == null) {
            return Collections.emptyList();
        }
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
