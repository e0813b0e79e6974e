/*
 * Submits DAU data through ApiRequest's signed POST to the DAU path.
 */
package app.attr.api;

public class DauRequest extends ApiRequest {


    @Override
    public String getPath() {

        return "/api/attr/dau/submit";
    }
}
