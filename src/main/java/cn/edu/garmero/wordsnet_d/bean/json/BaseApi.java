package cn.edu.garmero.wordsnet_d.bean.json;

/**
 * Server reply that carries a payload in data next to the success flag and message.
 */
public class BaseApi<T> extends BaseBean {

    T data;

    public BaseApi() {
    }

    public BaseApi(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
