package com.zalrano.effect.store.wb;

import com.zalrano.net.INetwork;

/**
 * A network that takes the request JSON as it is (no "json=" form field).
 */
public interface WBNetwork extends INetwork {
}
