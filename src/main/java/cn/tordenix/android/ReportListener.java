/*
 * Receives a request's outcome: the response text, or a failure.
 */
package cn.tordenix.android;

interface ReportListener {
    void onResult(String response);

    void onFailure();
}
