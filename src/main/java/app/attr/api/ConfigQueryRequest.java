/*
 * Queries configuration through ApiRequest's signed POST to the config query path.
 */
package app.attr.api;

public class ConfigQueryRequest extends ApiRequest {

    /**
     * 子类重写该方法定义自己的请求路径
     */
    @Override
    public String getPath() {
        return "/api/attr/config/query";
    }
}
