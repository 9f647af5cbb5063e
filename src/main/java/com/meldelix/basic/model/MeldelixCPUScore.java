package com.meldelix.basic.model;

/**
 * Three fixed workloads; each returns its cost in milliseconds.
 */
public class MeldelixCPUScore {
    private static final int ROUNDS = 1000000;
    /**
     * Keeps each result alive so the work is not optimised away.
     */
    private volatile double sink;

    public double cpuInitTest() {
        long start = System.nanoTime();
        long sum = 0;
        for (int i = 1; i <= ROUNDS; i++) {
            sum += (i * 31L) % 7 ^ i;
        }
        sink = sum;
        return (System.nanoTime() - start) / 1e6;
    }

    public double cpuFloatTest() {
        long start = System.nanoTime();
        double sum = 0;
        for (int i = 1; i <= ROUNDS; i++) {
            sum += Math.sqrt(i) * 1.0001 / (i + 0.5);
        }
        sink = sum;
        return (System.nanoTime() - start) / 1e6;
    }

    /**
     * Pi by the Leibniz series.
     */
    public double cpuPITest() {
        long start = System.nanoTime();
        double pi = 0;
        for (int i = 0; i < ROUNDS; i++) {
            pi += (i % 2 == 0 ? 4.0 : -4.0) / (2 * i + 1);
        }
        sink = pi;
        return (System.nanoTime() - start) / 1e6;
    }
}
