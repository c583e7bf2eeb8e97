/*
 * Wraps a value that may be null and compares or hashes wrappers by the wrapped value alone.
 * empty() returns one shared instance holding null, and a wrapper built from null with the
 * constructor is equal to it.
 */
package cn.edu.garmero.wordsnet_d.util;

/**
 * 可为空值的简单包装类。
 */
public final class NullableValue<T> {
    private static final NullableValue<?> EMPTY = new NullableValue<>();

    private final T value;

    private NullableValue() { this.value = null; }

    public static<T> NullableValue<T> empty() {
        // The unchecked cast holds for any T because the shared instance only ever holds null.
        @SuppressWarnings("unchecked") NullableValue<T> t = (NullableValue<T>) EMPTY;
        return t;
    }

    public NullableValue(T value) {
        this.value = value;
    }

    /**
     * 获取包装的值
     */
    public T getValue() {
        return value;
    }

    /**
     * 判断两个对象包装的值是否相等。
     * @param o 任意对象
     */
    @Override
    public boolean equals(Object o) {
        // 同一对象
        if (this == o){
            return true;
        }

        // 不是NullableValue则不相等
        if (!(o instanceof NullableValue)) {
            return false;
        }

        NullableValue<?> that = (NullableValue<?>) o;

        // 比较两者包装的值
        return value == that.value || (value != null && value.equals(that.value));
    }

    @Override
    public int hashCode() {
        // Null hashes to 0, so wrappers that are equal under equals always share a hash code.
        return value == null ? 0 : value.hashCode();
    }
}
