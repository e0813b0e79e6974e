/*
 * Wraps a FetchCallback for experiment sync. Each response or error is forwarded to the delegate
 * first. A successful, non-empty response is then cast to ExperimentResponseData and applied: the
 * manager's lastUpdateTime is saved as the last load time, and the experiment list goes to
 * updateExperiments. Every other outcome is only logged.
 */
package spacex.experiment;

import com.uc.spacex.model.experiment.ExperimentResponseData;
import com.uc.spacex.model.experiment.model.Experiment;

import java.util.ArrayList;
import java.util.List;

import app.packages.CommonUtils;
import lib.app.spacex.log.SpaceLog;
import app.net.http.FetchCallback;
import app.net.http.FetchError;
import net.http.model.HttpResponse;
import util.text.StringFormatter;

public class ResponseCallback implements FetchCallback {
    public final ExperimentManager manager;

    public final FetchCallback delegate;

    public ResponseCallback(ExperimentManager manager, FetchCallback callback) {
        this.manager = manager;
        this.delegate = callback;
    }

    @Override
    public void onResponse(HttpResponse result) {
        // The delegate runs before any checks, so it is told of null and unsuccessful results as
        // well.
        if (delegate != null) {
            delegate.onResponse(result);
        }
        if (result == null) {
            SpaceLog.warn("Spacex", "同步实验数据失败，请求失败。");
        } else {
            if (!result.isSuccess()) {
                SpaceLog.warn("Spacex", StringFormatter.newBuilder("同步实验数据失败。code=").
                        append(result.getCode()).append(", message=").append(result.getMessage()).
                        append(", httpCode=").append(result.getHttpResponseCode()).toString());
                return;
            }
            if (result.getDataJsonObject() != null && result.getData() != null) {
                if (result.getData() != null) {
                    // Assumes the parsed data is an ExperimentResponseData; any other type throws
                    // ClassCastException here.
                    ExperimentResponseData responseData = (ExperimentResponseData) result.getData();
                    synchronized (this) {
                        // Stores the manager's lastUpdateTime, not the current time, both as a
                        // string preference and in lastLoadTime.
                        CommonUtils.putStringPref("last_load_time", "" + manager.lastUpdateTime);
                        manager.lastLoadTime = manager.lastUpdateTime;
                        List<Experiment> data = responseData.experiments;
                        // A missing list is replaced by an empty one, so updateExperiments always
                        // receives a non-null list.
                        if (data == null) {
                            data = new ArrayList<>();
                        }
                        manager.updateExperiments(data);
                    }
                }
            } else {
                SpaceLog.warn("Spacex", "同步实验数据失败，返回结果为空。");
            }
        }
    }

    @Override
    public void onError(FetchError error) {
        if (delegate != null) {
            delegate.onError(error);
        }
        // Runs after the delegate and logs the error code and message.
        SpaceLog.warn("Spacex", StringFormatter.newBuilder("错误码:").append(error.errorCode).append(" 同步实验数据失败:").append(error.message).toString());
    }

}
