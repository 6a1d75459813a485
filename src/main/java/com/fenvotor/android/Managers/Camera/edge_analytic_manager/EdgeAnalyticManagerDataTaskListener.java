package com.fenvotor.android.Managers.Camera.edge_analytic_manager;

/**
 * Receives the result of an edge analytics request; requestType is the GET or PUT request type.
 */
public interface EdgeAnalyticManagerDataTaskListener {
    void onResult(String requestType, EdgeAnalyticManager.EdgeAnalyticManagerDataTask.EdgeAnalyticManagerDataResponse response);
}
