/*
 * Caches Java objects in Redis with string keys and JDK-serialized values, so stored objects must
 * be Serializable. Each getRedisObj call builds a new template on the shared connection factory.
 * get casts the deserialized value to T without checking, so a wrong type only fails where the
 * caller uses the value.
 */
package com.garvorio.redis;

import com.garvorio.utils.web.ContextUtils;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Redis 对象缓存，值按存入时的Java类型取回
 */
public class RedisObj<T> {

    private final RedisTemplate<String, Object> redisTemplate;

    private RedisObj(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public static <T> RedisObj<T> getRedisObj() {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(ContextUtils.getBean(RedisConnectionFactory.class));
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new JdkSerializationRedisSerializer());
        // Completes template setup once the serializers are in place; the template is handed out
        // only after this call.
        redisTemplate.afterPropertiesSet();
        return new RedisObj<>(redisTemplate);
    }

    public boolean hasKey(String key) {
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public T get(String key) {
        return (T) redisTemplate.opsForValue().get(key);
    }

    public T get(String key, T defaultValue) {
        T value = get(key);
        // A missing key makes get return null, so the default is returned instead; a stored value
        // is returned as is.
        return value == null ? defaultValue : value;
    }

    public void set(String key, T value, long seconds) {
        redisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }
}
