/*
 * Computes deadlines for flow-node timeouts and delays, and builds a localized text describing a
 * delay. calculateTimeout and calculateDelayTime check their configuration and use the current
 * time when no start is given. They then pick a helper by unit, which adds minutes, hours,
 * calendar days or working days to a LocalDateTime. Working days are counted one day at a time,
 * checking the holiday list through isLegalHoliday and isAdjustmentWorkDay before applying a
 * Monday-to-Friday rule. Configuration errors are thrown as AppException, built by
 * i18nUtils.getErrorCode.
 */
package com.garvorio.flow.base.utils;

import com.garvorio.enums.common.YesNoIntEnum;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.enums.flow.approval.DelayTypeEnum;
import com.garvorio.flow.base.enums.flow.approval.TimeoutUnitEnum;
import com.garvorio.flow.base.model.chart.props.other.DelayHandlerEntity;
import com.garvorio.flow.base.model.chart.props.other.TimeoutApproverEntity;
import com.garvorio.flow.base.model.entity.HolidayEntity;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程节点超时和延时工具类
 */
public class TimeUtils {

    /**
     * 计算超时时间
     *
     * @param timeoutApprover 超时配置实体
     * @param holidayList     假期表数据
     * @param startTime       开始时间(如果为null，使用当前时间)
     * @return 计算出的超时时间，如果未启用超时或配置为空则返回null
     */
    public static Timestamp calculateTimeout(TimeoutApproverEntity timeoutApprover,
                                             List<HolidayEntity> holidayList,
                                             Timestamp startTime) {
        // 检查是否启用超时
        if (timeoutApprover == null || timeoutApprover.getEnabled() == null || !timeoutApprover.getEnabled()) {
            // A disabled, unset or missing timeout config means there is no deadline, so callers
            // get null instead of an error.
            return null;
        }

        // 检查超时时间配置
        Integer num = timeoutApprover.getNum();
        // A zero or negative count also turns the timeout off here, whereas calculateDelayTime
        // does not check the sign.
        if (num == null || num < 1) {
            return null;
        }

        // 如果开始时间为null，使用当前时间
        if (startTime == null) {
            // Both public calculators fall back to the current instant, so two calls with a null
            // start can return different results.
            startTime = new Timestamp(System.currentTimeMillis());
        }

        // 获取超时单位
        TimeoutUnitEnum timeoutUnitEnum = TimeoutUnitEnum.fromValue(timeoutApprover.getUnit());
        // An unrecognised unit is a configuration error and is reported with code 3190 instead of
        // returning null.
        if (timeoutUnitEnum == null) {
            throw new AppException(i18nUtils.getErrorCode(3190, "不支持的超时单位: %s", timeoutApprover.getUnit()));
        }

        // 转换为LocalDateTime进行计算
        LocalDateTime baseTime = startTime.toLocalDateTime();

        // 根据不同的单位调用相应的计算方法
        switch (timeoutUnitEnum) {
            case MINUTE:
                return calculateByMinutes(baseTime, num);

            case HOUR:
                return calculateByHours(baseTime, num);

            case DAY:
                return calculateByNaturalDays(baseTime, num);

            // Only this unit reads holidayList; the other units ignore it.
            case WORK_DAY:
                return calculateByWorkDays(baseTime, num, holidayList);

            // Catches any enum constant not handled above and reports it with the same 3190 error.
            default:
                throw new AppException(i18nUtils.getErrorCode(3190, "不支持的超时单位: %s", timeoutApprover.getUnit()));
        }
    }

    /**
     * 延时描述信息
     * @param delayEntity 延时配置实体
     * @param delayTime 延时时间
     * @return 延时描述信息
     */
    public static String delayActionDesc(DelayHandlerEntity delayEntity, Timestamp delayTime){
        // A missing delay time yields no text; delayEntity itself is expected to be non-null.
        if(delayTime == null)  return null;
        // The text has minute precision, so any seconds in delayTime are dropped.
        String formatDate = DateUtils.formatDate(delayTime, "yyyy-MM-dd HH:mm");
        // 根据不同的延时类型进行处理
        if (DelayTypeEnum.FIXED.getVal().equals(delayEntity.getType())) {
            // 固定时长模式
            TimeoutUnitEnum timeoutUnit = TimeoutUnitEnum.fromValue(delayEntity.getUnit());
            if(timeoutUnit == null) {
                throw new AppException(i18nUtils.getErrorCode(3191, "不支持的延时单位: %s", delayEntity.getUnit()));
            }
            // Minute and hour texts use key timeout1, which leaves out the counting word 个 that
            // timeout2 places before day-based units.
            if(timeoutUnit == TimeoutUnitEnum.MINUTE || timeoutUnit == TimeoutUnitEnum.HOUR){
                return i18nUtils.message("flow.delay.timeout1", "等待 %s %s后(%s)，进入下一节点", delayEntity.getNum(), timeoutUnit.getName(), formatDate);
            }
            return i18nUtils.message("flow.delay.timeout2", "等待 %s 个%s后(%s)，进入下一节点", delayEntity.getNum(), timeoutUnit.getName(), formatDate);
        } else if (DelayTypeEnum.TIME.getVal().equals(delayEntity.getType())) {
            // TIME mode shows only the target moment, not the configured count or unit.
            return i18nUtils.message("flow.delay.time", "%s后，进入下一节点", formatDate);
        }
        // Any other type returns null here, while calculateDelayTime throws for the same input.
        return null;
    }

