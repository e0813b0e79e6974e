/*
 * Describes one stat monitor point: its module and monitor point, its dimension and measure
 * definitions, and whether per-sample detail is committed. It is persisted through annotated
 * columns, with the definitions stored as JSON strings that the getters parse back lazily. equals
 * and hashCode use only tag, module and monitorPoint, which lets temporary pooled instances match
 * registers used as map keys or list entries. As a pooled object, fill sets module, monitor point
 * and an optional tag, and clean resets the fields.
 */
package app.monitor.register;

import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;

import app.analytics.ipc.core.db.BaseModel;
import app.analytics.ipc.core.db.annotation.Column;
import app.analytics.ipc.core.db.annotation.Persist;
import app.analytics.ipc.core.db.annotation.Table;
import com.alibaba.fastjson.JSON;
import app.monitor.config.ConfigItem;
import app.monitor.config.ConfigManager;
import app.monitor.config.StatConfig;
import app.monitor.event.EventType;
import app.monitor.pool.Poolable;

import java.util.ArrayList;
import java.util.UUID;

@Table("stat_register_temp")
public class StatRegister extends BaseModel implements Poolable {
    @Column("module")
    public String module;
    @Column("monitor_point")
    public String monitorPoint;
    @Persist
    public String tag;
    @Persist
    public DimensionSet dimensionSet;
    @Persist
    public MeasureSet measureSet;
    @Column("is_commit_detail")
    public boolean commitDetail;
    @Persist
    public String transactionId;

    @Column("dimensions")
    public String dimensions;

    @Column("measures")
    public String measuresJson;

    @Deprecated
    public StatRegister() {

    }

    /**
     * Serializes the definitions to JSON once, and dimensions stays null when no dimension set is
     * given.
     */
    public StatRegister(String module, String monitorPoint, MeasureSet measureSet,
                        DimensionSet dimensionSet, boolean isCommitDetail){
        this.module = module;
        this.monitorPoint = monitorPoint;
        this.dimensionSet = dimensionSet;
        this.measureSet = measureSet;
        this.tag = null;
        this.commitDetail = isCommitDetail;

        if (this.dimensionSet != null) {
            this.dimensions = JSON.toJSONString(this.dimensionSet);
        }

        this.measuresJson = JSON.toJSONString(this.measureSet);
    }


    @Override
    public void clean() {
        module = null;
        monitorPoint = null;
        tag = null;
        commitDetail = false;
        dimensionSet = null;
        measureSet = null;
        transactionId=null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (StatRegister.class != obj.getClass()) {
            return false;
        }
        StatRegister other = (StatRegister) obj;
        if (tag == null) {
            if (other.tag != null) {
                return false;
            }
        } else if (!tag.equals(other.tag)) {
            return false;
        }
        if (module == null) {
            if (other.module != null) {
                return false;
            }
        } else if (!module.equals(other.module)) {
            return false;
        }
        if (monitorPoint == null) {
            if (other.monitorPoint != null) {
                return false;
            }
        } else if (!monitorPoint.equals(other.monitorPoint)) {
            return false;
        }
        return true;
    }

    @Override
    public void fill(Object... var) {
        this.module = (String)var[0];
        this.monitorPoint = (String)var[1];
        if(var.length > 2){
            this.tag = (String)var[2];
        }
    }

    /**
     * Created once and then cached until clean. For module "net" and point "load" it is a random
     * UUID followed by "$net$load".
     */
    public synchronized String getTransactionId(){
        if(transactionId == null){
            transactionId= UUID.randomUUID().toString()+'$'+module+'$'+monitorPoint;
        }

        return transactionId;
    }

    /**
     * A local commitDetail of true wins. Otherwise the remote stat config is asked with the path
     * [module, monitorPoint], and with no stat config the answer is false.
     */
    public synchronized boolean shouldCommit(){
        boolean flag = commitDetail;
        if(flag) {
            return true;
        }

        // fall back to the remote stat config for this module and monitor point
        ConfigManager cm = ConfigManager.getInstance();
        ConfigItem item = cm.eventConfigs.get(EventType.STAT);
        if(item == null) {
            return false;
        }
        StatConfig config = (StatConfig) item;
        ArrayList<String> path = new ArrayList<String>(2);
        path.add(this.module);
        path.add(this.monitorPoint);
        flag = config.isCommitDetail(path);
        return flag ;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tag == null) ? 0 : tag.hashCode());
        result = prime * result + ((module == null) ? 0 : module.hashCode());
        result = prime * result + ((monitorPoint == null) ? 0 : monitorPoint.hashCode());
        return result;
    }

    /**
     * Parses only when the set is null and the JSON string is non-empty, and then caches the
     * result in the field.
     */
    public DimensionSet getDimensionSet() {
        if(this.dimensionSet == null && !TextUtils.isEmpty(this.dimensions)) {
            this.dimensionSet = JSON.parseObject(this.dimensions, DimensionSet.class);
        }

        return this.dimensionSet;
    }

    /**
     * Same lazy parse as getDimensionSet, using the measures JSON string.
     */
    public MeasureSet getMeasureSet() {
        if(this.measureSet == null && !TextUtils.isEmpty(this.measuresJson)) {
            this.measureSet = JSON.parseObject(this.measuresJson, MeasureSet.class);
        }

        return this.measureSet;
    }
}
