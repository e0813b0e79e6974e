/*
 * Aggregates stat samples per combination of dimension values. Before add or clean, fill must run,
 * because it creates the values map and looks up the register by the base event's module and
 * monitor point. add checks each sample against the register's dimension and measure definitions
 * and counts it as valid or as noise in that combination's Counter. A Counter either keeps one
 * measure set per sample, when the register asks for detail, or merges samples into a single set.
 * toPayload turns counters, dimensions and measures into a JSON array, and clean offers the pooled
 * keys back.
 */
package app.monitor.event;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValue;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.monitor.pool.JsonArrayType;
import app.monitor.pool.JsonObjectType;
import app.monitor.pool.PoolManager;
import app.monitor.register.RegisterManager;
import app.monitor.register.StatRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatAggregator extends EventBase {
    /**
     * Keys are pooled copies made by add and owned by this aggregator, and clean offers each one
     * back to the pool.
     */
    public Map<DimensionValueSet,Counter> values;

    /**
     * Found in fill and may be null, and then add treats every sample as noise.
     */
    public StatRegister register;
    /**
     * Running totals and measure values for one dimension combination.
     */
    public class Counter {
        public int count  = 0;
        public int noiseCount = 0;
        public List<MeasureValueSet> valueSets;
        public Counter(){
            valueSets = new ArrayList<MeasureValueSet>();
        }

        /**
         * With commit detail, each sample is appended as its own set, so three samples give three
         * sets. Without it, the first sample builds a set and later samples merge into it, so
         * three samples give one set.
         */
        public void addMeasureValues(MeasureValueSet mvs){

            if(mvs != null) {
                MeasureValueSet v = null;
                if(register != null && register.shouldCommit()){
                    v = buildValueSet(mvs);
                    valueSets.add(v);

                }else{
                    if(valueSets.isEmpty() == false) {
                        v = valueSets.get(0);
                        v.merge(mvs);
                    } else {
                        v = buildValueSet(mvs);
                        // Attaches the register's measure definitions to the single set that later
                        // samples are merged into.
                        if(register != null && register.getMeasureSet() != null){
                            v.setMeasures(register.getMeasureSet().getMeasures());
                        }
                        valueSets.add(v);
                    }
                }
            }
        }

        /**
         * Copies into a pooled set only the measures declared in the register's measure set,
         * taking value and offset into pooled MeasureValues. With no register or measure set, it
         * returns the pooled set untouched.
         */
        public final MeasureValueSet buildValueSet(MeasureValueSet mvs){

            MeasureValueSet v = PoolManager.instance.poll(MeasureValueSet.class);
            if( register != null && register.getMeasureSet() != null){
                List<Measure> measures = register.getMeasureSet().getMeasures();
                if(measures != null){
                    int size = measures.size();
                    for(int i = 0 ; i < size; i++){
                        Measure m = measures.get(i);
                        if(m != null && mvs.getValue(m.getName()) != null){
                            MeasureValue value = PoolManager.instance.poll(MeasureValue.class);
                            // A declared measure name with no value in mvs is skipped.
                            MeasureValue vv = mvs.getValue(m.getName());
                            if(vv.getOffset() != null){
                                value.setOffset(vv.getOffset());
                            }
                            value.setValue(vv.getValue());
                            v.setValue(m.getName(),value);
                        }
                    }
                }
            }
            return v;

        }

        /**
         * Turns each non-empty set into a map from measure name to a map holding "value", plus
         * "offset" and "buckets" when they are present. Sets that are null or empty are skipped,
         * and the method returns null when there are no sets at all.
         */
        public List<Map<String,Map<String,Object>>> getValues(){
            if(valueSets != null && valueSets.isEmpty() == false){
                List<Map<String,Map<String,Object>>> list = new ArrayList<Map<String,Map<String,Object>>>();
                int size = valueSets.size();
                for(int i = 0 ; i < size; i++){

                    MeasureValueSet mvs = valueSets.get(i);
                    if(mvs != null){
                        Map<String,MeasureValue> innerMap = mvs.getMap();
                        if(innerMap != null && innerMap.isEmpty() == false){
                            Map<String,Map<String,Object>> map = new HashMap<String,Map<String,Object>>();

                            Iterator<Map.Entry<String, MeasureValue>> ite = innerMap.entrySet().iterator();
                            while (ite.hasNext()) {
                                Map<String,Object> valueMap = new HashMap<String,Object>();
                                Map.Entry<String, MeasureValue> entry = ite.next();
                                String key = entry.getKey();
                                MeasureValue v = entry.getValue();
                                valueMap.put("value",v.getValue());
                                if(v.getOffset() != null){
                                    valueMap.put("offset",v.getOffset());
                                }
                                Map<String,Double> buckets = v.getBuckets();
                                if(buckets != null){
                                    valueMap.put("buckets",buckets);
                                }

                                map.put(key,valueMap);
                            }

                            list.add(map);
                        }
                    }

                }

                return list;
            }
            return null;
        }
    }


    /**
     * Synchronized because the values map and the counters are shared with toPayload and clean.
     */
    public synchronized void add(DimensionValueSet dimensionValueSet,MeasureValueSet measureValueSet){
        if(dimensionValueSet == null){
            // A null dimension set is treated as an empty pooled set, so samples without
            // dimensions share one counter.
            dimensionValueSet = PoolManager.instance.poll(DimensionValueSet.class);
        }
        Counter counter = null;
        if(values.containsKey(dimensionValueSet)){
            counter = values.get(dimensionValueSet);
        } else {
            // The key is a pooled copy rather than the caller's object, which leaves the caller
            // free to reuse or pool its own set.
            DimensionValueSet newd = PoolManager.instance.poll(DimensionValueSet.class);
            newd.addValues(dimensionValueSet);
            counter = new Counter();
            values.put(newd,counter);
        }
        // Stays false when there is no register, so such samples only raise noiseCount.
        boolean isValid = false;
        if(register != null){
            // a missing dimension or measure definition counts as valid
            DimensionSet dimensionSet = register.dimensionSet;
            boolean dimensionsValid;
            if(dimensionSet != null){
                dimensionsValid = dimensionSet.valid(dimensionValueSet);
            } else {
                dimensionsValid = true;
            }
            MeasureSet measureSet = register.measureSet;
            if(measureSet != null){
                isValid = dimensionsValid && measureSet.valid(measureValueSet);
            } else {
                isValid = dimensionsValid;
            }
        }
        if(isValid){
            counter.count = counter.count + 1;
            counter.addMeasureValues(measureValueSet);
        }else{
            // Noise samples still keep their measures when detail is committed, so payloads show
            // them beside valid ones.
            counter.noiseCount = counter.noiseCount + 1;
            if(register != null && register.shouldCommit()){
                counter.addMeasureValues(measureValueSet);
            }
        }

        // Runs for every sample, valid or noise.
        super.commit(null);
    }


    @Override
    public synchronized void clean() {
        super.clean();
        register = null;

        Iterator<DimensionValueSet> ite = values.keySet().iterator();
        while(ite.hasNext()){
            PoolManager.instance.offer(ite.next());
        }
        values.clear();
    }

    @Override
    public synchronized JSONObject toPayload() {
        JSONObject data = super.toPayload();

        if(register != null){
            data.put("isCommitDetail", String.valueOf(register.shouldCommit()));
        }

        JSONArray valueSets = PoolManager.instance.poll(JsonArrayType.class);

        if(values != null){
            Iterator<Map.Entry<DimensionValueSet, Counter>> ite = values.entrySet().iterator();
            while(ite.hasNext()) {
                JSONObject v = PoolManager.instance.poll(JsonObjectType.class);

                Map.Entry<DimensionValueSet, Counter> entry = ite.next();
                DimensionValueSet dims = entry.getKey();
                Counter c = entry.getValue();
                Integer ncount = c.count;
                Integer noiseCount = c.noiseCount;

                v.put("count", ncount);
                v.put("noise", noiseCount);
                // The dimension map is copied so the payload does not share the pooled key's map.
                v.put("dimensions",  dims != null ? new HashMap<String, String>(dims.getMap()) : null);
                v.put("measures", c.getValues());

                valueSets.add(v);
            }
        }

        data.put("values", valueSets);
        return data;
    }

    @Override
    public void fill(Object... args) {
        super.fill(args);
        if(this.values == null) {
            this.values = new HashMap<DimensionValueSet, Counter>();
        }

        this.register = RegisterManager.getInstance().findRegister(this.module, this.monitorPoint);
    }
}