    /**
     * 计算延时时间
     *
     * @param delayEntity 延时配置实体
     * @param holidayList 假期表数据（仅工作日计算时需要）
     * @param startTime   开始时间
     * @return 计算出的延时时间
     */
    public static Timestamp calculateDelayTime(DelayHandlerEntity delayEntity,
                                               List<HolidayEntity> holidayList,
                                               Timestamp startTime) {
        // 参数检查
        if (delayEntity == null || delayEntity.getNum() == null || delayEntity.getUnit() == null) {
            // num and unit are required even for TIME mode, which never reads them; the type
            // itself is checked further down.
            throw new AppException(i18nUtils.getErrorCode(3192, "延时配置不能为空"));
        }
        // 如果开始时间为null，使用当前时间
        if (startTime == null) {
            startTime = new Timestamp(System.currentTimeMillis());
        }
        // 根据不同的延时类型进行处理
        if (DelayTypeEnum.FIXED.getVal().equals(delayEntity.getType())) {
            // 固定时长模式
            Integer delayNum = delayEntity.getNum();
            // The guard above makes delayUnit non-null, so the string switch cannot hit null; the
            // labels must match exactly, including case.
            String delayUnit = delayEntity.getUnit();
            LocalDateTime baseTime = startTime.toLocalDateTime();
            // 根据不同的单位调用相应的计算方法
            switch (delayUnit) {
                case "minute":
                    return calculateByMinutes(baseTime, delayNum);
                case "hour":
                    return calculateByHours(baseTime, delayNum);
                case "day":
                    return calculateByNaturalDays(baseTime, delayNum);
                case "work_day":
                    // delayNum is not sign-checked here, so a negative value makes
                    // calculateByWorkDays count backwards.
                    return calculateByWorkDays(baseTime, delayNum, holidayList);
                default:
                    throw new AppException(i18nUtils.getErrorCode(3191, "不支持的延时单位: %s", delayUnit));
            }

        } else if (DelayTypeEnum.TIME.getVal().equals(delayEntity.getType())) {
            // 指定当天时间点模式
            if (StringUtils.isEmpty(delayEntity.getTime())) {
                throw new AppException(i18nUtils.getErrorCode(3193, "延时配置当天时间点不能为空"));
            }

            // 解析出起始时间对应的当天时间点
            LocalDateTime startLocalDateTime = startTime.toLocalDateTime();
            // The value must be in HH:mm:ss form, for example 18:00:01; surrounding spaces are
            // trimmed, and any other form makes LocalTime.parse throw DateTimeParseException.
            LocalTime targetTime = LocalTime.parse(delayEntity.getTime().trim(),
                    DateTimeFormatter.ofPattern("HH:mm:ss"));

            // 设置为起始时间当天的指定时间
            LocalDateTime result = startLocalDateTime.toLocalDate().atTime(targetTime);
            // 当天时间点已过，顺延到第二天的该时间点
            if (!result.isAfter(startLocalDateTime)) {
                result = result.plusDays(1);
            }
            return Timestamp.valueOf(result);
        }

        // Reached when the type is null or matches neither FIXED nor TIME.
        throw new AppException(i18nUtils.getErrorCode(3194, "不支持的延时类型: %s", delayEntity.getType()));
    }

    /**
     * 按分钟计算
     */
    private static Timestamp calculateByMinutes(LocalDateTime baseTime, int minutes) {
        // Timestamp.valueOf reads the LocalDateTime in the JVM default time zone, the same zone
        // that toLocalDateTime used in the callers.
        LocalDateTime result = baseTime.plusMinutes(minutes);
        return Timestamp.valueOf(result);
    }

    /**
     * 按小时计算
     */
    private static Timestamp calculateByHours(LocalDateTime baseTime, int hours) {
        LocalDateTime result = baseTime.plusHours(hours);
        return Timestamp.valueOf(result);
    }

