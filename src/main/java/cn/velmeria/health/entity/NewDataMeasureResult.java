package cn.velmeria.health.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the new data screen shows: the measuring it came from, its main results (one row each) and
 * the other results that belong to them (heart rate with blood pressure, the body composition
 * with a weighing), keyed by record type.
 */
public class NewDataMeasureResult implements Serializable {
    private MeasureResultBase measureResult;
    private List<BaseMeasureResult> results;
    private Map<Integer, BaseMeasureResult> otherResults;

    public NewDataMeasureResult(MeasureResultBase measureResult, List<BaseMeasureResult> results,
            Map<Integer, BaseMeasureResult> otherResults) {
        this.measureResult = measureResult;
        this.results = results == null ? new ArrayList<BaseMeasureResult>() : results;
        this.otherResults = otherResults == null ? new HashMap<Integer, BaseMeasureResult>() : otherResults;
    }

    public MeasureResultBase getMeasureResult() {
        return measureResult;
    }

    public List<BaseMeasureResult> getResults() {
        return results;
    }

    public Map<Integer, BaseMeasureResult> getOtherResults() {
        return otherResults;
    }

    /** Replaces the main result of the same type and measure time (the server's rated copy). */
    public void updateResult(BaseMeasureResult result) {
        for (int i = 0; i < results.size(); i++) {
            BaseMeasureResult old = results.get(i);
            if (old.getType() == result.getType() && old.getInsertDt() == result.getInsertDt()) {
                results.set(i, result);
                return;
            }
        }
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getType() == result.getType()) {
                results.set(i, result);
                return;
            }
        }
        results.add(result);
    }

    /** A composition value the answer did not hold (null) is skipped. */
    public void updateOneOtherResult(BaseMeasureResult result) {
        if (result != null) {
            otherResults.put(result.getType(), result);
        }
    }

    public void addResults(List<BaseMeasureResult> list) {
        results.addAll(list);
    }
}
