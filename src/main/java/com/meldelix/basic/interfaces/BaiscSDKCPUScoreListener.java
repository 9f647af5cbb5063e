package com.meldelix.basic.interfaces;

/**
 * Receives the CPU score as JSON text: {"times":..,"avgCostMS":..}.
 */
public interface BaiscSDKCPUScoreListener {
    void finish(String result);
}