    /**
     * 按自然天计算
     */
    private static Timestamp calculateByNaturalDays(LocalDateTime baseTime, int days) {
        // These are plain calendar days: weekends and holidays are not skipped, and the time of
        // day is kept.
        LocalDateTime result = baseTime.plusDays(days);
        return Timestamp.valueOf(result);
    }

    /**
     * 按工作天计算
     */
    private static Timestamp calculateByWorkDays(LocalDateTime baseTime, int workDays,
                                                 List<HolidayEntity> holidayList) {
        LocalDateTime current = baseTime;
        // The start day is never counted; counting begins with the next day, or the previous day
        // when stepping backwards.
        int remainingWorkDays = Math.abs(workDays);
        // With workDays of 0 the step is -1, but the loop never runs and baseTime is returned
        // unchanged.
        int step = workDays > 0 ? 1 : -1; // 正序或倒序

        // Example with an empty holiday list: starting Friday 10:00 with 1 work day, Saturday and
        // Sunday are skipped and Monday is counted, giving Monday 10:00.
        while (remainingWorkDays > 0) {
            current = current.plusDays(step);
            LocalDate currentDate = current.toLocalDate();

            // 跳过法定假日
            if (isLegalHoliday(currentDate, holidayList)) {
                continue;
            }

            // 调休工作日按工作日处理
            if (isAdjustmentWorkDay(currentDate, holidayList)) {
                remainingWorkDays--;
                continue;
            }

            // 普通工作日（周一到周五）且非周末
            if (isWeekday(currentDate)) {
                remainingWorkDays--;
            }
            // 周末跳过，不计数
        }

        // Only the date moves; the time of day comes from baseTime.
        return Timestamp.valueOf(current);
    }

    /**
     * 判断是否为工作日（周一到周五）
     */
    private static boolean isWeekday(LocalDate date) {
        DayOfWeek dayOfWeek = date.getDayOfWeek();
        return dayOfWeek != DayOfWeek.SATURDAY && dayOfWeek != DayOfWeek.SUNDAY;
    }

    /**
     * 判断是否为法定假日
     */
    private static boolean isLegalHoliday(LocalDate date, List<HolidayEntity> holidayList) {
        // A null or empty list leaves only the weekday rule in effect.
        if (holidayList == null || holidayList.isEmpty()) {
            return false;
        }

        // Linear scan repeated for every day walked, so the cost grows with the number of days
        // times the list size.
        for (HolidayEntity holiday : holidayList) {
            // Each entry must carry a date; its time part is dropped, so any time on that day
            // matches.
            LocalDate holidayDate = holiday.getDate().toLocalDateTime().toLocalDate();
            // equals on the enum value treats a null flag as not set.
            if (date.equals(holidayDate) && YesNoIntEnum.TRUE.getVal().equals(holiday.getHoliday())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为调休工作日
     */
    private static boolean isAdjustmentWorkDay(LocalDate date, List<HolidayEntity> holidayList) {
        if (holidayList == null || holidayList.isEmpty()) {
            return false;
        }

        for (HolidayEntity holiday : holidayList) {
            LocalDate holidayDate = holiday.getDate().toLocalDateTime().toLocalDate();
            // Same date matching as isLegalHoliday, but this checks the workday flag instead.
            if (date.equals(holidayDate) && YesNoIntEnum.TRUE.getVal().equals(holiday.getWorkday())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Manual demo counting six working days from now with two holiday entries; setTime has no
     * effect in FIXED mode, and the printed result depends on the current date.
     */
    public static void main(String[] args) {
        // 创建工作日延时示例
        DelayHandlerEntity delay = new DelayHandlerEntity();
        delay.setType(DelayTypeEnum.FIXED.getVal());
        delay.setNum(6);
        delay.setUnit("work_day"); // 工作日
        delay.setTime("18:00:01");
        // 1.假期配置
        HolidayEntity holiday1 = new HolidayEntity();
        holiday1.setDate(Timestamp.valueOf("2025-12-29 00:00:00"));
        holiday1.setHoliday(1);
        HolidayEntity holiday2 = new HolidayEntity();
        holiday2.setDate(Timestamp.valueOf("2025-12-28 00:00:00"));
        holiday2.setWorkday(2);
        List<HolidayEntity> holidays = new ArrayList<>();
        holidays.add(holiday1);
        holidays.add(holiday2);
        // 2.计算
        Timestamp result = calculateDelayTime(delay, holidays, null);
        System.out.println("目标时间: " + result);
        System.out.println("actionDesc: " + delayActionDesc(delay, result));
    }
}
