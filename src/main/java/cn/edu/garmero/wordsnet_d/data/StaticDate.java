/*
 * Mutable static fields shared across the app; familiar_degree starts at -1 and both flags start
 * false.
 */
package cn.edu.garmero.wordsnet_d.data;

public class StaticDate {

  public static long starttime;
  /* 单例模式环播是否开始 */
  public static boolean start_huanbo = false;

  public static int familiar_degree =-1;

  public static boolean turn_to_new_word=false;


}
