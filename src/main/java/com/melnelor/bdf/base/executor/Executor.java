/*
 * Contract for a unit of work: execute runs it and may throw, and dispose releases what it holds.
 */
package com.melnelor.bdf.base.executor;

//方法执行体接口
public interface Executor {
            
    public abstract void execute() throws Exception;
    
    public abstract void dispose();
}
