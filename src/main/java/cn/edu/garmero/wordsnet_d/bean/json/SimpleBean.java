package cn.edu.garmero.wordsnet_d.bean.json;

/**
 * 负责只有待着status和message的情况
 *
 */
public class SimpleBean extends BaseBean {

}
