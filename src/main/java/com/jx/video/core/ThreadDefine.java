/*
 * Runs RunBefore once, calls Run in a loop until m_isTerminated turns true, then runs RunAfter
 * once, all on this thread.
 */
package com.jx.video.core;

public abstract class ThreadDefine extends Thread{
    protected volatile boolean m_isTerminated = false;

    @Override
    public void run() {
        RunBefore();
        while(!m_isTerminated){
            Run();
        }
        RunAfter();
    }

    protected abstract void RunBefore();
    protected abstract void Run();
    protected abstract void RunAfter();

    public abstract void setStopFlag(boolean isStopFlag);
}
