/*
 * Runs RedisLock and RedisObj against the Redis of the test profile. Each test uses a key made
 * unique by System.nanoTime, so leftovers from earlier runs cannot interfere.
 */
package com.garvorio.redis;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class RedisLockTest {

    @Test
    void lockIsHeldUntilItsOwnerUnlocks() {
        String key = "test_lock::" + System.nanoTime();
        RedisLock lock = RedisLock.getRedisLock();
        assertThat(lock.lock(key, "owner", 10)).isTrue();
        // A held key refuses a second owner, and only the owner's unlock releases it.
        assertThat(lock.lock(key, "other", 10)).isFalse();
        assertThat(lock.unlock(key, "other")).isFalse();
        assertThat(lock.unlock(key, "owner")).isTrue();
        assertThat(lock.lock(key, "other", 10)).isTrue();
        lock.unlock(key, "other");
    }

    @Test
    void cachedValuesComeBackAsTheirJavaType() {
        String key = "test_obj::" + System.nanoTime();
        RedisObj<Long> longs = RedisObj.getRedisObj();
        assertThat(longs.hasKey(key)).isFalse();
        assertThat(longs.get(key, 0L)).isEqualTo(0L);
        longs.set(key, 5L, 60);
        long value = longs.get(key, 0L);
        assertThat(value).isEqualTo(5L);
        RedisObj<Integer> ints = RedisObj.getRedisObj();
        ints.set(key, 6, 60);
        // Unboxing into int would throw ClassCastException if the stored 6 came back as another
        // number type.
        int intValue = ints.get(key);
        assertThat(intValue).isEqualTo(6);
    }
}
