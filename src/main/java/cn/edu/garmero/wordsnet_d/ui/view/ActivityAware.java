package cn.edu.garmero.wordsnet_d.ui.view;

/**
 * 标记接口：实现者（如 BaseFragment）会自动获取并持有所属的 Activity，可作为 AdBannerListener 传给需要宿主的工具方法
 */
public interface ActivityAware extends AdBannerListener {
}
