package com.syteria.test.metadata;

/**
 * group by 字段的接口
 */
public interface ChildItem<T extends Comparable<T>> {
	/**
	 * Value this item is grouped under; its type must be Comparable.
	 */
	T getGroupBy();
}
