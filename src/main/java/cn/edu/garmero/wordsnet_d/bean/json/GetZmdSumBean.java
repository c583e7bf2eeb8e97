/*
 * BaseBean subclass that holds a single int sum behind a getter and setter.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

public class GetZmdSumBean extends BaseBean{
	int sum;

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}
	
}
