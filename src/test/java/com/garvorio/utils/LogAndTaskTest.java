/*
 * Checks the files LogWriteUtils writes and the timing of TaskUtils in the test profile. Logs land
 * in a month folder (yyyyMM) under the configured position, with one file per level and day named
 * Log<Level>_yyyyMMdd.log. The task test counts four tasks down on one latch and records the
 * thread or run time of some of them.
 */
package com.garvorio.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.LogEnum;
import com.garvorio.exception.AppException;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class LogAndTaskTest {

    @Test
    void logLinesGoToTheDatedFileUnderTheConfiguredFolder() throws Exception {
        assertThat(Global.getLogPosition()).isEqualTo("target/test-logs/");
        Date now = new Date();
        File dir = new File("target/test-logs/" + new SimpleDateFormat("yyyyMM").format(now));
        String day = new SimpleDateFormat("yyyyMMdd").format(now);
        String marker = "marker-" + System.nanoTime();
        // A plain text write goes to the Information file.
        LogWriteUtils.write(marker);
        LogWriteUtils.write(LogEnum.Warning, new IllegalStateException(marker + "-warn"));
        assertThat(Files.readString(new File(dir, "LogInformation_" + day + ".log").toPath())).contains(marker);
        assertThat(Files.readString(new File(dir, "LogWarning_" + day + ".log").toPath())).contains(marker + "-warn");
        // an AppException built from an error code has no message of its own: the file takes its text
        File errors = new File(dir, "LogException_" + day + ".log");
        // Emptying the file first leaves only the entry written next; delete on a missing file
        // just returns false.
        errors.delete();
        LogWriteUtils.write(LogEnum.ErrorLog, new AppException(BaseErrorCode.DEL_FAILED));
        // Each entry ends with CRLF, a dashed line and a blank line.
        assertThat(Files.readString(errors.toPath())).endsWith("删除记录失败！\r\n---------------------------------------\r\n\r\n");
    }

    @Test
    void tasksRunNowAndAfterTheirDelay() throws Exception {
        CountDownLatch latch = new CountDownLatch(4);
        // One-element arrays let the anonymous task write results back, since captured locals must
        // be effectively final.
        long[] ranAt = new long[1];
        Thread[] scheduled = new Thread[1], delayed = new Thread[1];
        long start = System.currentTimeMillis();
        TaskUtils.getInstance().execute(task(latch, null, null));
        TaskUtils.getInstance().schedule(task(latch, null, scheduled));
        TaskUtils.getInstance().schedule(task(latch, null, delayed), 50);
        // This delayed execute records its run time, which must come at least 300 ms after start.
        TaskUtils.getInstance().execute(task(latch, ranAt, null), 300);
        // All four tasks must have counted down within five seconds.
        assertThat(latch.await(5, TimeUnit.SECONDS)).isTrue();
        assertThat(ranAt[0] - start).isGreaterThanOrEqualTo(300);
        // schedule() runs each task on a thread of its own that ends once the task has run
        for (Thread thread : new Thread[]{scheduled[0], delayed[0]}) {
            thread.join(2000);
            assertThat(thread.isAlive()).isFalse();
        }
    }

    private static TimerTask task(CountDownLatch latch, long[] ranAt, Thread[] threads) {
        return new TimerTask() {
            @Override
            public void run() {
                if (ranAt != null) ranAt[0] = System.currentTimeMillis();
                if (threads != null) threads[0] = Thread.currentThread();
                latch.countDown();
            }
        };
    }
}
