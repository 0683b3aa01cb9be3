package com.zalrano.data;

/**
 * An interface that realize the data conversion between different data format
 */
public interface Conversionable {
}
