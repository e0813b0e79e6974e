/*
 * Posts to the active-data submit path using ApiRequest's signed send.
 */
package app.attr.api;

public class ActiveDataRequest extends ApiRequest {


    @Override
    public String getPath() {

        return "/api/attr/active_data/submit";
    }
}
