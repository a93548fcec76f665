/*
 * Hands out sequential Integer or Long primary keys for models whose key field is marked GEN_MAX.
 * Each call synchronizes on a class inside the JVM and takes a Redis lock per table name across
 * processes. Inside the lock, the next value comes from a Redis counter or, when that key is
 * absent, from the column's maximum plus one, and the value after it is written back to Redis. If
 * the lock is not obtained, the caller's default is returned unchanged, so callers pass a sentinel
 * such as zero to detect that.
 */
package com.garvorio.jdbc.utils;

import com.garvorio.annotation.Table;
import com.garvorio.base.BaseDBKey;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.field.IdType;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.model.db.DBField;
import com.garvorio.redis.RedisLock;
import com.garvorio.redis.RedisObj;
import com.garvorio.utils.idgen.IdGenerate;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.util.List;

/**
 * 主键生成公用方法
 */
public class IdGenUtils {

    /**
     * Passed as the lock duration to RedisLock.lock.
     */
    private static int lockTime = 10; //redis锁时长
    private static String lockKey = "primary_next_id_lock::"; //redis锁前缀
    /**
     * Full keys append the table name, for example "primary_next_id::user" for table "User" in
     * nextId, which lowercases it.
     */
    private static String redisKey = "primary_next_id::"; //redis自增主键前缀

