/*
 * One unit of blocking work that may fail with an IOException.
 */
package cn.evledex.framework.task;

import java.io.IOException;

public interface TaskDelegate
{
    void perform() throws IOException;
}
