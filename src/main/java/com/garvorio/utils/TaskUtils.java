/*
 * Runs TimerTask jobs asynchronously through a lazily created singleton. The execute methods queue
 * work on one shared single-thread scheduler, so those tasks run one at a time and a slow one
 * delays the rest. The schedule methods give each task a throwaway scheduler instead. shutdown
 * stops only the shared scheduler.
 */
package com.garvorio.utils;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用Timertask来执行异步操作
 * 异步执行类
 */
public class TaskUtils {
    private static final Logger logger = LoggerFactory.getLogger(TaskUtils.class);
    private static TaskUtils task = null;
   /** 异步延迟单位:毫秒*/
   private final int OPERATE_DELAY_TIME = 10;
   /** 单个线程的线程池,即线程池中每次只有一个线程工作,单线程串行执行*/
   private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
   /**
    * Every caller gets the same instance and therefore the same shared scheduler.
    */
   public static synchronized TaskUtils getInstance(){
       if (task == null){
           synchronized (TaskUtils.class) {
               if (task == null){
                   task = new TaskUtils();
               }
           }
       }
       return task;
   }
   
   /**
    * 添加任务到异步执行序列
    * @param task
    */
   public void execute(TimerTask task){
       // With the fixed 10 ms delay, tasks submitted one after another run in submission order.
       executor.schedule(task, OPERATE_DELAY_TIME, TimeUnit.MILLISECONDS);
   }

   /**
    * 添加任务到异步执行序列
    * @param task
    */
   public void schedule(TimerTask task) {
       // Each call creates its own executor. These tasks run in parallel with the execute() queue
       // and are not stopped by shutdown(); the executor's thread ends once its task has run.
       ScheduledExecutorService asyncPool = Executors.newSingleThreadScheduledExecutor();
       asyncPool.schedule(task, OPERATE_DELAY_TIME, TimeUnit.MILLISECONDS);
       asyncPool.shutdown();
   }
   
   /**
    * 添加延迟任务到异步执行序列
    * @param task
    */
   public void execute(TimerTask task, long delay) {
       // A task with a shorter delay may overtake earlier ones, but it still waits for whatever
       // task occupies the single thread.
       executor.schedule(task, delay, TimeUnit.MILLISECONDS);
   }

   /**
    * 添加延迟任务到异步执行序列
    * @param task
    */
   public void schedule(TimerTask task, long delay) {
       ScheduledExecutorService asyncPool = Executors.newSingleThreadScheduledExecutor();
       asyncPool.schedule(task, delay, TimeUnit.MILLISECONDS);
       // Shutting down only blocks new submissions; the task already scheduled still runs after
       // its delay.
       asyncPool.shutdown();
   }
   
   public void shutdown() {
       if (this.executor != null && !this.executor.isShutdown()) {
           this.executor.shutdown();
           try {
               // Waits up to 120 s for queued tasks, then interrupts them and waits another 120 s;
               // work still running after that is only logged. Later execute calls are rejected by
               // the executor.
               if (!this.executor.awaitTermination(120L, TimeUnit.SECONDS)) {
                   this.executor.shutdownNow();
                   if (!this.executor.awaitTermination(120L,
                           TimeUnit.SECONDS)) {
                       logger.info("Pool did not terminate");
                   }
               }
           } catch (InterruptedException ie) {
               // Restoring the interrupt flag lets the calling thread still see that it was
               // interrupted.
               this.executor.shutdownNow();
               Thread.currentThread().interrupt();
           }
       }
   }
}