    //获取生成主键值，可以是Integer、Long
    public static <T> T nextId(Object model, T defaultValue)   {

        // Locks on the model's class, which serializes calls for the same model type within this
        // JVM; the Redis lock below covers other processes.
        synchronized (model.getClass()){

            //根据注解，来获取表信息，表名和连接
            Table table = model.getClass().getAnnotation(Table.class);
            if (table == null) {
                throw new AppException(BaseErrorCode.MODEL_TABLE_NOT.i18n(model.getClass().toString()));
            }
            if (StringUtils.isEmpty(table.name())) {
                throw new AppException(BaseErrorCode.TABLE_NAME_NOT.i18n(model.getClass().toString()));
            }

            //主键和新增默认值处理
            String primaryKey = null;
            int primaryCount = 0;
            List<DBField> fields = DbFieldUtils.getModelFileds(model);
            // The type is taken from defaultValue's class, so defaultValue must be non-null and
            // decides whether Long or Integer ids are produced.
            String primaryType= DbTypeUtils.getValType(defaultValue.getClass().getName());
            // The camel-case class name is used only in error messages.
            String className = StringUtils.transferToCamel(table.name(), true);
            //主键值类型判断，只接受Long、int
            if(!"Long".equals(primaryType) && !"Integer".equals(primaryType)){
                throw new AppException(BaseErrorCode.PRIMARY_ERROR2.i18n(className));
            }

            //判断自增主键是否存在，存在数量是否多于1个
            for (DBField field : fields){
                // Exactly one GEN_MAX field is allowed, and its declared type must match the type
                // of defaultValue.
                if(field.idType == IdType.GEN_MAX) {
                    primaryKey = field.column;
                    primaryCount += 1;
                    if(!primaryType.equals(field.valType)){
                        throw new AppException(BaseErrorCode.PRIMARY_ERROR3.i18n(className, field.valType));
                    }
                }
            }
            if(StringUtils.isEmpty(primaryKey)){
                throw new AppException(BaseErrorCode.NEXTID_ERROR1.i18n(className));
            }
            if(primaryCount > 1){
                throw new AppException(BaseErrorCode.NEXTID_ERROR2.i18n(className));
            }

            String tableName = table.name().toLowerCase();
            String lock_key = lockKey + tableName;
            // The random value identifies this lock holder so that unlock only releases a lock
            // taken here.
            String uuid = IdGenerate.buildTimeUUID();

            //动态获取主键id
            boolean lock = RedisLock.getRedisLock().lock(lock_key, uuid, lockTime);
            // When the lock is not obtained, no id is produced and defaultValue is returned as
            // passed in.
            if(lock){
                try {
                    String key = redisKey + tableName;
                    long saveTime = 3600;   //主键缓存时间

                    //Long 类型主键处理
                    if("Long".equals(primaryType)){
                        long nextId;   //当前id
                        RedisObj<Long> redisObj = RedisObj.getRedisObj();
                        // Redis holds the next free id; if the key is absent or expired, the
                        // counter is seeded from the database maximum, for example 41 gives 42.
                        if(redisObj.hasKey(key)){
                            nextId = redisObj.get(key, 0L);
                        } else {
                            nextId = new DBHelper(table.dbKey())
                                    .getMaxVal(tableName, primaryKey, 0L) + 1;
                        }
                        // The id is converted to the caller's type, and the following id is
                        // cached, so 42 is returned and 43 stored for the next call.
                        defaultValue = ValueUtils.tryParse(nextId, defaultValue);
                        //缓存起来
                        redisObj.set(key, nextId + 1, saveTime);
                    }else if("Integer".equals(primaryType)){
                        int nextId;     //当前id
                        RedisObj<Integer> redisObj = RedisObj.getRedisObj();
                        if(redisObj.hasKey(key)){
                            nextId = redisObj.get(key);
                        } else {
                            nextId = new DBHelper(table.dbKey())
                                    .getMaxVal(tableName, primaryKey, 0) + 1;
                        }
                        defaultValue = ValueUtils.tryParse(nextId, defaultValue);
                        //缓存起来
                        redisObj.set(key, nextId + 1, saveTime);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    // AppException failures are rethrown as a NEXTID_ERROR3 error naming the table
                    // and column; any other exception is only printed and the method returns
                    // defaultValue.
                    if(AppException.isAppException(ex)){
                        throw new AppException(BaseErrorCode.NEXTID_ERROR3.i18n(tableName, primaryKey));
                    }
                }finally {
                    // The lock is released on every path once it was acquired, including after an
                    // exception.
                    RedisLock.getRedisLock().unlock(lock_key, uuid);
                }
            }
        }
        return defaultValue;
    }

    //获取动态新增int类型主键
    private static int nextInt(String tableName, String primaryKey, BaseDBKey dbKey, Class cls) {
        synchronized (cls){

            // Stays 0 when the lock is not obtained or the lookup fails, so 0 is what the caller
            // sees in those cases.
            int nextValue = 0;      //当前id
            String lock_key = lockKey + tableName;
            String uuid = IdGenerate.buildTimeUUID();

            //动态获取主键id
            boolean lock = RedisLock.getRedisLock().lock(lock_key, uuid, lockTime);
            if(lock){
                try {
                    RedisObj<Integer> redisObj = RedisObj.getRedisObj();
                    String key = redisKey + tableName.toLowerCase();
                    if(redisObj.hasKey(key)){
                        nextValue = redisObj.get(key);
                    }else{
                        // Seeds from the column maximum plus one, for example 9 gives 10, and 11
                        // is cached for the next call.
                        nextValue = new DBHelper(dbKey).getMaxVal(tableName, primaryKey, 0) + 1;
                    }
                    //缓存起来
                    redisObj.set(key, nextValue + 1, 3600L);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    RedisLock.getRedisLock().unlock(lock_key, uuid);
                }
            }
            return nextValue;
        }
    }

    //获取动态新增long类型主键
    private static long nextLong(String tableName, String primaryKey, BaseDBKey dbKey, Class cls) {
        synchronized (cls){

            // Stays 0 when the lock is not obtained or the lookup fails.
            long nextValue = 0;     //当前id
            String lock_key = lockKey + tableName;
            String uuid = IdGenerate.buildTimeUUID();

            //动态获取主键id
            boolean lock = RedisLock.getRedisLock().lock(lock_key, uuid, lockTime);
            if(lock){
                try {
                    RedisObj<Long> redisObj = RedisObj.getRedisObj();
                    String key = redisKey + tableName.toLowerCase();
                    if(redisObj.hasKey(key)){
                        nextValue = redisObj.get(key);
                    }else{
                        // Same seeding as the int version but with long arithmetic, for example 99
                        // gives 100 and 101 is cached.
                        nextValue = new DBHelper(dbKey).getMaxVal(tableName, primaryKey, 0L)+1;
                    }
                    //缓存起来
                    redisObj.set(key, nextValue + 1, 3600L);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    RedisLock.getRedisLock().unlock(lock_key, uuid);
                }
            }
            return nextValue;
        }
    }

}
