package com.torsano.util;

/**
 * 값을 제공하는 클래스.
 * @param <T> 값의 타입
 */
public class ValueHolder<T>
{
    /**
     * Null until setValue is called. There is no synchronization.
     */
    private T value;

    /**
     * 값 설정.
     * @param value 설정 할 값
     */
    public void setValue(T value)
    {
        this.value = value;
    }

    /**
     * 값 반환.
     */
    public T getValue()
    {
        return value;
    }
}
