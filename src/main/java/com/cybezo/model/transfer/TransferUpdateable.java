/*
 * Base class for objects that track one transfer: a BaseState, total and current progress counts,
 * a task id and the last exception. It extends Observable, and each state-changing callback sets
 * the changed flag before notifying, so registered observers see every change. Each object takes a
 * number from a shared static counter as its index. That index alone defines equality and the hash
 * code.
 */
package com.cybezo.model.transfer;

import java.io.Serializable;
import java.util.Observable;

public abstract class TransferUpdateable extends Observable implements Serializable {
    /**
     * 传输状态
     */
    public BaseState state = BaseState.start;
    /**
     * 总长度
     */
    public long total;

    /**
     * 当前进度
     */
    public long current;


    /**
     * Next index to hand out; the application's start sets it above the stored offline records'
     * indexes, so new objects differ from those too.
     */
    public static int INDEX = 0;
    /**
     * 唯一标识
     */
    public int index;

    /**
     * 当前对象所属的任务id
     */
    public int task_id = -1;
    /**
     * 当操作产生异常时,记录异常对象
     */
    public Exception exception;

    TransferUpdateable() {
        // Hands out the counter's value, then advances it: with INDEX at 7, this object gets 7 and
        // INDEX becomes 8. Once INDEX reaches Integer.MAX_VALUE it restarts at 0, so the largest
        // index given out is Integer.MAX_VALUE - 1, and numbers repeat after that.
        index = INDEX++;
        if (INDEX == Integer.MAX_VALUE)
            INDEX = 0;
    }


    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    /**
     * 启动传输任务时要执行的操作
     */
    public void onStart() {
        state = BaseState.start;
        notifyObservers();
    }

    /**
     * 传输进度更新时要执行的操作
     */
    public void onUpdate(BaseState state, long total, long current) {
        this.state = state;
        // -1 means keep the stored value: onUpdate(update, -1, 512) keeps total and sets current
        // to 512.
        if (total != -1) {
            this.total = total;
        }
        if (current != -1) {
            this.current = current;
        }
        notifyObservers();
    }

    /**
     * 传输被取消时要执行的操作
     */
    public void onCancel() {
        state = BaseState.cancel;
        notifyObservers();
    }

    /**
     * 传输成功时要执行的操作
     */
    public void onSuccess(Object result) {
        state = BaseState.success;
        notifyObservers(result);
    }


    /**
     * 传输出现异常要执行的操作
     */
    public void onException(Exception e) {
        state = BaseState.fault;
        this.exception = e;
        notifyObservers();
    }

    public BaseState getState() {
        return state;
    }

    public void update(long total, long current) {
        // Follows the same -1 rule as onUpdate, but the state is always update.
        state = BaseState.update;
        if (total != -1) {
            this.total = total;
        }
        if (current != -1) {
            this.current = current;
        }
        notifyObservers();
    }

    public boolean isWait() {
        // True for any state other than success, fault, cancel and update, such as start.
        return !isSucceed() && !isFault() && !isCanceled() && !isInProgress();
    }

    public boolean isInProgress() {
        return state.equals(BaseState.update);
    }

    public boolean isSucceed() {
        return state.equals(BaseState.success);
    }

    public boolean isFault() {
        return state.equals(BaseState.fault);
    }

    public boolean isCanceled() {
        return state.equals(BaseState.cancel);
    }


    public Exception getException() {
        return exception;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof TransferUpdateable) {
            // Only the index is compared, so distinct objects with the same index are equal, such
            // as a copy that took its source's index.
            return ((TransferUpdateable) object).index == this.index;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Override
    public void notifyObservers(Object data) {
        // Observable delivers only when the changed flag is set. Setting it here, together with
        // Observable's no-argument notifyObservers passing null into this override, makes every
        // call notify.
        setChanged();
        super.notifyObservers(data);
    }

    public void setState(BaseState state) {
        // Unlike assigning the public field directly, this rejects null at once.
        if (state == null)
            throw new NullPointerException("state");
        this.state = state;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Stores a state by its name.
     */
    public static class BaseStateConverter {
        // Untyped overloads for callers holding the converter without its generic types.
        public Object convertToProperty(Object value) {
            return convertToProperty((BaseState) value);
        }

        public String convertToProperty(BaseState value) {
            return value == null ? null : value.name();
        }

        public BaseState convertToValue(String value) {
            return value == null ? null : BaseState.valueOf(value);
        }

        public Object convertToValue(Object value) {
            return convertToValue((String) value);
        }
    }
}
