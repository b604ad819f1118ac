package com.cydefen.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leaderboard: a metric and the roll-up to rank by, sent as {"MetricId":id,"RollUps":[code]}.
 */
public class LeaderboardMetric {
    private final String metricId;
    private final RollUpCode rollUp;

    public LeaderboardMetric(String metricId, RollUpCode rollUp) {
        this.metricId = metricId;
        this.rollUp = rollUp;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("MetricId", metricId).put("RollUps", new JSONArray().put(rollUp.getValue()));
    }
}
