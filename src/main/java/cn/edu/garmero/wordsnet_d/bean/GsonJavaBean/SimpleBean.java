/*
 * Adds nothing to BaseBean, so it carries only the inherited fields.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

public class SimpleBean extends BaseBean {
}
