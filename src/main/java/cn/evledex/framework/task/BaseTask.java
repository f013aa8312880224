package cn.evledex.framework.task;

import java.io.IOException;

public abstract class BaseTask
{
    protected TaskDelegate delegate;

    public BaseTask(TaskDelegate delegate)
    {
        this.delegate = delegate;
    }

    // 执行委托操作，成功回调onSuccess，出现IO异常回调onFailure
    public final void execute()
    {
        try {
            delegate.perform();
            // Reached only if perform returned normally. Runtime exceptions from perform skip both
            // callbacks.
            onSuccess();
        } catch (IOException e) {
            onFailure(e);
        }
    }

    protected abstract void onSuccess();

    protected abstract void onFailure(IOException e);
}
