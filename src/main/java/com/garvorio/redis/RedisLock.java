/*
 * Lock kept in Redis under a key, with the holder's token as value and an expiry. lock creates the
 * key only if it is absent, and unlock deletes it only if the stored token still matches, so
 * callers must pass the same token to both.
 */
package com.garvorio.redis;

import com.garvorio.utils.web.ContextUtils;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;

/**
 * Redis 分布式锁
 */
public class RedisLock {

    /**
     * 值相同时才删除，保证只释放自己持有的锁
     */
    private static final DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    /**
     * Taken from the Spring context when getRedisLock builds an instance.
     */
    private final StringRedisTemplate redisTemplate;

    private RedisLock(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public static RedisLock getRedisLock() {
        return new RedisLock(ContextUtils.getBean(StringRedisTemplate.class));
    }

    /**
     * 加锁，锁已被持有时立即返回false
     * @param key 锁key
     * @param value 持有者标识
     * @param expireSeconds 过期时间，秒
     */
    public boolean lock(String key, String value, int expireSeconds) {
        // setIfAbsent with a timeout sets value and expiry in one command, so the key is never
        // created without an expiry; a null reply counts as not acquired.
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value, expireSeconds, TimeUnit.SECONDS));
    }

    /**
     * 解锁，仅当锁的值等于持有者标识时删除
     */
    public boolean unlock(String key, String value) {
        Long result = redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(key), value);
        // The script returns the number of keys deleted: 1 when the token matched, 0 when the lock
        // has expired or belongs to another holder.
        return result != null && result > 0;
    }
}
