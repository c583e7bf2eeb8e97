/*
 * Comparator giving descending natural order by swapping the operands of compareTo.
 */
package com.common.util;

import java.util.Comparator;

/**
 * 反向排序比较器
 * 
 * 
 * @param <T>
 *            数据类型
 */
public class ReverseComaparator<T extends Comparable<T>> implements Comparator<T> {

	@Override
	public int compare(T lhs, T rhs) {
		return rhs.compareTo(lhs);
	}

}
